/*
 * Builds the popup menus shown by the file, network and task windows, and the submenus that open
 * from them. Each public factory creates a WMenu, fills a list of WindowOperator.Item entries
 * chosen from what the given items support, hands that list to SetContent and sets wrap sizing,
 * then returns the menu without moving it. Most entries destroy their menu first and then act on a
 * window, an operator, file data or the tags database. Submenus are created with their parent
 * menu, and some entries build the next submenu inside their OnClick, so menus chain from view to
 * sort and from tags to tag edit. Command entries come from the Commands classes and receive the
 * menu they belong to.
 */
package com.torratia.windows.menues;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.EditableValue;
import com.torratia.windows.GLControl;
import com.torratia.windows.L;
import com.torratia.windows.TagsDbHelper;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.WItemsWindow;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WNetworkWindow;
import com.torratia.windows.graphics.WServicesWindow;
import com.torratia.windows.graphics.WServicesWindow.ContentType;
import com.torratia.windows.graphics.WServicesWindow.ServiceInfo;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.graphics.WWindowItem.ItemsPlacement;
import com.torratia.windows.graphics.WWindowItem.Options;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.GraphicView.SizeMode;
import com.torratia.windows.gui.SimpleTexture;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.model.Commands.CopyItem;
import com.torratia.windows.model.Commands.CreateFolderItem;
import com.torratia.windows.model.Commands.CreateTextFileItem;
import com.torratia.windows.model.Commands.CutItem;
import com.torratia.windows.model.Commands.DeleteItem;
import com.torratia.windows.model.Commands.ExecuteInShellItem;
import com.torratia.windows.model.Commands.FileAdditionalItem;
import com.torratia.windows.model.Commands.InstallApkItem;
import com.torratia.windows.model.Commands.OpenAsTextItem;
import com.torratia.windows.model.Commands.OpenFileDirItem;
import com.torratia.windows.model.Commands.OpenItem;
import com.torratia.windows.model.Commands.OpenWithItem;
import com.torratia.windows.model.Commands.PasteItem;
import com.torratia.windows.model.Commands.PasteShortcutItem;
import com.torratia.windows.model.Commands.PreviewItem;
import com.torratia.windows.model.Commands.PropertiesItem;
import com.torratia.windows.model.Commands.RenameItem;
import com.torratia.windows.model.Commands.SendByMailItem;
import com.torratia.windows.model.Commands.SetWallpaperItem;
import com.torratia.windows.model.Commands.TagsItem;
import com.torratia.windows.model.Commands.UnzipFileItem;
import com.torratia.windows.model.Commands.UnzipMultipleFilesItem;
import com.torratia.windows.model.Commands.ZipFilesItem;
import com.torratia.windows.model.FileWindowOperator;
import com.torratia.windows.model.NetworkWindowOperator;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.model.WindowOperator.Item;
import com.torratia.windows.model.WindowOperator.SortType;
import com.torratia.windows.model.WindowOperator.ViewType;
import com.torratia.windows.physical.DataItem;
import com.torratia.windows.physical.DataManager;
import com.torratia.windows.physical.FileItem;
import com.torratia.windows.physical.LocalFileItem;
import com.torratia.windows.physical.Shortcut;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static factories and keeps no state between calls, so each menu and its closures see
 * only the arguments passed to the factory that built it.
 */
public class Menues {
	
