/*
 * Presents one entry inside a zip archive as a read-only FileItem. The public constructor builds a
 * node tree from the archive once and wraps its root. Parent and child navigation then create new
 * items that share the same archive item and tree nodes, without reading the archive again.
 * Reading content reopens the archive and scans forward to the entry's path, so each
 * GetInputStream call passes over every entry before it. Editing calls return false or null, and
 * every Supports flag is false.
 */
package com.torratia.windows.physical;

import com.torratia.windows.C;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class ArchiveFileItem extends FileItem
{
	private static final long serialVersionUID = -9146185726501792867L;
	/**
	 * The archive holding the entry, passed unchanged to every item made through parent or child
	 * navigation, so they all read the same source.
	 */
	private FileItem m_ZipFile;
    /**
     * Position in the node tree; name, path, time, size and the directory flag all come from it.
     */
    private RandomAccessEntry m_Entry;
	
	public ArchiveFileItem(FileItem zip_file)
	{
		m_ZipFile = zip_file;
		// ConstructTree is called only here, so the tree is built once for each archive opened
		// this way.
		ZNode root = ZNode.ConstructTree(m_ZipFile);
		m_Entry = new RandomAccessEntry(m_ZipFile, root);
	}
	
	/**
	 * Used for navigation so the tree already built is reused rather than rebuilt.
	 */
	private ArchiveFileItem(RandomAccessEntry entry, FileItem zip_file)
	{
		m_Entry = entry;
		m_ZipFile = zip_file;
	}
	
	@Override
	public String GetName() 
	{
		return m_Entry.GetEntryName();
	}

	@Override
	public String GetUniqueName() 
	{
		// Prefix keeps archive entries apart from local files, whose unique names start with
		// "File_"; the archive and the entry's path keep entries of the same name apart.
		return "zip" + m_ZipFile.GetPath() + "/" + GetPath();
	}

	@Override
	public boolean IsDir() 
	{
		return m_Entry.IsDir();
	}

	@Override
	public FileLocation GetFileLocation() 
	{
		return FileLocation.File_Archive;
	}

	@Override
	public String GetPath() 
	{
		return m_Entry.GetEntryPath();
	}

	@Override
	public String GetExt() 
	{
		return C.GetExt(m_Entry.GetEntryName());
	}

	@Override
	public boolean IsLink() 
	{
		return false;
	}

	@Override
	public Shortcut GetShortcut() 
	{
		return null;
	}

	@Override
	public FileItem GetParentDir() 
	{
        RandomAccessEntry parent = m_Entry.GetParent();
		// Null at the tree root, whose node has no parent.
		return parent == null ? null : new ArchiveFileItem(parent, m_ZipFile);
	}

	@Override
	public FileItem CreateFileInCurDir(String name, boolean is_dir) 
	{
		return null;
	}

	@Override
	public boolean Exists() 
	{
		// Items are only created from nodes of the built tree, so no check against the archive is
		// made.
		return true;
	}

	@Override
	public long LastModified() 
	{
		return m_Entry.GetTime();
	}

	@Override
	public long Length(boolean with_subdirs)
	{
		// Directory nodes report size 0, so a directory's total comes only from the recursion;
		// e.g. children of 10 and 20 bytes give 30.
		long len = m_Entry.GetSize();
		if(with_subdirs && IsDir())
		{
			List<FileItem> sub = GetSubItems();
			for(int i = 0; i < sub.size(); i++)
				len += sub.get(i).Length(true);
		}
		return len;
	}

	@Override
	public void MkDirs() 
	{
		
	}

	@Override
	public boolean RenameMe(String new_name) 
	{
		return false;
	}

	@Override
	public boolean RenameTo(FileItem item) 
	{
		return false;
	}

	@Override
	public boolean Delete() 
	{
		return false;
	}

	@Override
	public InputStream GetInputStream() 
	{
        // Opens a new stream at the start of the archive; RewindToCurrent then reads entries until
        // the one with this path, leaving the returned stream at its data. For directory nodes the
        // stream is returned without moving.
        ZipInputStream stream = RandomAccessEntry.GetStream(m_ZipFile, m_Entry.GetNode().offset);
        RandomAccessEntry.RewindToCurrent(stream, m_Entry);
		return stream;
	}

	@Override
	public OutputStream GetOutputStream() 
	{
		return null;
	}

	@Override
	public List<FileItem> GetSubItems() 
	{
		List<FileItem> res = new ArrayList<FileItem>();
		// Each call creates new wrapper objects, so returned items are not the same instances
		// between calls.
		List<RandomAccessEntry> children = m_Entry.GetChildren();
		for(int i = 0; i < children.size(); i++)
		{
			res.add(new ArchiveFileItem(children.get(i), m_ZipFile));
		}
		return res;
	}
	
	
	@Override
	public boolean SupportsOpen() 
	{
		return false;
	}

	@Override
	public boolean SupportsDelete() 
	{
		return false;
	}

	@Override
	public boolean SupportsTags() 
	{
		return false;
	}

	@Override
	public boolean SupportsRename() 
	{
		return false;
	}

	@Override
	public boolean SupportsPaste() 
	{
		return false;
	}

	@Override
	public boolean SupportsCreateFolder() 
	{
		return false;
	}
	
	@Override
	public boolean SupportsCreateFile() 
	{
		return false;
	}

}
