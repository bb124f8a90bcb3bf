package com.torratia.windows.model;

import android.util.Log;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.EditableValue;
import com.torratia.windows.GLControl;
import com.torratia.windows.HostConnectionDialog;
import com.torratia.windows.L;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.ProgressDialog;
import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.physical.DataItem;
import com.torratia.windows.physical.RemoteFileItem;
import com.torratia.windows.physical.RemoteHostItem;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetworkWindowOperator extends WindowOperator {
	private WWindow m_View;
	private WindowsManager m_Manager;
	List<WindowOperator.Item> m_CurItems;
	/**
	 * Wraps one desktop KnownHost; the IP serves as both full and short name, so name cutting
	 * never applies.
	 */
	public static class NetworkWindowItem implements Item {
		private WDesktop.KnownHost m_Host;
		private NetworkWindowOperator m_Op;
		public NetworkWindowItem(WDesktop.KnownHost h, NetworkWindowOperator op) {
			m_Host = h;
			m_Op = op;
		}
		public WDesktop.KnownHost GetHostInfo() {
			return m_Host;
		}
		public String GetName() {
			return m_Host.m_Ip;
		}

		public Texture GetIcon() {
			return GraphicsCollection.Instance().GetTexture("TEXTURE_ICON_NETWORK");
		}
		public void OnClick() {
			m_Op.OpenItem(this);
		}
		public String GetShortName() {
			return GetName();
		}
		public WWindowItem.Options GetOptions() {
			return null;
		}
		public boolean Enabled() {
			return true;
		}

		public DataItem GetItem() {
			// Builds a new RemoteHostItem on every call, so callers get distinct objects for the
			// same host.
			return new RemoteHostItem(m_Host);
		}
	}
	public NetworkWindowOperator(WindowsManager manager) {
		m_Manager = manager;
	}
	public String GetTitleString() {
		return L._Network.s();
	}

	/**
	 * The dialog result arrives later through the EditableValue observed by GLControl; when the
	 * edit completes, the host is read back from Application's edited host rather than from item.
	 */
	public void OpenItem(NetworkWindowItem item) {
		EditableValue value = new EditableValue("") {
			@Override
			public void OnEditCompleted(String value) {
				WDesktop.KnownHost h = Application.Instance().GetEditedHost();
				// The login is stored on the active remote session before the remote file window
				// is created for the same IP.
				Application.Instance().GetActiveRemoteSession().SetLoginPassword(h.m_Login, h.m_Pass, h.m_Ip);
				String url = "smb://" + h.m_Ip;
				
				// Clears the stored password only when the result is exactly RES_SKIP_PASS; the
				// RES_SAVE_PASS test adds nothing to that.
				if(!value.equals(HostConnectionDialog.RES_SAVE_PASS) && value.equals(HostConnectionDialog.RES_SKIP_PASS)) {
					h.m_Pass = "";
				}
				WindowsManager.Instance().CreateRemoteFileWindow(new RemoteFileItem(url), new WindowsManager.WindowCreatedListener() {
					public void OnWindowCreated(WWindow wnd) {
					}
				});

				m_View.Destroy();
			}
		};
		GLControl.Instance().AddObservableValue(value);
		Application.Instance().OpenHostConnectionDialog(item.GetHostInfo());
	}
	/**
	 * Returns the first non-loopback IPv4 address found across the interfaces, or null if there is
	 * none or enumeration throws SocketException.
	 */
	public String getLocalIpAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
	                    return inetAddress.getHostAddress();
	                }
	            }
	        }
	    } catch (SocketException ex) {
	        Log.e("NetworkWindowOperator", ex.toString());
	    }
	    return null;
	}
	public boolean ValidIp(String ip) {
		boolean valid = false;
		try {
			InetAddress currentPingAddr = InetAddress.getByName(ip);
			valid = ValidIp(currentPingAddr);
		} catch (UnknownHostException e) {}
		return valid;
	}	
	public boolean ValidIp(InetAddress ip) {
		// Port 139 is tried only when 445 fails, so an unreachable address can cost two full
		// timeouts.
		return TryPort(ip, 445) || TryPort(ip, 139);
	}
	private boolean TryPort(InetAddress currentPingAddr, int port) {
		boolean connected = false;
		// The socket is closed in finally whether connect succeeded, failed or timed out; any
		// IOException just counts as not connected.
		Socket echoSocket = new Socket();
		try {
			SocketAddress addr = new InetSocketAddress(currentPingAddr, port);

		    echoSocket.connect(addr, C.SOCKET_TIMEOUT);
		    connected = true;
		} catch (IOException e) {
		} finally {
			try {
				echoSocket.close();
			} catch (IOException e) {}
		}
		return connected;
	}

	public void AddHost(String ip) {
		WDesktop.KnownHost h = new WDesktop.KnownHost(ip, "", "");
		WindowsManager.Instance().GetDesktop().AddKnownHost(h);
	}

	public void ExecuteAutoscan(ProgressDialog dlg) {
		WDesktop d = WindowsManager.Instance().GetDesktop();
		ArrayList<InetAddress> connected_devices = getConnectedDevices(dlg);
		for(int i = 0;i < connected_devices.size();i++) {
			InetAddress address = connected_devices.get(i);
			String ip = address.toString();
			if(ip.charAt(0) == '/') 
				ip = ip.substring(1, ip.length());

			// Only IPs not already among the desktop's known hosts are added, so a rescan adds no
			// second entry for a known IP.
			boolean device_is_known = false;
			for(int j = 0;j < d.GetKnownHostsCount();j++) {
				WDesktop.KnownHost h = d.GetKnownHost(j);
				if(ip.equals(h.m_Ip)) {
					device_is_known = true;
					break;
				}
			}
			if(!device_is_known) {
				WDesktop.KnownHost h = new WDesktop.KnownHost(ip, "", "");
				d.AddKnownHost(h);
			}
		}
	}
	private ArrayList<InetAddress> getConnectedDevices(ProgressDialog dlg) {
	       ArrayList<InetAddress> ret = new ArrayList<InetAddress>();
	       String my_ip = getLocalIpAddress();
	       
	       // Without a local IPv4 address there is no subnet to scan, so an empty list is returned
	       // and the dialog is left untouched.
	       if(my_ip == null)
	    	   return ret;
		        
	        // The dot is escaped because split takes a regular expression, where a bare dot
	        // matches any character.
	        String[] myIPArray = my_ip.split("\\.");
	        
	        dlg.SetMax(255);
	        dlg.SetProgressTextInGlThread(L._Scanning.s());
	        for (int i = 0; i <= 255; i++){  
	            try {
	            	InetAddress currentPingAddr = InetAddress.getByName(myIPArray[0] + 
	            										"." + myIPArray[1] + 
	            										"."+ myIPArray[2] + 
	            										"."+Integer.toString(i));
	                if (ValidIp(currentPingAddr))
	                    ret.add(currentPingAddr);
	            } catch (UnknownHostException e) {                
	            }
	            dlg.SetCur(i);
	            dlg.UpdateProgressInGlThread();
	        }
	        return ret;
	   } 
	/**
	 * Built fresh from the desktop on each call, in the desktop's host order.
	 */
	public List<Item> GetItems() {
		WDesktop d = WindowsManager.Instance().GetDesktop();
		int hosts_count = d.GetKnownHostsCount();
		List<Item> res = new ArrayList<Item>();
		for(int i = 0;i < hosts_count;i++) {
			WDesktop.KnownHost h = d.GetKnownHost(i);
			res.add(new NetworkWindowItem(h, this));
		}
		return res;
	}

	public void RemoveItem(NetworkWindowItem item) {
		WDesktop d = WindowsManager.Instance().GetDesktop();
		int hosts_count = d.GetKnownHostsCount();
		// Runs from the end so that deleting index i does not shift hosts still to be checked;
		// every entry with the matching IP is removed.
		for(int i = hosts_count - 1;i >= 0;i--) {
			WDesktop.KnownHost h = d.GetKnownHost(i);
			if(h.m_Ip.equals(item.GetHostInfo().m_Ip))
				d.DeleteKnownHost(i);
		}		
	}

	public void SetWindow(WWindow wnd) {
		m_View = wnd;
		UpdateData();				
	}

	public void OnViewTypeChanged(ViewType new_type) {}

	/**
	 * Only SetWindow queues this refresh; adding, scanning or removing hosts does not update the
	 * view by itself.
	 */
	private void UpdateData() {
		GLControl.GLTask task = new GLControl.GLTask() {
			@Override
			public void Run() {
				m_View.SetContent(GetItems());		
			}
		};
		GLControl.Instance().AddTask(task);
	}

	@Override
	public void OnUpButtonPressed() {}

	@Override
	public DataItem GetDataItem() {
		// No data item stands behind the host list, so callers get null.
		return null;
	}
}