	/**
	 * Adds the type-specific entries for one file to items; callers pass only the first item of a
	 * selection. Directories get none of the open, preview or wallpaper entries, and only the apk
	 * check at the end also applies to them. For a shortcut, the entries act on the file it points
	 * to, not on the shortcut.
	 */
	private static void CreateFileMenues(List<Item> items, final FileItem first_item, final WMenu menu)
	{
		if (!first_item.IsDir()) {
			// Every image gets Preview, and wallpaper also needs a non-GIF image that is stored
			// locally, so a local photo.gif gets Preview only.
			if (first_item.IsImageFile()) {
				items.add(new PreviewItem(menu, first_item));
				if (!first_item.IsGif()) {
					if (first_item.GetFileLocation() == FileItem.FileLocation.File_Local) {
						items.add(new SetWallpaperItem(menu, first_item));
					}
				}
			}
			// Only shortcuts of the local-file or remote-file type are resolved; other shortcut
			// types add nothing here, and neither does a target that no longer exists.
			if (first_item.IsLink()) {
				Shortcut s = first_item.GetShortcut();
				if (s.type == Shortcut.ShortcutType.LocalFile || s.type == Shortcut.ShortcutType.RemoteFile) {
					FileItem original = s.GetLinkedFile();
					if (original.Exists()) {
						// Open with is offered for a target file stored locally, but not for a
						// target that is a directory.
						if (!original.IsDir()) {
							if (original.GetFileLocation() == FileItem.FileLocation.File_Local) {
								items.add(new OpenWithItem(menu, original));
							}
						}
						if (original.IsImageFile()) {
							items.add(new PreviewItem(menu, original));
							// Wallpaper for a shortcut's target requires the target to be stored
							// locally.
							if(original.GetFileLocation() == FileItem.FileLocation.File_Local) {
								items.add(new SetWallpaperItem(menu, original));
							}
						}
					}
				}
			} else {
				// Plain files get Open with whenever they report open support, whatever their
				// location.
				if (first_item.SupportsOpen()) {
					items.add(new OpenWithItem(menu, first_item));
				}
			}
		}
		// This check also runs for directories. A local item whose extension is apk in any letter
		// case, such as App.APK, gets Install.
		if (first_item.GetExt().equalsIgnoreCase("apk") && first_item.GetFileLocation() == FileItem.FileLocation.File_Local) {
			items.add(new InstallApkItem(menu, first_item));
		}

	}
	
