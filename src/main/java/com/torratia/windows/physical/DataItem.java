/*
 * Common contract for files, programs and remote hosts: type tag, name, unique key, sized icon.
 */
package com.torratia.windows.physical;

import android.graphics.Bitmap;

public interface DataItem 
{
	public enum DataType{File, Program, RemoteHost};
	public DataType GetType();
	public String GetName();
	public String GetUniqueName();
	public Bitmap GetIcon(int w, int h);
}
