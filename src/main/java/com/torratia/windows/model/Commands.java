/*
 * Menu entries for file commands. Each is a WindowOperator.Item built from the menu that shows it
 * and the file items it works on. The work happens in OnClick. Most entries first destroy their
 * menu and then pass the job to DataManager, the clipboard, WindowsManager, a dialog or an Android
 * intent. The open-with, tags and more-actions entries keep their menu open and place a new
 * submenu beside their own row. Entries that need a name register an EditableValue with GLControl,
 * open an edit dialog and do the work in OnEditCompleted. Every entry returns null for its icon
 * and item, reuses its name as its short name and uses C.context_menu_opts.
 */
package com.torratia.windows.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.EditableValue;
import com.torratia.windows.GLControl;
import com.torratia.windows.L;
import com.torratia.windows.ShellExecutor;
import com.torratia.windows.graphics.PropertiesDialog;
import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.graphics.WImageWindow;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.graphics.WWindowItem.Options;
import com.torratia.windows.graphics.WallpaperDialog;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.menues.Menues;
import com.torratia.windows.model.WindowsManager.WindowCreatedListener;
import com.torratia.windows.physical.Clipboard;
import com.torratia.windows.physical.DataItem;
import com.torratia.windows.physical.DataManager;
import com.torratia.windows.physical.FileItem;
import com.torratia.windows.physical.FileItem.FileLocation;
import com.torratia.windows.physical.LocalFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines commands that can be executed via menu
 */
public class Commands
{
	
	/**
	 * Entry that creates a new folder inside owner_item through DataManager; it is enabled for any
	 * item.
	 */
	public static class CreateFolderItem implements WindowOperator.Item{
		private WMenu menu;
		private FileItem owner_item;
			
		public CreateFolderItem(WMenu menu, FileItem owner_item) {
			this.menu = menu;
			this.owner_item = owner_item;
		}

		@Override
		public String GetName() {
			return L._Create_folder.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			// The menu is destroyed before the command runs, so the menu closes whatever
			// ExecuteCreateFolder then does.
			menu.Destroy();
			DataManager.Instance().ExecuteCreateFolder(owner_item);
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}
	
	
	/**
	 * Entry that asks DataManager to create a text file inside parent; it is always enabled.
	 */
	public static class CreateTextFileItem implements WindowOperator.Item{
		private WMenu menu;
		FileItem parent;
		
		public CreateTextFileItem(WMenu menu, FileItem parent) {
			this.menu = menu;
			this.parent = parent;
		}

		@Override
		public String GetName() {
			return L._CreateTextFile.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();	
			DataManager.Instance().ExecuteCreateTextFile(parent);
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}
	
	
	/**
	 * Entry that opens only the first selected item, even when several are selected; it is
	 * disabled for an empty selection.
	 */
	public static class OpenItem implements WindowOperator.Item{
		private WMenu menu;
		List<FileItem> selected_items;

		public OpenItem(WMenu menu, List<FileItem> selected_items) {
			this.menu = menu;
			this.selected_items = selected_items;
		}