	/**
	 * Builds the window-level File menu. The first selected item supplies the type-specific
	 * entries. Open, Delete and Rename appear only when every selected item supports them, and
	 * folder and text-file creation depend on owner_item. Properties and Close always appear, with
	 * Close last.
	 */
	public static WMenu CreateWindowFileMenu(GraphicView parent, WWindow wnd, FileItem owner_item, 
			List<FileItem> selected_items) {

		List<Item> items = new ArrayList<Item>();
		final WMenu menu = new WMenu(parent, null);
		
		// This guard is needed because CreateFileMenues reads get(0); with an empty selection that
		// step is skipped.
		if(selected_items.size() > 0) {
			FileItem first_item = selected_items.get(0);
			CreateFileMenues(items, first_item, menu);
		}
		
		// The flags start true and are ANDed per item, so one item without support removes the
		// entry for the whole selection. With no selection the loop does not run, all three stay
		// true, and Open, Delete and Rename are added with an empty list.
		boolean can_open = true;
		boolean can_delete = true;
		boolean can_rename = true;
		for(int i = 0; i < selected_items.size(); i++) {
			FileItem item = selected_items.get(i);
			can_open &= item.SupportsOpen();
			can_delete &= item.SupportsDelete();
			can_rename &= item.SupportsRename();
		}
		
		if(can_open) 
			items.add(new OpenItem(menu, selected_items));		
		if(can_delete) 
			items.add(new DeleteItem(menu, selected_items));
		if(can_rename) 
			items.add(new RenameItem(menu, selected_items));
		
		if(owner_item.SupportsCreateFolder()) 
			items.add(new CreateFolderItem(menu, owner_item));
		if (owner_item.SupportsCreateFile()) 
			items.add(new CreateTextFileItem(menu, owner_item));

		items.add(new PropertiesItem(menu, selected_items));
		// Close is defined inline because it acts on the window rather than on items: OnClick
		// destroys the menu and then the window itself.
		items.add(new WindowOperator.Item() {

			@Override
			public String GetName() {

				return L._Close.s();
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
				wnd.Destroy();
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
			
		});
		
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
				
		return menu;
	}
	
	/**
	 * Builds the View menu of an items window: two layout choices, a Sort by entry that opens a
	 * submenu, a names toggle, Refresh and a tags toggle. The two layout entries work like radio
	 * buttons, because GetIcon is checked against the window's current view type whenever it is
	 * asked for.
	 */
	public static WMenu CreateWindowViewMenu(GraphicView parent, final WItemsWindow wnd) {		
		List<Item> items = new ArrayList<Item>();
		final WMenu menu = new WMenu(parent, null); 
		
		items.add(new WindowOperator.Item() {
			
			@Override
			public String GetName() {
				return L._Vertical_list.s();
			}
			
			@Override
			public String GetShortName() {
				return GetName();
			}
			
			@Override
			public Texture GetIcon() {
				// Only the active layout returns the dot texture and the other returns null, so at
				// most one of the two layouts is marked.
				return wnd.GetViewType() == WindowOperator.ViewType.VerticalList ? 
						GraphicsCollection.Instance().GetTexture("TEXTURE_DOT") : null;
			}
			
			@Override
			public void OnClick() {				
				// The menu is destroyed before the view type changes, and most entries below
				// follow the same order.
				menu.Destroy();
				wnd.SetViewType(ViewType.VerticalList);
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
		});
		
		items.add(new WindowOperator.Item() {
			
			@Override
			public String GetName() {
				return L._Horizontal_icons.s();
			}
			
			@Override
			public String GetShortName() {
				return GetName();
			}
			
			@Override
			public Texture GetIcon() {				
				return wnd.GetViewType() == WindowOperator.ViewType.HorizontalIcons ? 
						GraphicsCollection.Instance().GetTexture("TEXTURE_DOT") : null;
			}
			
			@Override
			public void OnClick() {				
				menu.Destroy();
				wnd.SetViewType(ViewType.HorizontalIcons);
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
		});
		
		items.add(new WindowOperator.Item() {
			
			@Override
			public String GetName() {
				return L._Sort_by.s();
			}
			
			@Override
			public String GetShortName() {
				return GetName();
			}
			
			@Override
			public Texture GetIcon() {				
				return null;
			}
			
			// Unlike the other entries, this one keeps the View menu open; the sort submenu is
			// created with that menu as its parent_menu.
			@Override
			public void OnClick() {				
				WMenu sort_menu = Menues.CreateWindowSortMenu(parent, menu, wnd);
				// Places the submenu at the right edge of the View menu, so a menu at relative x
				// 40 with width 200 gives x 240. y defaults to the menu's top and is replaced by
				// the clicked row's absolute y when the row's on-screen item is found, which lines
				// the submenu up with Sort by.
				int x = menu.GetRelX() + menu.GetWidth();
				int y = menu.GetRelY();
				WWindowItem item = menu.GetObjectForItem(this);
				if(item != null) {
					y = item.GetAbsY();
				}
				sort_menu.MoveTo(x, y);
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
		});
		
		// A local class lets one definition serve both labels: cut selects which label is shown
		// and which flag value OnClick writes.
		class CutNamesItem implements WindowOperator.Item {
			
			private boolean cut;
			
			public CutNamesItem(boolean cut) {
				this.cut = cut;
			}
			
			@Override
			public String GetName() {
				return cut ? L._Show_cut_names.s() : L._Show_full_names.s();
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
				// RefreshData follows the flag change so the window shows its data again under the
				// new setting.
				menu.Destroy();
				wnd.GetOperator().SetCutNamesFlag(cut);				
				wnd.RefreshData();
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
		};
				
		// The entry offers the opposite of the current state. If names are cut now, the entry is
		// built with false and turns cutting off; otherwise it is built with true and turns
		// cutting on.
		if(wnd.GetOperator().GetCutNamesFlag()) {
			items.add(new CutNamesItem(false));
		} else {
			items.add(new CutNamesItem(true));			
		}
		
		items.add(new WindowOperator.Item() {
			
			@Override
			public String GetName() {
				return L._Refresh.s();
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
				wnd.RefreshData();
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
		});
				
		items.add(new WindowOperator.Item() {
			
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
			public void OnClick() {				
				menu.Destroy();
				// Toggles tag mode: the new mode is the inverse of TagsEnabled at the moment of
				// the click.
				if(wnd.TagsEnabled()) {
					wnd.SetTagsMode(false);
				} else {
					wnd.SetTagsMode(true);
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
		});
		
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Builds the sort submenu, chained under parent_menu. It has entries only when the window's
	 * operator is a FileWindowOperator; for any other operator the menu is returned without
	 * SetContent or wrap sizing being called. Each entry sets the operator's sort type and then
	 * refreshes the window.
	 */
	public static WMenu CreateWindowSortMenu(GraphicView parent, WMenu parent_menu, final WItemsWindow wnd) {
		List<Item> items = new ArrayList<Item>();
		final WMenu menu = new WMenu(parent, parent_menu); 
		
		WindowOperator oper = wnd.GetOperator();
		if(oper instanceof FileWindowOperator) {
			final FileWindowOperator f_oper = (FileWindowOperator)oper;
			
			items.add(new WindowOperator.Item() {
				
				@Override
				public String GetName() {
					return L._By_name.s();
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
					// This entry also destroys the parent View menu, while the size, type and
					// change-time entries below destroy only this submenu.
					parent_menu.Destroy();
					f_oper.SetSortType(SortType.By_Name);
					// RefreshData comes after SetSortType so the window shows its data again in
					// the new order.
					wnd.RefreshData();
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
			});
			
			items.add(new WindowOperator.Item() {
				
				@Override
				public String GetName() {
					return L._By_size.s();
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
					f_oper.SetSortType(SortType.BySize);
					wnd.RefreshData();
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
			});
			
			items.add(new WindowOperator.Item() {
				
				@Override
				public String GetName() {
					return L._By_type.s();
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
					f_oper.SetSortType(SortType.ByType);
					wnd.RefreshData();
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
			});
			
			items.add(new WindowOperator.Item() {
				
				@Override
				public String GetName() {
					return L._By_change_time.s();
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
					f_oper.SetSortType(SortType.ByChangeTime);
					wnd.RefreshData();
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
			});
						
			menu.SetContent(items);
			menu.SetSizeMode(SizeMode.Wrap);
		}
		
		return menu;
	}
	
	/**
	 * Builds the Edit menu for an items window. Cut needs every selected item to support delete,
	 * and Copy is always added. The paste entries depend on the folder item the window shows,
	 * while Select all and Invert selection act on the window.
	 */
	public static WMenu CreateWindowEditMenu(GraphicView parent, final WItemsWindow wnd, List<FileItem> selected_items) {		
		List<Item> items = new ArrayList<Item>();
		final WMenu menu = new WMenu(parent, null);
		// The window's data item is cast to FileItem, so this menu assumes a window that shows a
		// file item; that item is the paste target.
		final FileItem item = (FileItem)wnd.GetDataItem();
		
		// The flag starts true, so an empty selection still offers Cut with an empty list, and one
		// item without delete support removes the entry.
		boolean can_delete = true;
		for(int i = 0; i < selected_items.size(); i++) {
			FileItem f_item = selected_items.get(i);
			can_delete &= f_item.SupportsDelete();
		}
		
		if(can_delete) {
			items.add(new CutItem(menu, selected_items));
		}
		
		items.add(new CopyItem(menu, selected_items));
		
		// Paste and Paste shortcut are always added together, and both target the window's own
		// item.
		if(item.SupportsPaste()) {
			items.add(new PasteItem(menu, item));
			items.add(new PasteShortcutItem(menu, item));
		}
		
		items.add(new WindowOperator.Item() {
			
			@Override
			public String GetName() {
				return L._Select_All.s();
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
				wnd.SelectAll();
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
		});
		
		items.add(new WindowOperator.Item() {
			
			@Override
			public String GetName() {
				return L._Invert_Selection.s();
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
				wnd.InvertSelection();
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
		});
		
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Builds the context menu for the selected files. selected_items must not be empty, because
	 * its first element is read directly. That first element alone decides the type-specific
	 * entries, the zip destination and the default archive name. The remaining entries are gated
	 * by flags computed over the whole selection.
	 */
	public static WMenu CreateFileContextMenu(GraphicView parent, List<FileItem> selected_items, 
			FileItem parent_item) {
		List<Item> items = new ArrayList<Item>();
		final WMenu menu = new WMenu(parent, null);
		
		FileItem first_item = selected_items.get(0);
		CreateFileMenues(items, first_item, menu);
		
		boolean can_open = true;
		boolean can_delete = true;
		boolean can_rename = true;
		boolean can_tag = true;
		// has_dir becomes true if any item is a directory, and is_dir stays true only if all of
		// them are. For a folder plus a file, has_dir is true and is_dir is false, so neither Open
		// nor the additional-files entry is added.
		boolean has_dir = false;
		boolean is_dir = true;
		
		for(int i = 0; i < selected_items.size(); i++) {
			FileItem item = selected_items.get(i);
			can_open &= item.SupportsOpen();
			can_delete &= item.SupportsDelete();
			can_rename &= item.SupportsRename();
			can_tag &= item.SupportsTags();
			has_dir |= item.IsDir();
			is_dir &= item.IsDir();
		}
		
		// Open is added only when every selected item is a directory; a single file gets its open
		// entries from CreateFileMenues instead.
		if(can_open && is_dir) 
			items.add(new OpenItem(menu, selected_items));
		// When the parent item is a tag-list location, an OpenFileDirItem is added for the
		// selection, provided all items support open.
		if(can_open && parent_item.GetFileLocation() == FileItem.FileLocation.File_TagList) {
			items.add(new OpenFileDirItem(menu, selected_items));
		}
		
		items.add(new CopyItem(menu, selected_items));
		
		// Cut and Delete both depend on the same delete check.
		if(can_delete)
			items.add(new CutItem(menu, selected_items));
		
		if(can_delete)
			items.add(new DeleteItem(menu, selected_items));
		
		if(can_rename) 
			items.add(new RenameItem(menu, selected_items));
		
		// FileAdditionalItem is offered only when nothing in the selection is a directory.
		if(can_open && !has_dir) {
			items.add(new FileAdditionalItem(menu, selected_items));
		}
				
		// Archive entries are limited to selections where every item is local; one item stored
		// elsewhere hides all of them.
		boolean all_local = true;
		for(int i = 0; i < selected_items.size(); i++) {
			if(selected_items.get(i).GetFileLocation() != FileItem.FileLocation.File_Local) {
				all_local = false;				
			}
		}
		
		if(all_local) {
			// The cast relies on every File_Local item being a LocalFileItem, whose java.io.File
			// supplies the archive destination.
			LocalFileItem l_first_item = (LocalFileItem)first_item;
			
			// Zip is offered for everything except a lone zip file. Selecting docs/a.txt and
			// docs/b.txt gives dst_dir docs and two entries, one with a null name and one named a
			// after the first item's name without its extension. Two zip files selected together
			// still get both zip entries as well as the unzip-multiple entries below.
			if(!(selected_items.size() == 1
					&& first_item.GetExt().equalsIgnoreCase("zip"))) {
				File dst_dir = l_first_item.GetFile().getParentFile();
				items.add(new ZipFilesItem(menu, selected_items, null, dst_dir));
				items.add(new ZipFilesItem(menu, selected_items, l_first_item.GetNameWOExt(), dst_dir));
			}
			
			if(selected_items.size() == 1
					&& first_item.GetExt().equalsIgnoreCase("zip")) {
				// A single zip file gets two UnzipFileItem entries that differ only in their
				// boolean argument.
				items.add(new UnzipFileItem(menu, l_first_item, true));
				items.add(new UnzipFileItem(menu, l_first_item, false));
			} else if(selected_items.size() > 1){
				// The scan stops at the first extension other than zip, so unzip-multiple appears
				// only when every selected file ends in zip, in any letter case.
				boolean all_zipped = true;
				for(int i = 0; i < selected_items.size(); i++) {
					if(!selected_items.get(i).GetExt().equalsIgnoreCase("zip")) {
						all_zipped = false;
						break;
					}
				}
				if(all_zipped) {
					items.add(new UnzipMultipleFilesItem(menu, selected_items, true));
					items.add(new UnzipMultipleFilesItem(menu, selected_items, false));
				}
			}
		}
		
		// Tags requires SupportsTags on every item, and Properties is always the last entry.
		if(can_tag) {
			items.add(new TagsItem(menu, selected_items));
		}
		items.add(new PropertiesItem(menu, selected_items));
		
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Builds the context menu for empty space in a window, acting on owner_item. wnd may be null,
	 * in which case the Up entry is left out. owner_item is wrapped in a one-element list because
	 * PropertiesItem takes a list.
	 */
	public static WMenu CreateNoFileContextMenu(GraphicView parent, final WItemsWindow wnd, FileItem owner_item) {
		List<Item> items = new ArrayList<Item>();
		final WMenu menu = new WMenu(parent, null);
		List<FileItem> selected_items = new ArrayList<FileItem>();
		selected_items.add(owner_item);
		
		if(wnd != null) {
			items.add(new WindowOperator.Item() {

				@Override
				public String GetName() {
					return L._Up.s();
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
					// Moving up a level is left to the window's operator once the menu is gone.
					wnd.GetOperator().OnUpButtonPressed();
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
			});
		}
		
		if(owner_item.SupportsPaste()) {
			items.add(new PasteItem(menu, owner_item));
			items.add(new PasteShortcutItem(menu, owner_item));
		}
				
		if(owner_item.SupportsCreateFolder()) 
			items.add(new CreateFolderItem(menu, owner_item));
		if(owner_item.SupportsCreateFile()) 
			items.add(new CreateTextFileItem(menu, owner_item));
		
		items.add(new PropertiesItem(menu, selected_items));
		
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Builds the submenu that lists the apps able to open item, chained under context_menu and
	 * aligned to the left. The candidates come from DataManager.GetResolveInfo, and each one
	 * becomes an entry whose click opens the file with that app's package.
	 */
	public static WMenu CreateOpenFileWithMenu(GraphicView parent, final WMenu context_menu, final FileItem item) {
		WMenu apps_menu = new WMenu(parent, context_menu);
		List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		
		List<ResolveInfo> info = DataManager.Instance().GetResolveInfo(item);
		for(int i = 0; i < info.size(); i++) {
			ResolveInfo ri = info.get(i);
			final String app_package = ri.activityInfo.packageName;
			
			// The label is looked up through the package manager only when applicationInfo is
			// present; otherwise the name starts out empty.
			String app_name = (String)(ri.activityInfo.applicationInfo != null ?
					Application.Instance().getPackageManager().getApplicationLabel(ri.activityInfo.applicationInfo): "");
			
			
			// An empty label falls back to the package name, so every entry has visible text.
			if(app_name.equals("")) {
				app_name = app_package;
			}
			
			// The name is copied into a final local so the anonymous item below can capture it,
			// because app_name is reassigned above.
			final String application_name = app_name;
			
			items.add(new WindowOperator.Item() {
				
				@Override
				public String GetName() {
					return application_name;
				}
				
				@Override
				public String GetShortName() {					
					return GetName();
				}
				
				@Override
				public Texture GetIcon() {
					// A new bitmap and SimpleTexture are built on each GetIcon call,
					// PROGRAM_LIST_ICON_SIZE wide and high.
					Bitmap icon = C.GetAppIcon(app_package, C.PROGRAM_LIST_ICON_SIZE, C.PROGRAM_LIST_ICON_SIZE);
					return new SimpleTexture(GLControl.Instance().GetGLContext(), icon);
				}
				
				@Override
				public void OnClick() {					
					
					// Opens the file with the chosen package; unlike most entries, this one
					// destroys no menu before acting.
					DataManager.Instance().OpenFile(item, app_package);
				}
				
				@Override
				public Options GetOptions() {
					// Options are built on each call rather than taken from the shared
					// context_menu_opts, giving icon-then-text rows with padding of 10 on each
					// axis.
					Options opts = new Options();
					opts.icon_size = C.PROGRAM_LIST_ICON_SIZE;
					opts.padding_horiz = 10;
					opts.padding_vert = 10;
					opts.text_color = C.CLR_FILES_TEXT;
					opts.placement = ItemsPlacement.Horizontal_Icon_Text;
					
					return opts;
				}

				@Override
				public boolean Enabled() {
					return true;
				}

				@Override
				public DataItem GetItem() {
					return null;
				}
			});
		}
		
		apps_menu.SetSizeMode(SizeMode.Wrap);
		apps_menu.SetContent(items);
		apps_menu.SetFlags(WLayout.FLAG_ALIGN_TO_LEFT);
		
		return apps_menu;
	}
	
	/**
	 * Builds the context menu for one host row of the network window. The row's item is cast to
	 * NetworkWindowItem, so w_item must come from that window. Open host goes through the
	 * operator, which is cast to NetworkWindowOperator, and Delete host removes the item from the
	 * window.
	 */
	public static WMenu CreateNetworkWindowContextMenu(GraphicView parent, final WNetworkWindow wnd, WWindowItem w_item) {
		final NetworkWindowOperator.NetworkWindowItem selected_item = (NetworkWindowOperator.NetworkWindowItem)w_item.GetItem();
		
		List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		final WMenu menu = new WMenu(parent, null);
		
		items.add(new WindowOperator.Item() {
			
			@Override
			public String GetName() {
				return L._Open_host.s();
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
				((NetworkWindowOperator)wnd.GetOperator()).OpenItem(selected_item);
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
		});
		
		items.add(new WindowOperator.Item() {
			
			@Override
			public String GetName() {
				return L._Delete_host.s();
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
				wnd.RemoveItem(selected_item);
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
		});
		
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Builds the view menu of the services window: one entry per content type, with the dot on the
	 * current one, plus Refresh.
	 */
	public static WMenu CreateTaskWindowViewMenu(GraphicView parent, final WServicesWindow wnd) {
		List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		final WMenu menu = new WMenu(parent, null);
		
		items.add(new WindowOperator.Item()
		{
			@Override
			public String GetName()
			{
				return L._Applications.s();
			}

			@Override
			public String GetShortName()
			{
				return GetName();
			}

			@Override
			public Texture GetIcon()
			{
				return wnd.GetContentType() == ContentType.Applications ? GraphicsCollection.Instance().GetTexture("TEXTURE_DOT") : null;
			}

			@Override
			public void OnClick()
			{
				menu.Destroy();
				wnd.SetContentType(ContentType.Applications);				
			}

			@Override
			public Options GetOptions()
			{
				return C.context_menu_opts;
			}

			@Override
			public boolean Enabled()
			{
				return true;
			}

			@Override
			public DataItem GetItem()
			{
				return null;
			}
			
		});
		
		items.add(new WindowOperator.Item()
		{
			@Override
			public String GetName()
			{
				return L._Services.s();
			}

			@Override
			public String GetShortName()
			{
				return GetName();
			}

			@Override
			public Texture GetIcon()
			{
				return wnd.GetContentType() == ContentType.Services ? GraphicsCollection.Instance().GetTexture("TEXTURE_DOT") : null;
			}

			@Override
			public void OnClick()
			{
				menu.Destroy();
				wnd.SetContentType(ContentType.Services);				
			}

			@Override
			public Options GetOptions()
			{
				return C.context_menu_opts;
			}

			@Override
			public boolean Enabled()
			{
				return true;
			}

			@Override
			public DataItem GetItem()
			{
				return null;
			}
			
		});
		
		items.add(new WindowOperator.Item()
		{
			@Override
			public String GetName()
			{
				return L._Refresh.s();
			}

			@Override
			public String GetShortName()
			{
				return GetName();
			}

			@Override
			public Texture GetIcon()
			{
				return null;
			}

			@Override
			public void OnClick()
			{
				menu.Destroy();
				// Refresh works by passing the current content type back to SetContentType.
				wnd.SetContentType(wnd.GetContentType());				
			}

			@Override
			public Options GetOptions()
			{
				return C.context_menu_opts;
			}

			@Override
			public boolean Enabled()
			{
				return true;
			}

			@Override
			public DataItem GetItem()
			{
				return null;
			}
			
		});
		
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Builds the context menu for one entry of the services window. Only application entries get
	 * Stop; for services the menu is returned with an empty list.
	 */
	public static WMenu CreateAppContextMenu(GraphicView parent, final WServicesWindow wnd, final ServiceInfo info) {
		List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		final WMenu menu = new WMenu(parent, null);
		
		if(info.type == ContentType.Applications) {
			items.add(new WindowOperator.Item()
			{
				@Override
				public String GetName()
				{
					return L._Stop.s();
				}
	
				@Override
				public String GetShortName()
				{
					return GetName();
				}
	
				@Override
				public Texture GetIcon()
				{
					return null;
				}
	
				@Override
				public void OnClick()
				{
					menu.Destroy();
					// Stop calls the entry's canceller first and then refreshes the window, so the
					// listing is read again after the stop.
					info.canceller.OnServiceCancel();	
					wnd.RefreshData();
				}
	
				@Override
				public Options GetOptions()
				{
					return C.context_menu_opts;
				}
	
				@Override
				public boolean Enabled()
				{
					return true;
				}
	
				@Override
				public DataItem GetItem()
				{
					return null;
				}
				
			});
		}
		
		
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);		
				
		return menu;
	}
	
	/**
	 * Builds the tags submenu for a selection: one entry for each tag that GetForPaths returns for
	 * the selected paths, then a New tag entry. Clicking a tag opens an edit submenu for that tag,
	 * and New tag opens the list of all known tags. Both submenus are chained under this one,
	 * which stays open, and are lined up with the clicked row.
	 */
	public static WMenu CreateItemsTagsMenu(GraphicView parent, WMenu parent_menu, List<FileItem> selected_items) {
		List<Item> items = new ArrayList<Item>();
		final WMenu menu = new WMenu(parent, parent_menu);
		
		final TagsDbHelper h = new TagsDbHelper();
		
		// The paths are collected once and captured by the entries, so both submenus work on the
		// selection as it was when this menu was built.
		List<String> paths = new ArrayList<String>();
		for(int i = 0; i < selected_items.size(); i++) {
			FileItem d_item = selected_items.get(i);
			paths.add(d_item.GetPath());			
		}
		List<String> tags = h.GetForPaths(paths);
		
		for(int i = 0; i < tags.size(); i++) {
			// The class is declared inside the loop but instantiated once per tag, and m_Tag holds
			// each entry's own tag.
			class TagItem implements Item {
				
				private String m_Tag;
				
				public TagItem(String tag) {
					m_Tag = tag;
				}
				
				@Override
				public String GetName() {
					return m_Tag;
				}
				
				@Override
				public String GetShortName() {					
					return m_Tag;
				}
				
				@Override
				public Texture GetIcon() {				
					return null;
				}
				
				@Override
				public void OnClick() {
					// The clicked row's absolute y is passed to C.AlignSubmenu to place the edit
					// submenu beside that tag.
					WWindowItem w_item = menu.GetObjectForItem(this);
					int abs_y = w_item.GetAbsY(); 
					WMenu tag_edit_menu = Menues.CreateTagEditMenu(parent, menu, paths, m_Tag);
					C.AlignSubmenu(menu, tag_edit_menu, abs_y);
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
			};
			
			items.add(new TagItem(tags.get(i)));
		}
		
		class NewTagItem implements Item {
			
			@Override
			public String GetName() {
				return L._NewTag.s();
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
				// The same alignment is used for the full tag list, which is built for the
				// captured paths.
				WWindowItem w_item = menu.GetObjectForItem(this);
				int abs_y = w_item.GetAbsY();
				WMenu tags = Menues.CreateTagsMenu(parent, menu, paths);
				C.AlignSubmenu(menu, tags, abs_y);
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
		};
		
		items.add(new NewTagItem());
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Builds the submenu of all tags from GetTagsList; each entry adds its tag to every path. A
	 * final entry asks for a new tag name and adds that name to every path.
	 */
	public static WMenu CreateTagsMenu(GraphicView parent, WMenu parent_menu, List<String> paths) {
		List<Item> items = new ArrayList<Item>();
		final WMenu menu = new WMenu(parent, parent_menu);
		
		final TagsDbHelper h = new TagsDbHelper();
		
		List<String> tags = h.GetTagsList();
		
		for(int i = 0; i < tags.size(); i++) {
			class TagItem implements Item {
				
				private String m_Tag;
				
				public TagItem(String tag) {
					m_Tag = tag;
				}
				
				@Override
				public String GetName() {
					return m_Tag;
				}
				
				@Override
				public String GetShortName() {					
					return m_Tag;
				}
				
				@Override
				public Texture GetIcon() {				
					return null;
				}
				
				@Override
				public void OnClick() {
					menu.Destroy();
					// One AddTag call is made per path, so an empty paths list writes nothing.
					for(int i = 0; i < paths.size(); i++) {
						h.AddTag(paths.get(i), m_Tag);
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
			};
			
			items.add(new TagItem(tags.get(i)));
		}
		
		class NewTagItem implements Item {			
	
			@Override
			public String GetName() {
				return L._NewName.s();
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
				// The entered tag name is applied to every path once the edit dialog completes
				EditableValue value = new EditableValue("") {
					
					@Override
					public void OnEditCompleted(String value) {
						for(int i = 0; i < paths.size(); i++) {
							h.AddTag(paths.get(i), value);
						}						
					}
				};
				
				// The value, with empty initial text, is registered with GLControl before the edit
				// dialog titled with the new-tag text is opened.
				GLControl.Instance().AddObservableValue(value);
				Application.Instance().OpenEditDialog(L._NewTag.s());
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
		};
		
		items.add(new NewTagItem());
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Builds the submenu for one tag of a selection; its only entry removes tag from every path in
	 * paths.
	 */
	public static WMenu CreateTagEditMenu(GraphicView parent, WMenu parent_menu, final List<String> paths, final String tag) {
		List<Item> items = new ArrayList<Item>();
		final WMenu menu = new WMenu(parent, parent_menu);
		
		final TagsDbHelper h = new TagsDbHelper();
		
		class DeleteTagItem implements Item {
			
			@Override
			public String GetName() {
				return L._DeleteTag.s();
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
				// DeleteTag is called once per path, so with several files selected the tag is
				// removed from each of them.
				for(int i = 0; i < paths.size(); i++) {
					h.DeleteTag(paths.get(i), tag);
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
		};
		
		items.add(new DeleteTagItem());
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Builds the submenu of additional file actions; each command receives both this submenu and
	 * the parent context menu, along with the files.
	 */
	public static WMenu CreateFileAdditionalMenu(GraphicView parent, WMenu parent_menu, List<FileItem> file_items) {
		List<Item> items = new ArrayList<Item>();
		final WMenu menu = new WMenu(parent, parent_menu);
		
		items.add(new OpenAsTextItem(menu, parent_menu, file_items));
		items.add(new ExecuteInShellItem(menu, parent_menu, file_items));
		items.add(new SendByMailItem(menu, parent_menu, file_items));
		
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
}
