/*
 * Base for every file-like item, whether local, remote or inside an archive, adding shared
 * behaviour on top of the abstract storage operations. The image, text, gif, zip and MIME checks
 * all go through GetExt, so each subclass's extension rule decides them. CreateFromPath picks the
 * concrete class from the path prefix. GetIcon follows shortcuts to their target before loading an
 * icon and fitting it into the requested box.
 */
package com.torratia.windows.physical;

import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import com.torratia.windows.C;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

public abstract class FileItem implements DataItem, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Tells where an item lives; LocalFileItem.RenameTo checks it before casting.
	 */
	public enum FileLocation{File_Local, File_Remote, File_Archive, File_TagList, File_Cloud};
	
	public abstract String GetPath();
	public abstract boolean IsDir();
	public abstract boolean IsLink();
	public abstract Shortcut GetShortcut();
	public abstract List<FileItem> GetSubItems();	
	public abstract boolean RenameMe(String new_name);
	public abstract boolean RenameTo(FileItem item);
	public abstract String GetExt();
	public abstract FileLocation GetFileLocation();
	public abstract InputStream GetInputStream();
	public abstract OutputStream GetOutputStream();
	public abstract FileItem GetParentDir();	
	public abstract boolean Exists();
	public abstract long LastModified();
	public abstract long Length(boolean with_subdirs);
	public abstract FileItem CreateFileInCurDir(String name, boolean is_dir);
	public abstract void MkDirs();
	public abstract boolean Delete();
	/**
	 * Every file item reports the File data type, whatever its location.
	 */
	public DataType GetType(){return DataType.File;}
	
	public boolean IsImageFile()
	{
		String ext = GetExt();
		String[] text_ext = new String[]{"jpg", "jpeg", "png", "bmp", "gif"};
		return IsOneOfThese(ext, text_ext);		
	}
	
	public boolean IsTextFile()
	{
		String ext = GetExt();
		String[] text_ext = new String[]{"txt","sh"};
		return IsOneOfThese(ext, text_ext);
	}
	
	/**
	 * The match ignores case, so "JPG" counts as an image; an empty extension matches nothing in
	 * either list.
	 */
	private boolean IsOneOfThese(String ext, String[] array)
	{
		for(int i = 0; i < array.length; i++)
		{
			if(ext.equalsIgnoreCase(array[i]))
				return true;
		}
		return false;
	}
	
	public boolean IsGif()
	{
		return GetExt().equalsIgnoreCase("gif");
	}
	
	public boolean IsArchiveFile()
	{
		return GetExt().equalsIgnoreCase("zip");
	}
	
	public String GetMime()
	{
		MimeTypeMap mime = MimeTypeMap.getSingleton(); 
        String ext = GetExt();
        // Lowercased to match the lookup table's lowercase extensions; the lookup returns null for
        // an unknown extension.
        ext = ext.toLowerCase();
        return mime.getMimeTypeFromExtension(ext); 
	}
	
	public static FileItem CreateFromPath(String path)
	{
		// Only a path starting with "smb" is remote; "smb" anywhere else, as in "/sdcard/smb",
		// still gives a local file.
		return path.indexOf("smb") == 0 ? new RemoteFileItem(path) : new LocalFileItem(new File(path));
	}
	
	public abstract boolean SupportsOpen();
	public abstract boolean SupportsDelete();
	public abstract boolean SupportsTags();
	public abstract boolean SupportsRename();
	public abstract boolean SupportsPaste();
	public abstract boolean SupportsCreateFolder();
	public abstract boolean SupportsCreateFile();
	
	@Override
	public Bitmap GetIcon(int w, int h) 
	{
		// Directories get no icon from this method.
		if(IsDir())
			return null;
        if(IsLink())
        {
        	Shortcut s = GetShortcut();
        	if(s == null)
        		return null;
        	// Shortcuts to files hand off to the target item, so the target's own rules decide the
        	// icon, including when the target is itself a shortcut.
        	if(s.type == Shortcut.ShortcutType.LocalFile || s.type == Shortcut.ShortcutType.RemoteFile)
			{
        		FileItem linked = s.GetLinkedFile();
            	return linked.GetIcon(w, h);
			}
	        if(s.type == Shortcut.ShortcutType.Program)
	        {
	        	String package_name = s.GetProgramPackage();
	        	return new ProgramItem(package_name).GetIcon(w, h);
	        }
	        return null;
        }
        // The loaded icon may be any size; the steps below fit it into w by h.
        Bitmap icon = DataManager.Instance().LoadFileIcon(this, w);
        if(icon == null)
        	return null;
        
        int resampled_w = icon.getWidth();
        int resampled_h = icon.getHeight();
        // An icon already within bounds is only padded, never scaled up.
        if(resampled_w <= w && resampled_h <= h)
        	return C.CreateExpandedBitmap(icon, w, h);	
        
        // Scale down keeping the aspect ratio, then pad to the requested size
        if((float)resampled_w / w > (float)resampled_h / h)
        {
        	// The side that overshoots its limit more decides the scale; e.g. a 200x100 icon for
        	// 50x50 gives coeff 4 and becomes 50x25.
        	float coeff = (float)resampled_w / w;
        	icon = Bitmap.createScaledBitmap(icon, w, (int)((float)resampled_h / coeff), false);
        }
        else
        {
        	float coeff = (float)resampled_h / h;
        	icon = Bitmap.createScaledBitmap(icon, (int)((float)resampled_w / coeff), h, false);
        }
        resampled_w = icon.getWidth();
        resampled_h = icon.getHeight();
        // The short side usually ends below its limit, as 25 of 50 in the example above, so it is
        // padded to exactly w by h.
        if(resampled_w != w || resampled_h != h)
        	icon = C.CreateExpandedBitmap(icon, w, h);
        return icon;
		
	}

}
