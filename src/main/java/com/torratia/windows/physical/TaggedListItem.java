/*
 * Acts as a virtual, read-only folder over a list of file paths that share a set of tags. GetPath
 * shows the tags as its title. GetSubItems turns each path into a FileItem and prunes the tag
 * database of paths that no longer exist. The path list is the caller's own list, not a copy, so
 * RemoveChild changes it for the caller as well. Most file operations are refused, returning null,
 * false, 0 or an empty name.
 */
package com.torratia.windows.physical;

import com.torratia.windows.L;
import com.torratia.windows.TagsDbHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaggedListItem extends FileItem implements Serializable {
	private static final long serialVersionUID = 8145490036590266031L;
	private List<String> m_Tags;
	/**
	 * Holds the same list object that was passed to the constructor.
	 */
	protected List<String> m_Pathes;
	
	public TaggedListItem( List<String> pathes, List<String> tags ) {		
		m_Pathes = pathes;
		m_Tags = tags;
	}
	
	public List<String> GetTags() { return m_Tags; }
	
	@Override
	public boolean IsDir() { return false; }
	
	@Override
	public String GetPath() {
		// Tags ["work", "urgent"] give the tags label followed by ": work + urgent". An empty tag
		// list leaves only the label and ": ".
		String res = L._Tags.s() + ": ";
		for( int i = 0; i < m_Tags.size(); ++i ) {
			res += m_Tags.get(i);
			if( i != m_Tags.size() - 1 )
				res += " + ";
		}
		return res;
	}

	public void RemoveChild( String path_to_delete ) {
		for( int i = 0; i < m_Pathes.size(); ++i ) {
			// The match ignores case, and only the first matching path is removed.
			if( m_Pathes.get(i).equalsIgnoreCase( path_to_delete ) ) {
				m_Pathes.remove(i);
				return;
			}
		}
	}

	@Override
	public boolean IsLink() {
		return false;
	}

	@Override
	public boolean SupportsOpen() {
		return true;
	}

	@Override
	public boolean SupportsTags() {
		return true;
	}

	@Override
	public Shortcut GetShortcut() {
		return null;
	}
	
	@Override
	public List<FileItem> GetSubItems() {
		List<FileItem> items = new ArrayList<FileItem>();
		TagsDbHelper tagsDbHelper = new TagsDbHelper();
		
		for( int i = 0; i < m_Pathes.size(); ++i ) {
			FileItem item = FileItem.CreateFromPath( m_Pathes.get(i) );
			// A missing file has each of this list's tags deleted for its path and is left out of
			// the result. Its path still stays in m_Pathes.
			if( !item.Exists() ) {
				// Delete from tags
				for( int j = 0; j < m_Tags.size(); ++j )
					tagsDbHelper.DeleteTag( m_Pathes.get(i), m_Tags.get(j) );
			}
			else items.add( item );
		}
		return items;
	}
	
	@Override
	public boolean SupportsDelete() {
		return true;
	}

	@Override
	public boolean RenameMe(String new_name) {
		return false;
	}
	
	@Override
	public boolean SupportsRename() {
		return true;
	}
	
	@Override
	public boolean SupportsPaste() {
		return false;
	}
	
	@Override
	public boolean SupportsCreateFolder() { return false; }

	@Override
	public boolean SupportsCreateFile() {
		return false;
	}		
	
	@Override
	public String GetName() {		
		return "";
	}

	@Override
	public String GetExt() {
		return "";
	}

	@Override
	public String GetUniqueName() {
		return "";
	}

	@Override
	public FileLocation GetFileLocation() {
		return FileLocation.File_TagList;
	}

	@Override
	public InputStream GetInputStream() {
		return null;
	}
	
	@Override
	public OutputStream GetOutputStream() {
		return null;
	}

	@Override
	public FileItem GetParentDir() {
		return null;
	}

	@Override
	public boolean Exists() {
		// The virtual folder is there for as long as the item is.
		return true;
	}

	@Override
	public long LastModified() {
		return 0;
	}

	@Override
	public long Length( boolean with_subdirs ) {
		return 0;
	}

	@Override
	public FileItem CreateFileInCurDir(String name, boolean is_dir) {
		return null;
	}

	@Override
	public void MkDirs() { }

	@Override
	public boolean Delete() {
		return false;
	}

	@Override
	public boolean RenameTo(FileItem item) {
		return false;
	}
}