		@Override
		public String GetName() {
			return L._Open.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();		
			// This guard repeats the check in Enabled, so a click on an empty list just closes the
			// menu.
			if(selected_items.size() > 0){
				FileItem item = selected_items.get(0);
				DataManager.Instance().ExecuteOpenItem(item);
			}
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return selected_items.size() > 0;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	/**
	 * Submenu entry that runs each selected file through ShellExecutor, sending output to the
	 * console output that WindowsManager holds.
	 */
	public static class ExecuteInShellItem implements WindowOperator.Item{
		private WMenu menu;
		private WMenu parent_menu;
		private List<FileItem> items;

		public ExecuteInShellItem(WMenu menu, WMenu parent_menu, List<FileItem> items) {
			this.menu = menu;
			this.items = items;
			this.parent_menu = parent_menu;
		}

		@Override
		public String GetName() {
			return L._ExecuteAsShell.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			// Both the submenu and the menu it hangs from are destroyed before any file runs, so
			// neither stays open.
			menu.Destroy();		
			parent_menu.Destroy();
			
			// Files run one after another in list order; an empty list only closes the menus.
			for(int i = 0; i < items.size(); i ++){
				FileItem item = items.get(i);
				
				ShellExecutor.ExecuteFromFile(item, WindowsManager.Instance().GetConsoleOutput());
			}
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	/**
	 * Submenu entry that offers the selected local files to other apps through an Android chooser.
	 */
	public static class SendByMailItem implements WindowOperator.Item{
		private WMenu menu;
		private WMenu parent_menu;
		private List<FileItem> items;

		public SendByMailItem(WMenu menu, WMenu parent_menu, List<FileItem> items) {
			this.menu = menu;
			this.parent_menu = parent_menu;
			this.items = items;
		}

		@Override
		public String GetName() {
			return L._SendByMail.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			
			// Both menus are destroyed before filtering, so they close even when nothing is sent.
			menu.Destroy();		
			parent_menu.Destroy();
			
			ArrayList<Uri> arrayUri = new ArrayList<Uri>();
			
			for(int i = 0; i < items.size(); i++){
				FileItem item = items.get(i);
				
				// Only LocalFileItems that are not directories are attached; folders and other
				// item classes are skipped. For example, a selection of one folder and two local
				// files yields a list of two URIs.
				if(item.IsDir() == false && item instanceof LocalFileItem){
					String file_path = item.GetPath();
					
					// fromFile encodes spaces, "%", "#" and "?" in the path.
					Uri uri = Uri.fromFile(new File(file_path));
					arrayUri.add(uri);
				}
			}
			
			// When no file can be attached, no intent is built and no chooser opens.
			if(arrayUri.size() == 0) return;
			
			// The intent starts as ACTION_SEND, and setAction then replaces that with
			// ACTION_SEND_MULTIPLE. This matches the EXTRA_STREAM list of URIs, even when the list
			// holds a single file.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayUri);
			intent.setType("text/plain");

			// The chooser is started from the Activity that Application currently returns.
			Activity activity = Application.Instance().GetActivity();
			activity.startActivity(Intent.createChooser(intent, "Choice App to send email:")); 

		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	/**
	 * Entry that unpacks one local archive, either into a folder named after the archive or into a
	 * folder the user names.
	 */
	public static class UnzipFileItem implements WindowOperator.Item{
		private WMenu menu;
		LocalFileItem selected_item;
		/**
		 * When true, the target folder comes from the archive's own name; when false, the user is
		 * asked for a name.
		 */
		private boolean same_name;
		
		public UnzipFileItem(WMenu menu, LocalFileItem selected_item, boolean same_name) {
			this.menu = menu;
			this.selected_item = selected_item;
			this.same_name = same_name;
		}

		@Override
		public String GetName() {
			// With same_name, the label adds the archive name without its extension, shortened by
			// C.ReverseCutString to the max_file_name_chars preference; otherwise it is the plain
			// unzip label.
			return same_name ? L._Unzip_to_.s() + C.ReverseCutString(selected_item.GetNameWOExt(), Application.Instance().GetGuiPrefs().max_file_name_chars.value) : L._Unzip.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();	
			
			if(same_name){
				// The target is the archive's parent directory plus "/" plus GetNameWOExt().
				// mkdirs creates it and any missing parents before extraction is requested, and
				// changes nothing if the folder already exists.
				File dst_dir = new File(selected_item.GetFile().getParent() + "/" + selected_item.GetNameWOExt());
				dst_dir.mkdirs();
				
				DataManager.Instance().ExecuteUnzipArchive(selected_item, new LocalFileItem(dst_dir));
				
			}else{

				//Name should be entered for added folder
				EditableValue value = new EditableValue(""){
					// Runs with the text the user entered. That text becomes a folder name under
					// the archive's parent directory, the folder is created with mkdirs, and the
					// archive is extracted into it.
					@Override
					public void OnEditCompleted(String value) {
						File dst_dir = new File(selected_item.GetFile().getParent() + "/" + value);
						dst_dir.mkdirs();
						
						DataManager.Instance().ExecuteUnzipArchive(selected_item, new LocalFileItem(dst_dir));

					}
				};
				// OnClick itself extracts nothing on this path; it only registers the value with
				// GLControl and opens the name dialog, leaving the work to OnEditCompleted.
				GLControl.Instance().AddObservableValue(value);
				Application.Instance().OpenEditDialog(L._Enter_folder_name.s());
			}
				
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	/**
	 * Entry that unpacks several archives at once. Only items whose extension equals "zip" in any
	 * letter case are extracted; the rest are skipped.
	 */
	public static class UnzipMultipleFilesItem implements WindowOperator.Item{
		private WMenu menu;
		List<FileItem> selected_items;
		/**
		 * When true, each archive goes to its own folder beside it; when false, the user first
		 * names a common folder.
		 */
		private boolean to_each_dir;
		
		public UnzipMultipleFilesItem(WMenu menu, List<FileItem> selected_items, boolean to_each_dir) {
			this.menu = menu;
			this.selected_items = selected_items;
			this.to_each_dir = to_each_dir;
		}

		@Override
		public String GetName() {
			return to_each_dir ? L._Extract_archives_to_own_folders.s() : L._Extract_archives.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();	
			
			if(to_each_dir){
				for(int i = 0; i < selected_items.size(); i ++){
					// Every selected item must be a LocalFileItem, because this cast throws
					// ClassCastException for any other FileItem, including those that are not
					// zips.
					LocalFileItem f_item = (LocalFileItem) selected_items.get(i);
					if(f_item.GetExt().equalsIgnoreCase("zip")){
						// Each archive gets parent + "/" + GetNameWOExt(), so two archives in one
						// directory land in two sibling folders.
						File dst_dir = new File(f_item.GetFile().getParent() + "/" + f_item.GetNameWOExt());
						dst_dir.mkdirs();
						
						DataManager.Instance().ExecuteUnzipArchive(f_item, new LocalFileItem(dst_dir));
					}
				}
			}else{
				
				//Name should be entered for added folder
				EditableValue value = new EditableValue(""){
					// The entered name is a folder under each archive's parent directory, and each
					// archive gets its own subfolder in it: parent + "/" + value + "/" +
					// GetNameWOExt(). Archives from two different directories therefore end up
					// under two folders with the same name, one in each directory.
					@Override
					public void OnEditCompleted(String value) {
						
						for(int i = 0; i < selected_items.size(); i ++){
							LocalFileItem f_item = (LocalFileItem) selected_items.get(i);
							if(f_item.GetExt().equalsIgnoreCase("zip")){
								File dst_dir = new File(f_item.GetFile().getParent() + "/" + value + "/" + f_item.GetNameWOExt());
								dst_dir.mkdirs();
								
								DataManager.Instance().ExecuteUnzipArchive(f_item, new LocalFileItem(dst_dir));
							}
						}

					}
				};
				// As in the single-archive entry, the name arrives later in OnEditCompleted, which
				// runs the loop for every selected archive.
				GLControl.Instance().AddObservableValue(value);
				Application.Instance().OpenEditDialog(L._Enter_folder_name.s());
			
			}
				
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
		
	
	/**
	 * Entry that opens a submenu of ways to open selected_item. It keeps its menu open and passes
	 * that menu, along with the desktop, to Menues.CreateOpenFileWithMenu.
	 */
	public static class OpenWithItem implements WindowOperator.Item{
		private WMenu menu = null;
		FileItem selected_item;
		
		public OpenWithItem(WMenu menu,FileItem selected_item) {
			this.menu = menu;
			this.selected_item = selected_item;
		}

		@Override
		public String GetName() {
			return L._Open_with.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			WDesktop d = WindowsManager.Instance().GetDesktop();
			WMenu open_with = Menues.CreateOpenFileWithMenu(d, menu, selected_item);
			open_with.Update();
            
            //align
            WWindowItem item = menu.GetObjectForItem(this);
            // The submenu is placed beside the menu at the absolute Y of this entry's row, which
            // GetObjectForItem(this) looks up.
            C.AlignSubmenu(menu, open_with, item.GetAbsY());

		}
        
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}
	
	
	/**
	 * Entry that opens a tags submenu for the selection; it is disabled for an empty selection and
	 * leaves its menu open.
	 */
	public static class TagsItem implements WindowOperator.Item{
		private WMenu menu;
		List<FileItem> selected_items;
		
		public TagsItem(WMenu menu, List<FileItem> selected_items) {
			this.menu = menu;
			this.selected_items = selected_items;
		}

		@Override
		public String GetName() {
			return L._Tags.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}
		
		@Override
		public boolean Enabled() {
			return selected_items.size() > 0;
		}

		@Override
		public void OnClick() {

			// The row for this entry is looked up first, and its absolute Y sets where
			// C.AlignSubmenu places the tags menu.
			WWindowItem item = menu.GetObjectForItem(this);
			WMenu tags_menu = Menues.CreateItemsTagsMenu(WindowsManager.Instance().GetDesktop(), menu, selected_items);
			C.AlignSubmenu(menu, tags_menu, item.GetAbsY());

		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	

		@Override
		public DataItem GetItem() {
			return null;
		}
	}
	
	
	/**
	 * Entry that opens a file window on the parent directory of each selected item.
	 */
	public static class OpenFileDirItem implements WindowOperator.Item{
		private WMenu menu;
		List<FileItem> selected_items;
		
		public OpenFileDirItem(WMenu menu, List<FileItem> selected_items) {
			this.menu = menu;
			this.selected_items = selected_items;
		}

		@Override
		public String GetName() {
			return L._OpenDir.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();			
			
			// CreateFileWindow is called once per item, so two items in the same directory request
			// that directory twice. Items whose GetParentDir returns null are skipped.
			for(int i = 0; i < selected_items.size(); i ++){
				FileItem item = selected_items.get(i);
				FileItem parent = item.GetParentDir();
				if(parent != null){
					// The listener does nothing with the created window.
					WindowsManager.Instance().CreateFileWindow(parent, new WindowCreatedListener() {			
						@Override
						public void OnWindowCreated(WWindow wnd) {
						}
					});
				}
			}
		}
		

		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}
	
	
	/**
	 * Entry that packs the selection into a zip archive in dst_dir, using either a given name or
	 * one the user enters.
	 */
	public static class ZipFilesItem implements WindowOperator.Item{
		
		private WMenu menu;
		List<FileItem> selected_items;
		/**
		 * The archive name without ".zip"; null means the user is asked for one when the entry is
		 * clicked.
		 */
		private String archive_name;
		File dst_dir;
		
		public ZipFilesItem(WMenu menu, List<FileItem> selected_items, String archive_name, File dst_dir) {
			this.menu = menu;
			this.selected_items = selected_items;
			this.archive_name = archive_name;
			this.dst_dir = dst_dir;
		}

		/**
		 * The label shows archive_name, shortened by C.ReverseCutString to max_file_name_chars,
		 * with ".zip" appended; when archive_name is null, the generic create-archive label is
		 * used.
		 */
		@Override
		public String GetName() {
			//cut archive name if longer than max_file_name_chars
			return archive_name != null ? L._Create_.s() + C.ReverseCutString(archive_name, Application.Instance().GetGuiPrefs().max_file_name_chars.value) + ".zip" : L._Create_zip_archive.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();			
			
			if(archive_name != null){
				// The path is dst_dir's absolute path + "/" + name + ".zip". For example, dst_dir
				// /sdcard/docs and name report give /sdcard/docs/report.zip.
				File archive_file = new File(dst_dir.getAbsolutePath() + "/" + archive_name + ".zip");
				DataManager.Instance().ExecuteCreateZipArchive(selected_items, new LocalFileItem(archive_file));
						
			}else{
				
				//Name should be entered for the archive
				EditableValue value = new EditableValue(""){
					// The entered text gets ".zip" appended in the same way, so entering notes
					// gives notes.zip inside dst_dir.
					@Override
					public void OnEditCompleted(String value) {
						File archive_file = new File(dst_dir.getAbsolutePath() + "/" + value + ".zip");
						DataManager.Instance().ExecuteCreateZipArchive(selected_items, new LocalFileItem(archive_file));
					}
				};
				GLControl.Instance().AddObservableValue(value);
				Application.Instance().OpenEditDialog(L._Enter_archive_name.s());
				
			}
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}
	
	
	/**
	 * Puts given items to the clipboard for copying
	 * 
	 */
	public static class CopyItem implements WindowOperator.Item{
		
		private WMenu menu;
		List<FileItem> selected_items;

		public CopyItem(WMenu menu, List<FileItem> selected_items) {
			this.menu = menu;
			this.selected_items = selected_items;
		}

		@Override
		public String GetName() {
			return L._Copy.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			// The selection goes to the DataManager clipboard with the Copy option, which
			// PasteItem later passes to ExecuteCopy.
			menu.Destroy();		
			DataManager.Instance().GetClipboard().Put(selected_items, Clipboard.CopyOption.Copy);
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	
	/**
	 * Entry that works like the copy entry but stores the selection with the Cut option, which a
	 * later paste passes to ExecuteCopy in the same way.
	 */
	public static class CutItem implements WindowOperator.Item{
		
		private WMenu menu;
		List<FileItem> selected_items;

		public CutItem(WMenu menu, List<FileItem> selected_items) {
			this.menu = menu;
			this.selected_items = selected_items;
		}

		@Override
		public String GetName() {
			return L._Cut.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();		
			DataManager.Instance().GetClipboard().Put(selected_items, Clipboard.CopyOption.Cut);
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	
	
	/**
	 * Entry that pastes the clipboard contents into owner_item; it is enabled only while the
	 * clipboard has data.
	 */
	public static class PasteItem implements WindowOperator.Item{
		
		private WMenu menu;
		FileItem owner_item;

		public PasteItem(WMenu menu, FileItem owner_item) {
			this.menu = menu;
			this.owner_item = owner_item;
		}

		@Override
		public String GetName() {
			return L._Paste.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();		
			
			// The items and the option are read when the entry is clicked, not when it is built,
			// so the paste uses whatever the clipboard holds then. The Copy or Cut option set by
			// the copy or cut entry goes straight to ExecuteCopy, with null as the last argument.
			List<FileItem> clipboard_items = DataManager.Instance().GetClipboard().Get();
			DataManager.Instance().ExecuteCopy(clipboard_items, owner_item, DataManager.Instance().GetClipboard().GetOption(), null);
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return DataManager.Instance().GetClipboard().HasData();
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	
	
	
	/**
	 * Entry that creates shortcuts in owner_item to the items on the clipboard, whichever option
	 * they were stored with; it is enabled only while the clipboard has data.
	 */
	public static class PasteShortcutItem implements WindowOperator.Item{
		
		private WMenu menu;
		FileItem owner_item;

		public PasteShortcutItem(WMenu menu, FileItem owner_item) {
			this.menu = menu;
			this.owner_item = owner_item;
		}

		@Override
		public String GetName() {
			return L._Paste_Shortcut.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();		
			
			List<FileItem> clipboard_items = DataManager.Instance().GetClipboard().Get();
			// In Java generics a List<FileItem> is not a List<DataItem>, even though each FileItem
			// is a DataItem. The items are therefore added one by one to a new list whose type
			// matches ExecuteCopyShortcuts.
			List<DataItem> items = new ArrayList<DataItem>();
			
			for(int i = 0; i < clipboard_items.size(); i++){
				items.add(clipboard_items.get(i));
			}
			
			DataManager.Instance().ExecuteCopyShortcuts(items, owner_item);
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return DataManager.Instance().GetClipboard().HasData();
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	/**
	 * Entry that opens a submenu of more actions for the items and leaves its own menu open.
	 */
	public static class FileAdditionalItem implements WindowOperator.Item{
		private WMenu menu;
		private List<FileItem> items;

		public FileAdditionalItem(WMenu menu, List<FileItem> items) {
			this.menu = menu;
			this.items = items;
		}

		@Override
		public String GetName() {
			return L._MoreActions.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			// The row's absolute Y is read before the submenu is built and is then used to align
			// the submenu beside this entry.
			WWindowItem owner_object = menu.GetObjectForItem(this);
			int abs_y = owner_object.GetAbsY();
			
			WMenu additional_menu = Menues.CreateFileAdditionalMenu(WindowsManager.Instance().GetDesktop(), menu, items);
			C.AlignSubmenu(menu, additional_menu, abs_y);
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	/**
	 * Entry that shows selected_item in an image window centred on the desktop.
	 */
	public static class PreviewItem implements WindowOperator.Item{
		private WMenu menu = null;
		FileItem selected_item;
		
		public PreviewItem(WMenu menu, FileItem selected_item) {
			this.menu = menu;
			this.selected_item = selected_item;
		}

		@Override
		public String GetName() {
			return L._View_image.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();		

			WImageWindow wnd = new WImageWindow(WindowsManager.Instance().GetDesktop(), selected_item);
			wnd.MoveToCenter();
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	/**
	 * Entry that deletes every selected item through DataManager; it is disabled for an empty
	 * selection.
	 */
	public static class DeleteItem implements WindowOperator.Item{
		private WMenu menu;
		List<FileItem> selected_items;
		
		public DeleteItem(WMenu menu, List<FileItem> selected_items) {
			this.menu = menu;
			this.selected_items = selected_items;
		}

		@Override
		public String GetName() {
			return L._Delete.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();	
			DataManager.Instance().ExecuteDelete(selected_items, null);
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return selected_items.size() > 0;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	/**
	 * Entry that opens one properties dialog for each selected item; it is disabled for an empty
	 * selection.
	 */
	public static class PropertiesItem implements WindowOperator.Item{
		private WMenu menu;
		List<FileItem> selected_items;
		
		public PropertiesItem(WMenu menu, List<FileItem> selected_items) {
			this.menu = menu;
			this.selected_items = selected_items;
		}

		@Override
		public String GetName() {
			return L._Properties.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();		
			
			for(int i = 0; i < selected_items.size(); i ++){
				FileItem item = selected_items.get(i);
				
				PropertiesDialog dlg = new PropertiesDialog(WindowsManager.Instance().GetDesktop(), item);
				// Dialogs cascade by 20 units per item, starting at (100,100): item 1 goes to
				// (120,120) and item 2 to (140,140). Each dialog takes the default window size
				// from the GUI prefs.
				dlg.MoveTo(i * 20 + 100, i * 20 + 100);
				dlg.Resize(Application.Instance().GetGuiPrefs().window_default_width.value, 
						Application.Instance().GetGuiPrefs().window_default_height.value);
			}
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return selected_items.size() > 0;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	

	/**
	 * Entry that renames only the first selected item, even when several are selected; it is
	 * disabled for an empty selection.
	 */
	public static class RenameItem implements WindowOperator.Item{
		private WMenu menu;
		List<FileItem> selected_items;
		
		public RenameItem(WMenu menu, List<FileItem> selected_items) {
			this.menu = menu;
			this.selected_items = selected_items;
		}

		@Override
		public String GetName() {
			return L._Rename.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();			
			if(selected_items.size() > 0){
				FileItem first_item = selected_items.get(0);
				DataManager.Instance().ExecuteRename(first_item);
			}
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return selected_items.size() > 0;
		}	

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	
	/**
	 * Entry that opens a wallpaper dialog for a local image that is not a GIF; it stays enabled
	 * for any file.
	 */
	public static class SetWallpaperItem implements WindowOperator.Item{
		private WMenu menu;
		FileItem selected_item;
		
		public SetWallpaperItem(WMenu menu, FileItem selected_item) {
			this.menu = menu;
			this.selected_item = selected_item;
		}

		@Override
		public String GetName() {
			return L._Set_wallpaper.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			
			// The menu closes first, so a file rejected by the checks below still closes it and
			// nothing else happens.
			menu.Destroy();			
			
			if(!selected_item.IsImageFile()) return;
			if(selected_item.IsGif()) return;
			// The location check comes before the cast, so only items at File_Local reach the cast
			// to LocalFileItem.
			if(selected_item.GetFileLocation() != FileLocation.File_Local) return;
			
			LocalFileItem l_item = (LocalFileItem) selected_item;
			
			WallpaperDialog dlg = new WallpaperDialog(WindowsManager.Instance().GetDesktop(), l_item);
			dlg.MoveToCenter();
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	
	
	/**
	 * Entry that passes selected_item's path to the Android package installer in an ACTION_VIEW
	 * intent.
	 */
	public static class InstallApkItem implements WindowOperator.Item{
		private WMenu menu = null;
		FileItem selected_item;
		
		public InstallApkItem(WMenu menu, FileItem selected_item) {
			this.menu = menu;
			this.selected_item = selected_item;
		}

		@Override
		public String GetName() {
			return L._Install_apk.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			menu.Destroy();			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(selected_item.GetPath())), "application/vnd.android.package-archive");
			// The intent is started through Application.Instance() rather than an Activity, and
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from outside an
			// Activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			Application.Instance().startActivity(intent);
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
	

	/**
	 * Submenu entry that opens each selected item in its own text editor window.
	 */
	public static class OpenAsTextItem implements WindowOperator.Item{
		private WMenu menu;
		private WMenu parent_menu;
		List<FileItem> selected_items;
		
		public OpenAsTextItem(WMenu menu, WMenu parent_menu, List<FileItem> selected_items) {
			this.menu = menu;
			this.parent_menu = parent_menu;
			this.selected_items = selected_items;
		}

		@Override
		public String GetName() {
			return L._OpenAsText.s();
		}

		@Override
		public String GetShortName() {
			return GetName();
		}

		@Override
		public Texture GetIcon() {
			return null;
		}

		@Override
		public void OnClick() {
			// Both the submenu and its parent menu are destroyed before any window is requested.
			menu.Destroy();	
			parent_menu.Destroy();
			
			for(int i = 0; i < selected_items.size(); i ++){
				// The anonymous listener below can only capture final or effectively final
				// variables, and i changes on every pass, so the loop index is copied into a final
				// local.
				final int index = i;
				FileItem item = selected_items.get(i);
				
				FileItem parent = item.GetParentDir();
				// Only items with a parent directory are opened; the parent itself is not
				// otherwise used.
				if(parent != null){
					WindowsManager.Instance().CreateTextEditorWindow(item, new WindowCreatedListener() {			
						@Override
						public void OnWindowCreated(WWindow wnd) {
							
							// Windows cascade by 20 per item from (100,100), so the third item
							// lands at (140,140); the size comes from the default window prefs.
							wnd.MoveTo(100 + index * 20, 100 + index * 20);
							wnd.Resize(Application.Instance().GetGuiPrefs().window_default_width.value, 
									Application.Instance().GetGuiPrefs().window_default_height.value);
						}
					});
				}
			}
		}
		
		@Override
		public Options GetOptions() {
			return C.context_menu_opts;
		}	
		
		@Override
		public boolean Enabled() {
			return true;
		}

		@Override
		public DataItem GetItem() {
			return null;
		}
	}	
		
	
}
