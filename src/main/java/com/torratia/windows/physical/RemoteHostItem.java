/*
 * Presents one known remote host as a data item of type RemoteHost, named by its IP address, with
 * no icon and a unique name of "host:" followed by the IP.
 */
package com.torratia.windows.physical;

import android.graphics.Bitmap;

import com.torratia.windows.graphics.WDesktop;

public class RemoteHostItem implements DataItem {
	private static final long serialVersionUID = -6421187026463962906L;
	
	private WDesktop.KnownHost m_Host;
	
	public RemoteHostItem( WDesktop.KnownHost host ) {
		m_Host = host;
	}
	
	@Override
	public DataType GetType() {
		return DataType.RemoteHost;
	}

	public WDesktop.KnownHost GetHostInfo() { return m_Host; }
	
	@Override
	public Bitmap GetIcon(int width, int height) {
		return null;
	}

	@Override
	public String GetName() {
		return m_Host.m_Ip;
	}

	@Override
	public String GetUniqueName() {
		return "host:" + GetName();
	}
}
