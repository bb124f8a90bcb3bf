/*
 * Navigates a prebuilt tree of zip entries and moves a sequential zip stream onto a chosen entry.
 * Each instance pairs a tree node with the archive it came from, and children and parent are
 * wrapped again on each call. Nodes with true_node false have no zip entry data and act as
 * directories with zero time and size. ZipInputStream cannot seek, so RewindToCurrent reaches an
 * entry by reading past every entry before it.
 */
package com.torratia.windows.physical;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class RandomAccessEntry
{
	private ZNode  m_Node;
	private FileItem m_ZipFile;
	
	public RandomAccessEntry(FileItem zip_file, ZNode node)
	{
		m_ZipFile = zip_file;
		m_Node = node;
	}
	
	public ZNode GetNode()
	{
		return m_Node;
	}
	
	public String GetEntryName()
	{
		String path = m_Node.entry.getName();
		int last_slash = path.lastIndexOf('/');
		String name = path;
		// A trailing slash, as in the directory entry "docs/", keeps the full path; "docs/a.txt"
		// gives "a.txt".
		if(last_slash != -1 && last_slash != path.length() - 1)
			name = path.substring(last_slash + 1);
		return name;
	}
	
	public String GetEntryPath()
	{
		return m_Node.entry.getName();
	}
	
	public long GetTime()
	{
		return m_Node.true_node ? m_Node.entry.getTime() : 0;
	}
	
	public long GetSize()
	{
		// ZipEntry.getSize returns -1 when the archive does not record the size.
		return m_Node.true_node ? m_Node.entry.getSize() : 0;
	}
	
	public boolean IsDir()
	{
		// Real entries always count as files, even ones whose zip name ends in a slash.
		return !m_Node.true_node; 
	}
	
	public List<RandomAccessEntry> GetChildren()
	{
		List<RandomAccessEntry> children = new ArrayList<RandomAccessEntry>();
		for(int i = 0; i < m_Node.children.size(); i++)
			children.add(new RandomAccessEntry(m_ZipFile, m_Node.children.get(i)));
		return children;
	}
	
	public RandomAccessEntry GetParent()
	{
		return m_Node.parent == null ? null : new RandomAccessEntry(m_ZipFile, m_Node.parent);
	}
	
	// Advances the stream until it is positioned at the entry's data
	public static boolean RewindToCurrent(ZipInputStream stream, RandomAccessEntry entry)
	{
		long t1 = System.currentTimeMillis();
		if(stream == null)
			return false;
		// Directory nodes have no data, so the stream is left at the start and reported as
		// positioned.
		if(!entry.m_Node.true_node)
			return true;
		String name = entry.m_Node.entry.getName();
		ZipEntry ze;
		try 
		{
			while ((ze = stream.getNextEntry()) != null)
			{
				String entry_name = ze.getName();
				// Matches on the full entry path, so the first entry with that exact name wins; an
				// IOException or a name that is never found returns false after the stream is
				// consumed.
				if(entry_name.equals(name))
				{
					long t2 = System.currentTimeMillis();
					Log.d("Timer", "RewindToCurrent time:" + ( t2 - t1));
					return true;
				}
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public static ZipInputStream GetStream(FileItem zip_file, long offset)
	{
		try
		{
			// Reopens the archive from its start on every call.
			return new ZipInputStream(zip_file.GetInputStream());
		}
		catch(Exception exp)
		{
			return null;
		}
	    
	}
}
