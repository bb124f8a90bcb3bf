/*
 * Wraps an installed app's package name as a data item, keyed by "Program_" plus the package, and
 * asks C for its icon at the requested size.
 */
package com.torratia.windows.physical;

import android.graphics.Bitmap;

import com.torratia.windows.C;

public class ProgramItem implements DataItem
{
	private static final long serialVersionUID = -855225315788082743L;
	private String m_Package;
	
	public ProgramItem(String package_name){m_Package = package_name;}
	
	public String GetPackage()
	{
		return m_Package;
	}
	
	@Override
	public DataType GetType() 
	{
		return DataType.Program;
	}

	@Override
	public String GetName() 
	{
		return "some program";
	}

	@Override
	public String GetUniqueName() 
	{
		return "Program_" + m_Package;
	}

	@Override
	public Bitmap GetIcon(int w, int h) 
	{
		return C.GetAppIcon(m_Package, w, h);
	}

}
