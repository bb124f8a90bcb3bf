/*
 * Backs a FileItem with a java.io.File on the device, handing most queries straight to it. Files
 * with the extension lnk count as shortcuts, and the first text line holds the target path. The
 * stream getters and shortcut reading print errors and return null instead of throwing, so callers
 * must check for null. RenameMe goes through RenameTo, which refuses targets that are not local or
 * that already exist, and shows the user a message on failure.
 */
package com.torratia.windows.physical;

import com.torratia.windows.C;
import com.torratia.windows.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalFileItem extends FileItem implements Serializable
{
	private static final long serialVersionUID = 7942493985148065230L;

	public LocalFileItem(File file)
	{
		m_FilePath = file;
	}
	/**
	 * Stored as given; GetPath and GetUniqueName use its absolute form.
	 */
	protected File m_FilePath;
	public String GetPath(){return m_FilePath.getAbsolutePath();}
	public File GetFile(){return m_FilePath;}
	/**
	 * Decided by extension alone; the file's contents are not checked.
	 */
	public boolean IsLink(){return C.GetExt(m_FilePath.getName()).equalsIgnoreCase("lnk");}
	public boolean IsDir() {return m_FilePath.isDirectory();}
	
	
	public Shortcut GetShortcut()
	{
		BufferedReader reader = null; 
		try 
		{           
			 reader = new BufferedReader(new FileReader(m_FilePath));
			 // Only the first line is read; an empty file gives the Shortcut a null path.
			 String path = reader.readLine();
			 return new Shortcut(path);        
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Also runs after the return above, so the reader is closed on success and on failure.
			if(reader != null)
				try 
				{
					reader.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
		}
		return null;

	}
	public List<FileItem> GetSubItems()
	{
		List<FileItem> items = new ArrayList<FileItem>();
		if(m_FilePath.isDirectory())
		{
			// listFiles returns null on an I/O error or when access is denied, which gives an
			// empty list, as for a plain file.
			File[] files = m_FilePath.listFiles();
			if(files != null)
			{
				for(int i = 0; i < files.length; i++)
				{
					FileItem item = new LocalFileItem(files[i]);
					items.add(item);
				}	
			}
		}
		return items;
	}		
	public boolean RenameMe(String new_name)
	{
		// Builds the sibling path in the same parent directory; e.g. /sdcard/a.txt renamed to
		// b.txt targets /sdcard/b.txt.
		File new_file = new File(m_FilePath.getParentFile() + "/" + new_name);
		return RenameTo(new LocalFileItem(new_file)); 
	}
	
	public String GetName(){return m_FilePath.getName();}
	public String GetNameWOExt()
	{
		String name = m_FilePath.getName();
		int dot_pos = name.lastIndexOf('.');
		// No dot or a trailing dot keeps the whole name; e.g. "notes." stays "notes." and
		// "a.b.txt" becomes "a.b".
		if(dot_pos == -1 || dot_pos == name.length() - 1)
			return name;
		return name.substring(0, dot_pos);
	}
	public String GetExt(){return C.GetExt(m_FilePath.getAbsolutePath());}
	public String GetUniqueName()
	{
		// The prefix keeps local items apart from archive entries, whose unique names start with
		// "zip".
		return "File_" + m_FilePath.getAbsolutePath();
	}
	public FileLocation GetFileLocation(){return FileLocation.File_Local;}
	
	public InputStream GetInputStream()
	{
		FileInputStream stream = null;
		try 
		{
			stream = new FileInputStream(m_FilePath);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		return stream;
	}
	public OutputStream GetOutputStream()
	{
		FileOutputStream stream = null;
		try 
		{
			stream = new FileOutputStream(m_FilePath);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		return stream;
	}
	public FileItem GetParentDir()
	{
	    String parent_str  = m_FilePath.getParent();
	    return parent_str == null ? null : new LocalFileItem(new File(parent_str));
	}

	public boolean Exists(){return m_FilePath.exists();}
	public long LastModified(){return m_FilePath.lastModified();}
	public long Length(boolean with_subdirs)
	{
		// For a directory, File.length gives a value that depends on the filesystem, and this is
		// added to the sum of its children.
		long len = m_FilePath.length();
		if(with_subdirs && IsDir())
		{
			List<FileItem> sub = GetSubItems();
			for(int i = 0; i < sub.size(); i++)
				len += sub.get(i).Length(true);
		}
		return len;
	}
	public FileItem CreateFileInCurDir(String name, boolean is_dir)
	{
		// Only builds the File object; nothing is created on disk, so callers must call MkDirs or
		// open a stream themselves.
		if(!IsDir())
			return null;
		return new LocalFileItem(new File(m_FilePath.getAbsolutePath() + "/" + name));
	}
	
	public void MkDirs(){m_FilePath.mkdirs();};
	public boolean Delete(){return m_FilePath.delete();}
	public boolean RenameTo(FileItem item)
	{
		// Any target that is not local fails at once; moving between storage kinds is not handled
		// here.
		if(item.GetFileLocation() != FileLocation.File_Local)
			return false;
		LocalFileItem l_item = (LocalFileItem)item;
		// An existing destination is never overwritten; the user sees an alert and false is
		// returned.
		if (item.Exists()) 
			C.ShowMessage(L._Alert.s(), L._Err1.s());
        else 
        {
            // File.renameTo can fail, for example across mount points or without permission, and
            // that also shows an alert.
            if (!m_FilePath.renameTo(l_item.GetFile())) 
            	 C.ShowMessage(L._Alert.s(), L._Err2.s());            
            else return true;
        }
		return false;
	}
	public boolean SupportsOpen(){return true;}
	public boolean SupportsDelete(){return true;}
	public boolean SupportsTags(){return true;}
	public boolean SupportsRename(){return true;}
	public boolean SupportsPaste(){return true;}
	public boolean SupportsCreateFolder(){return true;}
	public boolean SupportsCreateFile(){return true;}
}
