/*
 * Gathers the details shown for a file or a program. FileInfo reads the date, size, handling apps
 * and a localized type label from the item when it is constructed, and nothing refreshes them
 * afterwards. ProgramInfo sets a localized program label and queries the package manager, ignoring
 * a package that is not found.
 */
package com.torratia.windows.physical;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.torratia.windows.Application;
import com.torratia.windows.L;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Info
{
	public static class FileInfo
	{
		public Date last_modified = new Date ();
		private List<String> m_OpenedWith = new ArrayList<String>();
		private FileItem m_Item;
		public String type_str = new String();
		public long   size_bytes;
		public FileInfo(FileItem file)
		{
			m_Item = file;
			BuildInfo();
		}	
		private void BuildInfo()
		{
			// For a missing item the defaults stay: current date, empty type label, size 0 and no
			// apps.
			if (!m_Item.Exists()) 
				return;
			last_modified = new Date(m_Item.LastModified());
			m_OpenedWith.clear();
			List<ResolveInfo> infos = DataManager.Instance().GetResolveInfo(m_Item);
			for(int i =0; i < infos.size(); i++)
			{
				String name = infos.get(i).activityInfo.applicationInfo.packageName;
				m_OpenedWith.add(name);
			}
			// Length(false) gives the item's own size, not the total of a folder's contents.
			size_bytes = m_Item.Length(false);
			// The shortcut check comes first, so an item that reports both link and directory gets
			// the shortcut label.
			if(m_Item.IsLink())
				type_str = L._shortcut.s();
			else if(m_Item.IsDir())
				type_str = L._folder.s();
			else
				type_str = L._file2.s();
		}
	}
	public static class ProgramInfo
	{
		public String type_str;
		public String package_name;
		public ProgramInfo(String pack_name)
		{
			package_name = pack_name;
			BuildInfo();
		}
		private void BuildInfo()
		{
			type_str = L._program.s();
			try
			{
				Application.Instance().getPackageManager().getApplicationInfo(package_name, 0);
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
			}
		}
	}

}
