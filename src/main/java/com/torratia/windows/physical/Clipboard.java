/*
 * Holds the last list of file items put for copying or cutting, with the chosen mode.
 */
package com.torratia.windows.physical;

import java.util.ArrayList;
import java.util.List;

public class Clipboard
{
	public enum CopyOption{Copy, Cut};
	private List<FileItem> m_Data = new ArrayList<FileItem>();
	private CopyOption m_Option;
	
	public void Put(List<FileItem> items, CopyOption opt)
	{
		// Keeps the caller's list object itself, so later changes to that list show through Get.
		m_Data = items;
		m_Option = opt;
	}
	
	public void Clear()
	{
		// Only the list is reset; the previous option stays until the next Put.
		m_Data = new ArrayList<FileItem>();
	}
	
	public CopyOption GetOption()
	{
		return m_Option;
	}
	public List<FileItem> Get()
	{
		return m_Data;
	}
	public boolean HasData()
	{
		return m_Data.size() > 0;
	}
}
