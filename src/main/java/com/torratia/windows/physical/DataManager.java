/*
 * Runs file operations on worker threads: copying or moving, deleting, zipping, unzipping and
 * writing shortcuts. Each operation shows a ProgressDialog that the worker advances, then hands
 * the dialog's teardown, window refreshes and listener callbacks to the GL thread through
 * GLControl tasks. Opening an item is routed by its kind: shortcuts resolve to their target,
 * images and text open either in built-in windows or in external apps, depending on a preference,
 * and other files go to Android activities through ACTION_VIEW intents. Renaming and creating
 * items go through an EditableValue registered with GLControl, whose OnEditCompleted does the work
 * after the edit dialog closes.
 */
package com.torratia.windows.physical;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.EditableValue;
import com.torratia.windows.GLControl;
import com.torratia.windows.GifImage;
import com.torratia.windows.L;
import com.torratia.windows.TagsDbHelper;
import com.torratia.windows.Zip;
import com.torratia.windows.graphics.ProgressDialog;
import com.torratia.windows.graphics.WImageWindow;
import com.torratia.windows.graphics.WMessageBox;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.model.WindowsManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class DataManager
{
	/**
	 * Receives one call per ExecuteCopy, on the GL thread, with true only when every item was
	 * copied or moved.
	 */
	public interface CopyListener
	{
		public void OnCopyCompleted(boolean result);
	}

	/**
	 * Receives false when the user declines the confirmation box; otherwise receives whether every
	 * item was deleted.
	 */
	public interface DeleteListener
	{
		public void OnDeleteCompleted(boolean result);
	}

	/**
	 * CopyFiles returns Copy_NoSuchFile when either stream cannot be opened, and Copy_Error on an
	 * I/O failure or a cancel.
	 */
	public enum CopyResult
	{
		Copy_Ok,
		Copy_Error,
		Copy_NoSuchFile
	}
	
	// singleton
	private static DataManager s_Instance = null;
	private Clipboard m_Clipboard = new Clipboard();
	
	private DataManager()	{}

	/**
	 * Created on the first call and reused by every later one.
	 */
	public static DataManager Instance()
	{
		if (s_Instance == null)
			s_Instance = new DataManager();
		return s_Instance;
	}
	
	public Clipboard GetClipboard() { return m_Clipboard; }
	
	/**
	 * Does nothing unless dst is a directory. Items for which Shortcut.CreateShortcut returns null
	 * are skipped without a message but still advance the progress. The first write that fails
	 * shows an alert and stops the remaining items.
	 */
	public void ExecuteCopyShortcuts(final List<DataItem> src, final FileItem dst)	{

		if (dst.IsDir())
		{
			final ProgressDialog dlg = new ProgressDialog(WindowsManager.Instance().GetDesktop(), L._Copying.s());
			dlg.MoveToCenter();

			Runnable r = new Runnable()
			{																				 
				public void run()
				{
					int items_count = src.size();
					// The progress maximum is the item count, and each item adds one.
					dlg.SetMax(items_count);

					for (int i = 0; i < src.size(); ++i)	
					{
						DataItem item = src.get(i);
						Shortcut shortcut = Shortcut.CreateShortcut(item);
						if (shortcut != null)
						{
							boolean res = CreateShortcut(shortcut, dst);
							if (!res)	
							{
								C.ShowMessage(L._Alert.s(), L._Err12.s());
								break;	
							}
						}
						
						if (dlg.Cancelled())
							break;
						
						dlg.IncCur(1);
						dlg.UpdateProgressInGlThread();
						dlg.SetProgressTextInGlThread(L._Shortcut_to.s() + item.GetName() + " ...");
					}

					// Reached after completion, an error or a cancel alike, so the dialog is
					// removed and windows refreshed in every case.
					DataManager.CancelProgressDialog(dlg);

				}
			};
			Thread t = new Thread(r);
			t.start();
		}
	}

	/**
	 * Returns true only after the shortcut text was written. Example: if "Music.lnk" exists the
	 * loop tries "Music0.lnk", then "Music1.lnk", and so on, until a free name is found.
	 */
	private boolean CreateShortcut(Shortcut shortcut, FileItem shortcut_directory)	
	{
		String shortcut_name = shortcut.GetFileName();
		String shortcut_full_name = shortcut_name + ".lnk";
		int sh_index = 0;
		// A name already taken in shortcut_directory gets a counter appended, starting at 0.
		while (shortcut_directory.CreateFileInCurDir(shortcut_full_name, false).Exists())	// if filename is already exist
		{
			shortcut_full_name = shortcut_name + sh_index + ".lnk";
			sh_index++;
		}
			
		FileItem shortcut_path = shortcut_directory.CreateFileInCurDir(shortcut_full_name, false);
		BufferedWriter writer = null;
		try
		{
			OutputStream os = shortcut_path.GetOutputStream();
			if (os == null)
				return false;
			writer = new BufferedWriter(new OutputStreamWriter(os));
			writer.write(shortcut.MakeData());
			// The finally block still runs after this return, and its close flushes the
			// BufferedWriter, so the data reaches the stream there.
			return true;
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
			if (writer != null)	
			{
				try
				{
					writer.close();
				}
				catch (IOException e)			
				{
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
	
	// zip
	public void ExecuteCreateZipArchive(final List<FileItem> src, final FileItem dst)	{
		// The cast requires dst to be a local file.
		final LocalFileItem l_dst = (LocalFileItem)dst;

		final ProgressDialog dlg = new ProgressDialog(WindowsManager.Instance().GetDesktop(), L._Creating_zip.s());
		dlg.MoveToCenter();

		Runnable r = new Runnable()
		{																				 
			public void run()
			{
				File target_file = l_dst.GetFile();
				long total_length = 0;
				// An existing archive is never overwritten.
				if (target_file.exists())	
				{
					C.ShowMessage(L._Alert.s(), L._Err1.s());
					DataManager.CancelProgressDialog(dlg);
					return;	
				}
				// A slot is filled only for local items and stays null for others, while every
				// item's length still counts toward the progress maximum.
				String[] files = new String[src.size()];
				for (int i = 0; i < src.size(); ++i)	
				{
					FileItem f_item = src.get(i);
					if (f_item.GetFileLocation() == FileItem.FileLocation.File_Local)	
					{
						LocalFileItem l_item = (LocalFileItem)f_item;
						files[i] = l_item.GetFile().getAbsolutePath();
					}
					total_length += f_item.Length(true);
				}

				dlg.SetMax(total_length);

				// The dialog is passed to Zip.DoZip so it can advance progress against the byte
				// total set above.
				final boolean res = Zip.DoZip(files, target_file.getAbsolutePath(), dlg);

				// A failed zip removes whatever part of the archive was written.
				if (!res && target_file.exists())	
					target_file.delete();

				// Unlike CancelProgressDialog, this task refreshes the windows only on success and
				// shows an alert otherwise.
				GLControl.Instance().AddTask(new GLControl.GLTask()
				{
					public void Run()
					{
						dlg.Destroy();
						if (res)
							WindowsManager.Instance().RefreshWindows();
						else	
							C.ShowMessage(L._Alert.s(), L._Err3.s());
					}
				});
			
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	public void ExecuteUnzipArchive(final LocalFileItem zip_file, final LocalFileItem extract_directory)	{

		final ProgressDialog dlg = new ProgressDialog(WindowsManager.Instance().GetDesktop(), L._Extracting_archive.s());
		dlg.MoveToCenter();

		Runnable r = new Runnable()
		{																				 
			public void run()
			{
				// A missing target directory, including its parents, is created before extraction.
				File target_dir = extract_directory.GetFile();
				if (!target_dir.exists())
					target_dir.mkdirs();
				
				final boolean res = Zip.DoUnzip(zip_file.GetFile().getAbsolutePath(), target_dir.getAbsolutePath(), dlg);

				GLControl.Instance().AddTask(new GLControl.GLTask()
				{
					public void Run()
					{
						dlg.Destroy();
						if (res)
							WindowsManager.Instance().RefreshWindows();
						else	
							C.ShowMessage(L._Alert.s(), L._Err4.s());
					}
				});
			
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
//************************** CopyOperation **********************************
	// copy items
	public void ExecuteCopy(final List<FileItem> src, final FileItem dst_dir, final Clipboard.CopyOption opt, final CopyListener listener)	
	{
		// The total size is summed first so that progress can be counted in bytes. Items are then
		// copied in list order, and the first one that fails ends the operation.
		final ProgressDialog dlg = new ProgressDialog(WindowsManager.Instance().GetDesktop(), L._Copying.s());
		dlg.MoveToCenter();

		Runnable r = new Runnable()
		{																				 
			public void run()
			{
				dlg.SetProgressTextInGlThread(L._Calculate_size.s());
				long total_length = 0;
				for (int i = 0; i < src.size(); ++i)
				{
					FileItem f_item = src.get(i);
					total_length += f_item.Length(true);
				}
				dlg.SetMax(total_length);
				dlg.SetProgressTextInGlThread(L._Copying.s());
				boolean res = true;
				for (int i = 0; i < src.size(); ++i)
				{
					// Once res is false the break stops the loop, so later items are not touched.
					res &= CopyItemToDir(src.get(i), dst_dir, opt, dlg);
					if (!res)
						break;
				}
				
				// The listener runs on the GL thread, as the windows it may open need.
				if (listener != null)
				{
					// A final copy of res is needed for the anonymous task to read it.
					final boolean result = res;
					GLControl.Instance().AddTask(new GLControl.GLTask()
					{
						public void Run()
						{
							if (result)
								listener.OnCopyCompleted(true);
							else
								listener.OnCopyCompleted(false);
						}
					});
				}
				
				

				// Runs whether the copy succeeded, failed or was cancelled.
				DataManager.CancelProgressDialog(dlg);
				
			
			}
		};
		Thread t = new Thread(r);
		t.start();	
	}

	/**
	 * Lets worker threads close a dialog: both the destroy call and the refresh run as a GLControl
	 * task on the GL thread.
	 */
	private static void CancelProgressDialog(final ProgressDialog dlg)	
	{
		GLControl.Instance().AddTask(new GLControl.GLTask()
		{
			public void Run()
			{
				dlg.Destroy();
				WindowsManager.Instance().RefreshWindows();
			}
		});
	}
	
	/**
	 * Recursive; a false result makes ExecuteCopy stop the whole operation. For an archive or
	 * tag-list target it shows an alert but returns true, so the item is not counted as failed.
	 */
	private static boolean CopyItemToDir(FileItem item, FileItem dst_dir, Clipboard.CopyOption opt, ProgressDialog dlg)	{

		if ((dst_dir.GetFileLocation() == FileItem.FileLocation.File_Archive) ||
				(dst_dir.GetFileLocation() == FileItem.FileLocation.File_TagList))	
		{
			C.ShowMessage(L._Alert.s(), L._Err16.s());
			return true;
		}

		// A move first tries a rename and moves the item's tags to the new path. If the rename
		// fails, it falls through to copy-then-delete below.
		if (opt == Clipboard.CopyOption.Cut)	
		{
			
			FileItem renamed_file = dst_dir.CreateFileInCurDir(item.GetName(), item.IsDir());
			if (item.RenameTo(renamed_file))
			{
				TagsDbHelper tags_db = new TagsDbHelper();
				tags_db.ChangePath(item.GetPath(), renamed_file.GetPath());
				return true;
			}
		}

		if (item.IsDir())
		{
			// Example: moving "/sdcard/Music" into "/sdcard/Music/old" gives
			// "/sdcard/Music/old/Music", which lies inside the source and is refused.
			FileItem copied_dir = dst_dir.CreateFileInCurDir(item.GetName(), item.IsDir());
			// Copying a directory into its own subtree would recurse without end, so a target that
			// is the source itself or lies below it is refused.
			if (IsSameOrInside(copied_dir.GetPath(), item.GetPath()))	
			{
				C.ShowMessage(L._Alert.s(), L._Err5.s());
				return false;
			}
			
			// Exists is checked again after MkDirs so that a failed creation stops the copy.
			if (!copied_dir.Exists())
				copied_dir.MkDirs();
			if (!copied_dir.Exists())
				return false;
			
			boolean res = true;
			List<FileItem> dir_data = item.GetSubItems();
			for (int i = 0; i < dir_data.size(); ++i)
			{
				// The same option is passed down, so with Cut each child is removed after its own
				// copy, and the emptied folder is deleted last.
				res &= CopyItemToDir(dir_data.get(i), copied_dir, opt, dlg);
				if (!res)
					return false;
			}
			// A move removes the source folder once all of its content has moved.
			if (opt == Clipboard.CopyOption.Cut)
				return item.Delete();
		}
		else	
		{
			// Cancellation is checked before each file, which also stops a directory walk between
			// files.
			dlg.SetProgressTextInGlThread(L._Copying2.s() + item.GetName() + " ...");
			if (dlg.Cancelled())
				return false;
			
			FileItem dst_file = dst_dir.CreateFileInCurDir(item.GetName(), item.IsDir());
			// This happens when a file is copied into its own folder, where the target path equals
			// the source path.
			if (dst_file.GetPath().equals(item.GetPath()))	
			{
				C.ShowMessage(L._Alert.s(), L._Err6.s() +  item.GetName());
				return false;
			}
			
			CopyResult res = CopyFiles(item, dst_file, dlg);
			if (res != CopyResult.Copy_Ok)	
			{
				// A copy that the user cancelled needs no alert.
				if (!dlg.Cancelled())
					C.ShowMessage(L._Alert.s(), L._Err7.s() +  item.GetName());
				return false;
			}
			
			TagsDbHelper tags_db = new TagsDbHelper();
			// A move takes the tags along and removes the source once the copy succeeded; a
			// cancelled copy leaves no file behind, so the source stays.
			if (opt == Clipboard.CopyOption.Cut)
			{
				if (dlg.Cancelled())
					return false;
				tags_db.ChangePath(item.GetPath(), dst_file.GetPath());
				return item.Delete();
			}
			// A plain copy keeps the source's tags and duplicates them onto the new path.
			tags_db.CopyTags(item.GetPath(), dst_file.GetPath());
		}
		
		return true;
	}

	/**
	 * True when path is base itself or lies below it; "/sdcard/Music backup" is not inside
	 * "/sdcard/Music".
	 */
	private static boolean IsSameOrInside(String path, String base)
	{
		// Trace: base "/sdcard/Music" becomes the prefix "/sdcard/Music/". The path
		// "/sdcard/Music/a" becomes "/sdcard/Music/a/" and matches, and "/sdcard/Music" becomes
		// "/sdcard/Music/" and also matches.
		String prefix = base.endsWith("/") ? base : base + "/";
		return (path + "/").startsWith(prefix);
	}

	public BitmapFactory.Options LoadImageSizeOnly(FileItem file)	{

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decode fills in outWidth and outHeight without
		// allocating pixels.
		bounds.inJustDecodeBounds = true;
		InputStream is = file.GetInputStream();
		BitmapFactory.decodeStream(is, null, bounds);
		C.CloseStream(is);
		
		return bounds;
	}
	
	// thumb
	public Bitmap LoadFileIcon(FileItem file, int max_width) {

		Bitmap bitmap = null;
		// Files that are not images give null.
		if (file.IsImageFile())
		{
			InputStream is = file.GetInputStream();
			if (is == null)
				return null;
			
			if (file.IsGif())	
			{
				// The stream is handed to GifImage and is not closed by this method.
				GifImage gif = new GifImage(is);
				bitmap = gif.GetFirstFrame();
				return bitmap;
			}
			
			//Decode image size only
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, bounds);
			C.CloseStream(is);
			
			// BitmapFactory reports -1 when it could not read the image header.
			if (bounds.outWidth == -1)	
				return null;
			
			is = file.GetInputStream();
			// The first decode consumed the stream, so a fresh one is opened for the real decode.
			int width = bounds.outWidth;
	
			BitmapFactory.Options opts = null;
			// Example: width 1000 and max_width 300 give dx 3.33 and inSampleSize 3, roughly 333
			// pixels wide. Width 500 gives dx 1.67 and scale 1, which is full size.
			boolean check_size = width <= max_width;
			if (!check_size)	
			{
				float dx = (float)width/max_width;
				int scale = Math.round((float) Math.floor(dx));
				opts = new BitmapFactory.Options();
				opts.inSampleSize = scale;
			}
			try
			{
				if (opts != null)
				{
					Rect out_padding = new Rect();
					bitmap = BitmapFactory.decodeStream(is, out_padding, opts);
				}
				else
					bitmap = BitmapFactory.decodeStream(is);
			}
			catch (OutOfMemoryError e)
			{
				// On out-of-memory the thumbnail is simply absent.
				C.CloseStream(is);
				return bitmap;	
			}
			C.CloseStream(is);
		}
		
		return bitmap;
	}
// ********************* delete folder *********************************
	public void ExecuteDelete(final List<FileItem> items, final DeleteListener listener)	{

		// Asks for confirmation first. Delete runs only when the user confirms, and Cancel reports
		// false to the listener. Example text: "...delete report.txt?" for one item, or the item
		// count in parentheses for several.
		String text = L._Do_you_want_to_delete.s();
		if (items.size() == 1)
			text += " " + items.get(0).GetName() + "?";
		else
			text += L._multiple.s() + "(" + items.size() + ")" +  L._files.s() +  "?";
		
		WMessageBox msgbox = new WMessageBox(WindowsManager.Instance().GetDesktop(),
				L._Really_delete.s(), text, L._Delete2.s(),
				new Listeners.OnClickListener()
				{
					@Override
					public void OnClick(GraphicView view)
					{
						Delete(items, listener);
						
					}
				},
				L._Cancel.s(), 
				new Listeners.OnClickListener()
				{
					@Override
					public void OnClick(GraphicView view)
					{
						if (listener != null)
							listener.OnDeleteCompleted(false);
					}
				});
		msgbox.MoveToCenter();
	}
	
	private void Delete(final List<FileItem> items, final DeleteListener listener)	
	{
		// Progress is counted in items, not bytes.
		final ProgressDialog dlg = new ProgressDialog(WindowsManager.Instance().GetDesktop(), L._Deleting.s());
		dlg.MoveToCenter();

		Runnable r = new Runnable()
		{																				 
			public void run()
			{
				int items_count = items.size();
				dlg.SetMax(items_count);
				int deleted_count = 0;

				for (int i = 0; i < items.size(); ++i)
				{
					FileItem item = items.get(i);
					// Deleting stops at the first item that fails or at a cancel; the listener
					// hears whether every item went.
					boolean res = DeleteFile(item);
					if (!res)
						break;
					deleted_count++;
					
					// Cancellation is checked after the current item is deleted, so a cancel keeps
					// that deletion but leaves deleted_count short of items_count.
					if (dlg.Cancelled())
						break;
					
					dlg.IncCur(1);
					dlg.UpdateProgressInGlThread();
					dlg.SetProgressTextInGlThread(L._Deleting2.s() + item.GetName() + " ...");
				}

				DataManager.CancelProgressDialog(dlg);

				// A cancel or a failure leaves the count short, and the listener gets false.
				final boolean all_deleted = deleted_count == items_count;
				if (listener != null)
				{
					GLControl.GLTask task = new GLControl.GLTask()
					{
						public void Run()
						{
							listener.OnDeleteCompleted(all_deleted);
						}
					};
					GLControl.Instance().AddTask(task);
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	/**
	 * Deletes depth-first, children before their directory. An item that does not exist gives
	 * false. The first child that cannot be deleted stops the walk, and the children deleted
	 * before it stay deleted. An empty directory skips the loop and is deleted directly.
	 */
	private boolean DeleteFile(FileItem file)
	{
		boolean res = false;
		if (file.Exists())
		{
			if (file.IsDir())
			{
				List<FileItem> files = file.GetSubItems();
				for (int i = 0; i < files.size(); ++i)
				{
					FileItem sub_file = files.get(i);
					res = DeleteFile(sub_file);
					if (!res)
						return res;
				}

				res = file.Delete();
			}
			else 
				res = file.Delete();
		}
		
		return res;
	}
	
	/**
	 * Copies bytes in chunks of C.COPY_BUFFER and advances the dialog by each chunk, which matches
	 * the byte total that ExecuteCopy set as the maximum.
	 */
	public static CopyResult CopyFiles(FileItem src_file, FileItem dst_file, ProgressDialog dlg)	
	{
		InputStream in = null;
		OutputStream out = null;
		CopyResult result = CopyResult.Copy_Ok;
		try
		{

			in = src_file.GetInputStream();
			out = dst_file.GetOutputStream();

			if (in == null || out == null)
				return CopyResult.Copy_NoSuchFile;

			byte[] buffer = C.COPY_BUFFER;
			int read;
			boolean cancelled = false;

			// Speed is logged about every 1,000,000 bytes (100*10000). Example: 1,000,000 bytes in
			// 2 s gives 1,000,000/1024 = 976 by integer division, then 976/2.0 = 488 kb per sec. A
			// zero interval is treated as one second to avoid dividing by zero.
			int total_bytes = 0;
			long last_time = System.currentTimeMillis();
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
				
				total_bytes += read;
				if(total_bytes >= 100*10000)	{    
					long cur_time = System.currentTimeMillis();
					double dt = ((cur_time - last_time) / 1000.0);
					if (dt == 0)
						dt = 1.0;
					double speed = total_bytes/1024/dt;
					int ispeed = (int)speed;
					String speed_msg = "Copying speed:" + ispeed + " kb per sec";
					Log.d("Copying", speed_msg);
					last_time = cur_time;
					total_bytes = 0;
				}

				dlg.IncCur(read);
				dlg.UpdateProgressInGlThread();

				if (dlg.Cancelled())
				{
					cancelled = true;

					out.close();
					break;
				}
			}
			
			// A cancelled copy leaves a partial file behind, so it is removed; the stream was
			// closed just before so the delete can proceed. The copy did not happen.
			if (cancelled && dst_file.Exists())
				dst_file.Delete();
			if (cancelled)
				result = CopyResult.Copy_Error;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = CopyResult.Copy_Error;
		}
		finally
		{
			// Errors while closing are only printed and do not change the result.
			try
			{
				if (in != null)
					in.close();
				if (out != null)	
				{
					out.flush();
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
// ************************* open ***************************
	private String getTypeAction(String s)
	{
	    int slash_index=0;
	    for(int i = 0; i < s.length(); i++)
	    {
	        if(s.charAt(i)=='/')
	        {
	            slash_index = i;
	            break;
	        }
	    }
	    return s.substring(0, slash_index);
	}
	
	public static class DirSizes
	{
		public int files_count = 0;
		public int dirs_count = 0;
		public long total_bytes = 0;
	}

	/**
	 * Counting stops once files_count reaches calc_limit; each subdirectory gets the remaining
	 * budget.
	 */
	public static DirSizes GetSubItemsSizes(FileItem file, int calc_limit)
	{
		// Example: with calc_limit 100 and 60 files already counted, the next subdirectory is
		// searched with a budget of 40. dirs_count adds one for each subdirectory plus all of its
		// nested ones. A non-directory gives all zeros.
		DirSizes res = new DirSizes();
		if (file.IsDir())
		{
			List<FileItem> children = file.GetSubItems();
			for (int i =0; i < children.size(); ++i)	
			{
				FileItem item = children.get(i);
				if (item.IsDir())
				{
					DirSizes sub = GetSubItemsSizes(item, calc_limit - res.files_count);
					res.files_count += sub.files_count;
					res.dirs_count += (sub.dirs_count + 1);
					res.total_bytes += sub.total_bytes;
				}
				else 
				{
					res.files_count++;
					res.total_bytes += item.Length(false);
				}
				if (res.files_count >= calc_limit)
					break;
			}
		}
		
		return res;
	}
	
	public List<ResolveInfo> GetResolveInfo(FileItem file)
	{
		String type = file.GetMime();
		List<ResolveInfo> list;

		if (type == null)
			list = new ArrayList<ResolveInfo>();
		else
		{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(file.GetPath())), getTypeAction(type) + "/*");

			list = Application.Instance().getPackageManager().queryIntentActivities(intent, 0);
		}
		return list;
	}
	
	public void ExecuteOpenItem(DataItem item)	
	{
		// Shortcuts are resolved first, and OpenShortcut may come back here with the target.
		// Images and text open in an external app when their preference value is 0 and in a
		// built-in window otherwise. Archives open in a file window like directories do. Item
		// types other than File and Program do nothing.
		switch (item.GetType())
		{
			case File:
			{
				FileItem f_item = (FileItem)item;
				if (f_item.IsLink())	
				{
					Shortcut sh = f_item.GetShortcut();
					OpenShortcut(sh);
					return;
				}
				if (f_item.IsImageFile())	
				{
					int mode = Application.Instance().GetGuiPrefs().image_open_procedure.value;
					if (mode == 0)	
					{
						OpenFile(f_item, null);
						return;
					}

					WImageWindow wnd = new WImageWindow(WindowsManager.Instance().GetDesktop(), f_item);
					wnd.MoveToCenter();
				}
				else if (f_item.IsTextFile())	
				{
					int mode = Application.Instance().GetGuiPrefs().text_open_procedure.value;
					if (mode == 0)	
					{
						OpenFile(f_item, null);
						return;
					}

					WindowsManager.Instance().CreateTextEditorWindow(f_item, null);
				}
				else if (f_item.IsArchiveFile())	
					WindowsManager.Instance().CreateFileWindow(f_item, new WindowsManager.WindowCreatedListener()	{
						@Override
						public void OnWindowCreated(WWindow wnd)
						{	}

					});
				else if (f_item.IsDir())	
					OpenDirectory(f_item);
				else	
					OpenFile(f_item, null);

				break;
			}
			case Program:
			{
				ProgramItem pr_item = (ProgramItem)item;
				OpenProgram(pr_item);
				break;
			}
		}
	}
	
	/**
	 * A shortcut to a file whose target no longer exists shows an alert. A program shortcut
	 * launches by package name.
	 */
	private void OpenShortcut(Shortcut shortcut)	
	{
		switch (shortcut.type)	
		{
			case LocalFile:
			case RemoteFile:
			{
				FileItem linked = shortcut.GetLinkedFile();
				if (!linked.Exists())	
				{
					C.ShowMessage(L._Alert.s(), L._Err17.s());
					return;
				}
				ExecuteOpenItem(linked);
				break;
			}
			case Program:
			{
				String package_name = shortcut.GetProgramPackage();
				OpenProgram(new ProgramItem(package_name));
				break;
			}
		}
	}
	
	private void OpenProgram(ProgramItem pr_item)	{

		// A package with no launch intent opens nothing and shows no message.
		Intent i = Application.Instance().getPackageManager().getLaunchIntentForPackage(pr_item.GetPackage());
		if (i != null)
			Application.Instance().startActivity(i);		
	}
	
	private void OpenDirectory(FileItem directory)	{

		WindowsManager.Instance().CreateFileWindow(directory, new WindowsManager.WindowCreatedListener()	{
			@Override
			public void OnWindowCreated(WWindow wnd)
			{	}
		});
	}
	
	public void ExecuteRename(final FileItem item)	{
		
		// The EditableValue is registered with GLControl before the dialog opens. When the edit
		// completes, a failed RenameMe returns without a message or a refresh.
		String filename = item.GetName();
		EditableValue value = new EditableValue(filename)
		{
			@Override
			public void OnEditCompleted(String value)
			{
				if (!item.RenameMe(value))
					return;	
				
				WindowsManager.Instance().RefreshWindows();
			}
			
		};
		
		GLControl.Instance().AddObservableValue(value);
		Application.Instance().OpenEditDialog(L._Edit_file_name.s());
	}

// ******************************* create directory **********************************
	public void ExecuteCreateFolder(final FileItem current_folder)	{

		// The dialog starts with "new folder". A name that already exists in the folder shows an
		// alert and creates nothing.
		String filename = "new folder";
		EditableValue value = new EditableValue(filename)
		{
			@Override
			public void OnEditCompleted(String value)
			{
				FileItem new_dir = current_folder.CreateFileInCurDir(value, true);
				if (new_dir.Exists())	
				{
					C.ShowMessage(L._Alert.s(), L._Err8.s());
					return;
				}
				
				new_dir.MkDirs();
				
				WindowsManager.Instance().RefreshWindows();
			}
			
		};
		
		GLControl.Instance().AddObservableValue(value);
		Application.Instance().OpenEditDialog(L._Edit_file_name.s());
	}
// ************************* create text file ********************************
	public void ExecuteCreateTextFile(final FileItem current_folder)	{

		// A name with no extension gets ".txt", so "notes" becomes "notes.txt". A null result from
		// CreateFileInCurDir or an existing file shows an alert. Otherwise the empty file is
		// created and opened in the text editor.
		String filename = "new file";
		EditableValue value = new EditableValue(filename)
		{
			@Override
			public void OnEditCompleted(String value)
			{
				String s = value;
				if (!C.HasExt(s))	
					s += ".txt";

				FileItem new_file = current_folder.CreateFileInCurDir(s, false);
				if (new_file == null)	{
					C.ShowMessage(L._Alert.s(), L._Err8b.s());
					return;	
				}
				if (new_file.Exists())	
				{
					C.ShowMessage(L._Alert.s(), L._Err8a.s());
					return;
				}
				
				C.MkFile(new_file);

				WindowsManager.Instance().CreateTextEditorWindow(new_file, null);

				WindowsManager.Instance().RefreshWindows();
			}			
		};
		
		GLControl.Instance().AddObservableValue(value);
		Application.Instance().OpenEditDialog(L._Edit_file_name.s());
	}

	public void OpenFile(final FileItem file, String app_package_name)	
	{
		// For a remote file, the user is asked to copy it to the cache directory; after a
		// successful copy, the local copy is opened through ExecuteOpenItem. Files in other
		// locations are not handled here.
		if (file.GetFileLocation() == FileItem.FileLocation.File_Remote)	
		{
			WMessageBox msgbox = new WMessageBox(WindowsManager.Instance().GetDesktop(),
					L._Question.s(), L._Copy_to_sdcard.s(), L._Yes.s(),
					new Listeners.OnClickListener()
					{

						@Override
						public void OnClick(GraphicView view)
						{
							List<FileItem> src_list = new ArrayList<FileItem>();
							src_list.add(file);
							File dst_dir = C.GetCacheDir(Application.Instance());
							if (dst_dir == null)
								return;
							
							String src_name = file.GetName();
							
							final FileItem dst_file = new LocalFileItem(new File(dst_dir.getPath() + "/" + src_name));
							// An older cached copy with the same name is deleted so that the new
							// copy replaces it.
							if (dst_file.Exists())
								dst_file.Delete();
							
							DataManager.this.ExecuteCopy(src_list, new LocalFileItem(dst_dir), Clipboard.CopyOption.Copy, new CopyListener()
							{
								@Override
								public void OnCopyCompleted(boolean result)
								{
									if (result)
										ExecuteOpenItem(dst_file);
									
								}
								
							});
						}
					},
					L._No.s(), 
					new Listeners.OnClickListener()
					{
						@Override
						public void OnClick(GraphicView view)	{					}
					});
			msgbox.MoveToCenter();
			return;
		}
		else if (file.GetFileLocation() == FileItem.FileLocation.File_Local)	
		{
			// The MIME type is looked up from the lower-cased extension. An unknown extension, or
			// no matching activity, shows an alert.
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String ext = file.GetExt();
			ext = ext.toLowerCase();
			String type = mime.getMimeTypeFromExtension(ext);
			if (type == null)
			{
				C.ShowMessage(L._Alert.s(), L._Err9.s());
				return;
			}

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(file.GetPath()));

			intent.setDataAndType(uri, getTypeAction(type) + "/*");
			// A non-null package name restricts the intent to that app.
			if (app_package_name != null)
				intent.setPackage(app_package_name);

			List<ResolveInfo> info = Application.Instance().getPackageManager().queryIntentActivities(intent, 0);
			if (info.size() == 0)	
			{
				C.ShowMessage(L._Alert.s(), L._Err9.s());
				return;
			}
			
			// The file is added to recent documents only when an activity can open it.
			WindowsManager.Instance().GetDesktop().GetDesktopParams().AddRecentDocument(file.GetPath());
			Application.Instance().startActivity(intent);
		}
	}

	public void ExecuteDragDropOperation(final FileItem src, final FileItem dst, final List<FileItem> items) {

		// Only a drag between two file items asks for confirmation; dropping onto the source's own
		// path does nothing.
		if (dst.GetType() == DataItem.DataType.File && src.GetType() == DataItem.DataType.File)
		{
			if (src.GetPath().equals(dst.GetPath()))
				return;

			String text = L._Move.s() + " ";
			if (items.size() == 1)
				text += items.get(0).GetName() + "?";
			else
				text += L._multiple.s() + "(" + items.size() + ")" + L._files.s() + "?";
			
			WMessageBox msgbox = new WMessageBox(WindowsManager.Instance().GetDesktop(),
					L._Really_move.s(), text, L._Move.s(), new Listeners.OnClickListener()
					{
						@Override
						public void OnClick(GraphicView view)	{
							DragDropOperation(src, dst, items);
							
						}
					},
					L._Cancel.s(), 
					new Listeners.OnClickListener()
					{
						@Override
						public void OnClick(GraphicView view)	{					}
					});
			msgbox.MoveToCenter();
		}
	}
	
	private void DragDropOperation(final FileItem src, final FileItem dst, final List<FileItem> items) {

		// The checks are repeated here. Only a directory target starts the move, which is
		// ExecuteCopy with Cut: a rename first, falling back to copy-then-delete. No listener is
		// passed.
		if (dst.GetType() == DataItem.DataType.File && src.GetType() == DataItem.DataType.File)
		{
			if (src.GetPath().equals(dst.GetPath()))
				return;
			
			if (dst.IsDir())
			{
				ExecuteCopy(items, dst, Clipboard.CopyOption.Cut, null);
			}
		}
	}
}
