/*
 * Builds and extracts zip archives on disk, reporting progress to a ProgressDialog and checking it
 * for cancellation. DoZip walks each given path, with addFolderToZip and addFileToZip recursing
 * through folders and streaming each file into its own entry. A false from any step stops the walk
 * and fails the call. DoUnzip reads entries in order, rejects any entry whose target resolves
 * outside the destination, creates parent folders and writes file contents. Errors come back as
 * false, not as exceptions.
 */
package com.torratia.windows;

import android.util.Log;

import com.torratia.windows.graphics.ProgressDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip
{
    public static final int BUFFER_SIZE = 4096;

    public static boolean	DoZip(String[] files,String zipFile,ProgressDialog dlg)
    {
        ZipOutputStream zip = null;
        try
        {
            // FileOutputStream creates zipFile or truncates an existing one.
            zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            for (int i = 0; i < files.length; i++)
            {
                File file=new File(files[i]);
            	if (file.isDirectory())
            	{
                    // An empty path marks the top level, so the folder's own name becomes the
                    // first part of its entries' names.
                    if (!addFolderToZip("", file.getAbsolutePath(), zip,dlg))
                    	return false;
            	}
            	else
            	{
                    if (!addFileToZip("", file.getAbsolutePath(), zip,dlg))
                    	return false;
            	}
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
                if (zip != null)
                    zip.close();
            }
            catch (IOException ex)
            {
                // The archive is only complete once closed, so a failed close fails it.
                ex.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private static boolean addFileToZip(String path, String srcFile, ZipOutputStream zip,ProgressDialog dlg) throws IOException
    {
        File folder = new File(srcFile);
        if (!folder.isDirectory())
        {
        	dlg.SetProgressTextInGlThread(new L.LangStr("Zipping "," Архивация ").s()+folder.getName()+" ...");
            byte[]			buf=new byte[BUFFER_SIZE];
            FileInputStream	in=new FileInputStream(srcFile);
            // Entry names by example: a top-level file a.txt becomes "/a.txt"; inside a top-level
            // folder docs, b.txt becomes "docs/b.txt" and sub/c.txt becomes "docs/sub/c.txt".
            ZipEntry ze=new ZipEntry(path+"/"+folder.getName());
            long file_len=(new File(srcFile)).length();
            // The size is the file's length on disk before reading.
            ze.setSize(file_len);
            // The file is closed whether its entry is written, cancelled or fails.
            try
            {
                zip.putNextEntry(ze);
                int len;
                while((len=in.read(buf))>0)
                {
                	zip.write(buf,0,len);
                	// Progress counts uncompressed bytes read from the source file.
                	dlg.IncCur(len);
                	dlg.UpdateProgressInGlThread();
                	// Cancelling fails the whole archive, which the caller then removes.
                	if (dlg.Cancelled())
                		return false;
                }
            }
            finally
            {
                in.close();
            }
        }
        else
        {
            if (!addFolderToZip(path, srcFile, zip,dlg))
            	return false;
        }
        return true;
    }

    private static boolean addFolderToZip(String path, String srcFolder, ZipOutputStream zip,ProgressDialog dlg) throws IOException
    {
        File folder = new File(srcFolder);
        
        // File.list gives null when the path is not a directory or can't be read.
        String[] names = folder.list();
        // A folder that can't be listed fails the archive like any other read error.
        if (names == null)
            throw new IOException("Can't list " + srcFolder);
        for (String fileName : names)
        {
            if (path.equals(""))
            {
            	if (!addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip,dlg))
            		return false;
            }
            else
            {
            	// Deeper levels add this folder's name to the path they were given, building the
            	// nested entry name.
            	if (!addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip,dlg))
            		return false;
            }
        }
        return true;
    }
    private static boolean isInsideFolder(String location,String path) throws IOException
    {
        // Canonical paths resolve ".." and links, so an entry is judged by where it really lands.
        // Example: location /sd/out and entry "/../etc/x" resolve to /sd/etc/x, which fails the
        // check.
        String base=new File(location+"/").getCanonicalPath();
        String target=new File(path).getCanonicalPath();
        // Adding the separator keeps /sd/outside from matching the base /sd/out.
        String prefix=base.endsWith(File.separator) ? base : base+File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public static boolean	DoUnzip(String zipFile,String location,ProgressDialog dlg)
    {
        ZipInputStream zin=null;
        try
        {
            byte[] buffer = new byte[BUFFER_SIZE];

            FileInputStream fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null)
            {
                Log.d("Decompress", "Unzipping " + ze.getName());
                // Cancellation is checked only between entries; break ends the loop, so the call
                // returns true with the earlier entries extracted.
                if (dlg.Cancelled())
                	break;

                String	ze_name=ze.getName();
                long	uncompressed_size=ze.getSize();
                dlg.SetProgressTextInGlThread(new L.LangStr("Unzipping ","Извлечение ").s()+ze_name+" ...");
                // A leading slash joins the name to location with one separator and matches names
                // like "/a.txt" that DoZip writes.
                if (ze_name.charAt(0)!='/')
                	ze_name="/"+ze_name;
                String cur_loc=location+ze_name;
                if (!isInsideFolder(location,cur_loc))
                	throw new IOException("Entry is outside of the target folder: "+ze.getName());
                File	parent=(new File(cur_loc)).getParentFile();
                if (!parent.exists())
                	parent.mkdirs();
                // The progress maximum is reset for each entry; ZipEntry.getSize gives -1 when the
                // size is unknown.
                dlg.SetMax(uncompressed_size);
                // A directory entry only makes its folder.
                if (ze.isDirectory())
                {
                	new File(cur_loc).mkdirs();
                	zin.closeEntry();
                	continue;
                }
                FileOutputStream fout = new FileOutputStream(cur_loc);
                // fout is closed on an error while writing too.
                try
                {
                    int size;
                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1)
                    {
                        fout.write(buffer, 0, size);
                        dlg.IncCur(size);
                        dlg.UpdateProgressInGlThread();
                    }
                }
                finally
                {
                    fout.close();
                }
                zin.closeEntry();
            }
       }
       catch(Exception e)
       {
           Log.e("Decompress", "unzip", e);
           // Any failure, including a rejected entry, returns false; files already written stay on
           // disk.
           return false;
       }
       finally
       {
    	   if (zin!=null)
   			try {
				zin.close();
			} 
   			catch (IOException e) {
				e.printStackTrace();
			}
       }
        return true;
    }
}
