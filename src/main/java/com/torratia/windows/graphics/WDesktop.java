/*
 * Runs the graphical desktop: the start panel with its start button, hide-all button, window tab
 * strip and overflow button, the icon view of the desktop directory, the wallpaper, the
 * drag-and-drop state and the list of known hosts. The constructor only sizes the view. Init
 * builds the child views, sets m_Initialized, lays them out through Resize/OnSizeChanged and then
 * calls RestoreDesktop. RestoreDesktop reads the hosts from preferences and the icon positions,
 * desktop parameters and open windows from the saved DesktopInfo; SaveDesktop writes the same data
 * back. While a drag started by StartDragOperation is in progress, Draw paints a drag icon at the
 * pointer until CompleteDragOperation or ResetDragOperation clears the state, and OnTick rechecks
 * tab overflow about once a second.
 */
package com.torratia.windows.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.Color;
import com.torratia.windows.DesktopInfo;
import com.torratia.windows.GLControl;
import com.torratia.windows.L;
import com.torratia.windows.MainActivity;
import com.torratia.windows.Preferences;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.gui.Rectangle;
import com.torratia.windows.gui.SimpleTexture;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.gui.TouchEvent;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WTextLabel;
import com.torratia.windows.menues.Menues;
import com.torratia.windows.menues.StartMenues;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.DataItem;
import com.torratia.windows.physical.DataManager;
import com.torratia.windows.physical.FileItem;
import com.torratia.windows.physical.LocalFileItem;
import com.torratia.windows.physical.ProgramItem;
import com.torratia.windows.physical.Shortcut;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class WDesktop extends GraphicView
{
	/**
	 * Set true at the end of Init and false in OnDestroy; gates the layout in OnSizeChanged and
	 * ReloadDesktopIcons, and together with the SD card state decides Ready().
	 */
	private boolean m_Initialized = false;	
	/**
	 * Time of the last overflow check; OnTick runs UpdateMoreBtn only when more than 1000 ms have
	 * passed since this value.
	 */
	private long m_LastCheckTime = 0;
	/**
	 * Window that receives pointer-move coordinates from TouchEvent until the next up event clears
	 * it.
	 */
	private WWindow m_ActiveWindow;
		
	public static final int START_PANEL_HEIGHT = 48;
	
	private WLayout start_panel;
	private WLayout start_plate;
	private WGraphicButton start;
	private WTextLabel start_text;
	WGraphicButton hide_all;
	private WLayout windows_panel;
	private WGraphicButton more;
	/**
	 * 48x48 textured square drawn at the last pointer position while a drag is in progress.
	 */
	private Rectangle m_DragIcon;
	/**
	 * Wallpaper built by RefreshWallpaper and drawn centred by OnDraw; null means no wallpaper is
	 * drawn.
	 */
	private Rectangle m_WallpaperRect;
	
	/**
	 * Replaced by the instance loaded in RestoreDesktop and stored again by SaveDesktop, so
	 * holders of an older reference stop seeing changes after a restore.
	 */
	private DesktopParams m_DesktopParams = new DesktopParams();

	private WFreeIconsView icons_view;
	
	/**
	 * Indexed the same way as the host entries in preferences; AddKnownHost keeps IP addresses
	 * unique.
	 */
	private List<KnownHost> m_Hosts = new ArrayList<KnownHost>();
	
	private DragDropState m_DragDropState = new DragDropState();

	/**
	 * Returns the tab strip height, which OnSizeChanged sets to the start menu height preference;
	 * needs Init to have run first.
	 */
	public int GetPanelHeight(){
		return windows_panel.GetHeight();
	}
	
	public void SetActiveWindow(WWindow wnd)
	{
		m_ActiveWindow = wnd;
	}
	
	/**
	 * With no parent, this view is the root; the desktop directory is its data item. Resize runs
	 * before Init, so OnSizeChanged skips the layout here and Init later lays the children out.
	 */
	public WDesktop(int w, int h)
	{
		super(null);
		
		SetChildInRectMode(false);
		SetDataItem(new LocalFileItem(C.GetDesktopDir()));
				
		Resize(w,h);
	}
	
	public boolean Ready()
	{
		return m_Initialized && C.SDCardMounted();
	}

	/**
	 * Records the source view and the dragged views and clears any earlier target; from now on
	 * Draw paints the drag icon until the operation is completed or reset.
	 */
	public void StartDragOperation(GraphicView drag_from, List<GraphicView> dragged_elements)
	{
		m_DragDropState.in_process = true;
		m_DragDropState.drag_from = drag_from;
		m_DragDropState.dragged = dragged_elements;
		m_DragDropState.drop_to = null;
	}
	
	public boolean DragInProcess()
	{
		return m_DragDropState.in_process;
	}
	
	public void ResetDragOperation()
	{
		m_DragDropState.drag_from = null;
		m_DragDropState.dragged = null;
		m_DragDropState.drop_to = null;
		m_DragDropState.in_process = false;
	}
	
	/**
	 * Collects the data items of the dragged views, skipping views without one, and passes the
	 * source folder, the drop target and that list to DataManager. For example, three dragged
	 * icons where one has no data item send two files. The state is cleared whether or not a drag
	 * was started.
	 */
	public void CompleteDragOperation(GraphicView drop_to)
	{
		m_DragDropState.drop_to = drop_to;
		
		if (m_DragDropState.in_process && m_DragDropState.drag_from != null && m_DragDropState.dragged != null)
		{
			// Both the drag source and the drop target are expected to carry FileItem data items,
			// as the desktop and icon views do.
			FileItem src_item = (FileItem)m_DragDropState.drag_from.GetDataItem();
			FileItem dst_item = (FileItem)m_DragDropState.drop_to.GetDataItem();
			
			{
				List<FileItem> items = new ArrayList<FileItem>();
				
				for (int i = 0; i < m_DragDropState.dragged.size(); i++)
				{
					FileItem item = (FileItem)m_DragDropState.dragged.get(i).GetDataItem();
					
					if (item == null)
					{
						continue;
					}
					
					items.add(item);
				}
				
				DataManager.Instance().ExecuteDragDropOperation(src_item, dst_item, items);				
			}
		}
		
		// Same reset as ResetDragOperation, so DragInProcess turns false and Draw stops painting
		// the drag icon.
		m_DragDropState.drag_from = null;
		m_DragDropState.dragged = null;
		m_DragDropState.drop_to = null;
		m_DragDropState.in_process = false;
	}
	
	public DesktopParams GetDesktopParams()
	{
		return m_DesktopParams;
	}
	
	/**
	 * Rebuilds the wallpaper texture from wallpaper_path. A missing file leaves the current
	 * wallpaper unchanged. An unreadable header shows an error. An image smaller than the desktop
	 * in both dimensions is loaded at its own size, or at the desktop size when stretched. A
	 * larger image is scaled down by its larger ratio so it fits inside the desktop. A null path
	 * removes the wallpaper.
	 */
	public void RefreshWallpaper()
	{
		if (m_DesktopParams.wallpaper_path != null)
		{
			LocalFileItem wallpaper_file = new LocalFileItem(new File(m_DesktopParams.wallpaper_path));
			
			if (!wallpaper_file.Exists())
			{	
				return;
			}
			
			// Reads only the image header, so the size is known before any pixels are decoded.
			BitmapFactory.Options opts = DataManager.Instance().LoadImageSizeOnly(wallpaper_file);
			
			int real_width = opts.outWidth;
			int real_height = opts.outHeight;
			
			// BitmapFactory reports -1 for the width and height when it cannot decode the image.
			if (real_width == -1 || real_height == -1)
			{
				C.ShowMessage(L._Alert.s(), L._Err10.s());
				return;
			}
			
			int desktop_width = GetWidth();
			int desktop_height = GetHeight();
			
			// Both sides must be smaller; an image that is narrower but taller than the desktop
			// goes to the scaling branch.
			if (real_width < desktop_width && real_height < desktop_height)
			{
				int w = real_width;
				int h = real_height;
				
				if (m_DesktopParams.wallpaper_stretched)
				{
					w = desktop_width;
					h = desktop_height;
				}
				
				// LoadFileIcon gets the target width, and its result passes through C.AlignBy2
				// before becoming a texture.
				Bitmap image = C.AlignBy2(DataManager.Instance().LoadFileIcon(wallpaper_file, w));
				
				if (image != null)
				{
					// The old wallpaper's texture goes with it.
					if (m_WallpaperRect != null)
						m_WallpaperRect.DestroyTexture(GLControl.Instance().GetGLContext());
					m_WallpaperRect = new Rectangle(new SimpleTexture(GLControl.Instance().GetGLContext(), image));
					m_WallpaperRect.UpdateSizes(w, h);
				}
				else
				{
					C.ShowMessage(L._Alert.s(), L._Err10.s());
					// Clearing the path keeps later refreshes and saves from retrying an image
					// that failed to load.
					m_DesktopParams.wallpaper_path = null;
				}
			}
			else
			{
				// Ratios of image size to desktop size; dividing by the larger one fits both sides
				// inside the desktop.
				float width_coeff = (float)real_width / (float)desktop_width;
				float height_coeff = (float)real_height / (float)desktop_height;
				
				float max_coeff;
				
				if (width_coeff > height_coeff)
				{
					max_coeff = width_coeff;
				}
				else
				{
					max_coeff = height_coeff;
				}
				
				// Example: a 1920x1080 image on an 800x480 desktop gives ratios 2.4 and 2.25, so
				// it is scaled by 2.4 to 800x450 and the float results are truncated.
				int scaled_width = (int)((float)real_width / max_coeff);
				int scaled_height = (int)((float)real_height / max_coeff);
				
				Bitmap image = C.AlignBy2(DataManager.Instance().LoadFileIcon(wallpaper_file, scaled_width));
				
				if (image != null)
				{
					// The old wallpaper's texture goes with it.
					if (m_WallpaperRect != null)
						m_WallpaperRect.DestroyTexture(GLControl.Instance().GetGLContext());
					m_WallpaperRect = new Rectangle(new SimpleTexture(GLControl.Instance().GetGLContext(), image));
					
					// Stretching sizes the rectangle to the whole desktop, so the image's aspect
					// ratio may change; otherwise the fitted size is kept and OnDraw centres it.
					if (m_DesktopParams.wallpaper_stretched)
					{
						m_WallpaperRect.UpdateSizes(desktop_width, desktop_height);
					}
					else
					{						 
						m_WallpaperRect.UpdateSizes(scaled_width, scaled_height);
					}
				}
				else
				{
					C.ShowMessage(L._Alert.s(), L._Err10.s());
					m_DesktopParams.wallpaper_path = null;
				}
			}
		}
		else
		{
			// With no path, the texture is freed and the rectangle dropped, so OnDraw draws no
			// wallpaper.
			if (m_WallpaperRect != null)
				m_WallpaperRect.DestroyTexture(GLControl.Instance().GetGLContext());
			m_WallpaperRect = null;
		}
	}
	
	/**
	 * Reloads the whole desktop state. Hosts come first, then the icons, with saved positions. The
	 * desktop parameters are replaced before RefreshWallpaper so the saved wallpaper path is used.
	 * Last, every window is closed and each saved window is reopened.
	 */
	private void RestoreDesktop()
	{
		Preferences prefs = Application.Instance().GetPreferences();
 		
		m_Hosts.clear();		
		int hosts_count = prefs.GetKnownHostsCountPref();
				
		for (int i = 0; i < hosts_count; i++)
		{
			String ip = prefs.GetKnownHostIpPref(i);
			String login = prefs.GetKnownHostLoginPref(i);
			String pass = prefs.GetKnownHostPassPref(i);
			
			m_Hosts.add(new KnownHost(ip,login,pass));
		}
		
		
		// Removing every icon first makes ReloadDesktopIcons re-create all of them, so each one
		// takes its saved position instead of keeping its current place.
		icons_view.DestroyAllChildren();
		
		DesktopInfo info = Application.Instance().LoadDesktopInfo();
		
		if (info != null)
		{
			List<DesktopInfo.DesktopFileItem> file_properties = info.GetFilesInfo();
			ReloadDesktopIcons(file_properties);
			m_DesktopParams = info.GetDesktopParams();
			
			RefreshWallpaper();
		}
		else
		{
			// Without saved info the property list is empty, so every icon is placed by
			// MoveChildToFreePlace.
			List<DesktopInfo.DesktopFileItem> file_properties = new ArrayList<DesktopInfo.DesktopFileItem>();			
			ReloadDesktopIcons(file_properties);
		}
		
		List<DesktopInfo.DesktopWindowItem> windows = new ArrayList<DesktopInfo.DesktopWindowItem>();
		
		if (info != null)
		{
			windows = info.GetWindowsInfo();
		}
		
		// Closing the open windows first keeps the restore from duplicating windows that are
		// already open.
		WindowsManager.Instance().CloseAllWindows();
		
		for (int i = 0; i < windows.size(); i++)
		{
			final DesktopInfo.DesktopWindowItem w_item = windows.get(i);
			FileItem item = FileItem.CreateFromPath(w_item.path);
					
			// Windows are created through a callback; position and size are applied only when a
			// window actually arrives.
			WindowsManager.Instance().CreateFileWindow(item, new WindowsManager.WindowCreatedListener()
			{				
				@Override
				public void OnWindowCreated(WWindow wnd)
				{
					if (wnd != null)
					{
						wnd.MoveTo(w_item.x, w_item.y);
						
						int desktop_w = GetWidth();
						int desktop_h = GetHeight();
						
						// Clamps the saved size so the window ends at the desktop edge. Example:
						// desktop width 800, saved x 600 and width 400 give max_w 200, so the
						// width becomes 200.
						int max_w = desktop_w - w_item.x;
						int max_h = desktop_h - w_item.y;
						
						int w = (w_item.width < max_w ? w_item.width : max_w);
						int h = (w_item.height < max_h ? w_item.height : max_h);
						
						wnd.Resize(w, h);
					}
				}
			});
		}
	}
	
	public int GetKnownHostsCount()
	{
		return m_Hosts.size();
	}
	
	public KnownHost GetKnownHost(int index)
	{
		return m_Hosts.get(index);
	}
	
	/**
	 * IP addresses are compared exactly; when the IP is already present, the call returns and the
	 * stored login and password stay unchanged.
	 */
	public void AddKnownHost(KnownHost host)
	{
		for (int i = 0; i < m_Hosts.size(); i++)
		{
			if (m_Hosts.get(i).m_Ip.equals(host.m_Ip))
			{
				return;
			}
		}
		
		m_Hosts.add(host);
	}
	
	/**
	 * Later hosts shift down one index; SaveDesktop rewrites the count and every entry from index
	 * 0, so the stored order follows.
	 */
	public void DeleteKnownHost(int index)
	{
		m_Hosts.remove(index);
	}
	
	/**
	 * Does nothing before Init. Otherwise it stores the desktop parameters, open item windows
	 * whose data is a local or remote file, image windows when the remember_images value is 0, and
	 * every icon's path and relative position in one DesktopInfo. It then writes the hosts to
	 * preferences.
	 */
	public void SaveDesktop()
	{
		if (icons_view == null)
		{
			return;
		}
		
		DesktopInfo info = new DesktopInfo();
		info.SetDesktopParams(m_DesktopParams);
		
		// windows data
		List<WWindow> all_windows = WindowsManager.Instance().GetAllWindows();
		
		for (int i = 0; i < all_windows.size(); i++)
		{
			WWindow wnd = all_windows.get(i);
			
			if (wnd instanceof WItemsWindow)
			{
				WItemsWindow items_wnd = (WItemsWindow)wnd;
				// Only windows whose operator holds a file data item are recorded; other data
				// types are not restored later.
				DataItem d_item = items_wnd.GetOperator().GetDataItem();
				
				if (d_item.GetType() == DataItem.DataType.File)
				{
					FileItem f_item = (FileItem)d_item;
					
					if (f_item.GetFileLocation() == FileItem.FileLocation.File_Local ||
						f_item.GetFileLocation() == FileItem.FileLocation.File_Remote)
					{
						DesktopInfo.DesktopWindowItem dwi = new DesktopInfo.DesktopWindowItem(f_item.GetPath(), wnd.GetWidth(), wnd.GetHeight(), wnd.GetRelX(), wnd.GetRelY());
						info.AddWindow(dwi);
					}
				}
			}
			else if (wnd instanceof WImageWindow)
			{
				if (Application.Instance().GetGuiPrefs().remember_images.value == 0)
				{
					WImageWindow image_wnd = (WImageWindow)wnd;

					FileItem f_item = image_wnd.GetCurFile();

					if (f_item.GetFileLocation() == FileItem.FileLocation.File_Local ||
						f_item.GetFileLocation() == FileItem.FileLocation.File_Remote)
					{
						DesktopInfo.DesktopWindowItem dwi = new DesktopInfo.DesktopWindowItem(f_item.GetPath(), wnd.GetWidth(), wnd.GetHeight(), wnd.GetRelX(), wnd.GetRelY());
						info.AddWindow(dwi);
					}
				}
			}
		}

		// desktop element data
		
		int icons_count = 0;
		
		if (icons_view != null)
		{
			icons_count = icons_view.GetChildrenCount();
		}
		
		for (int i = 0; i < icons_count; i++)
		{
			// Every child of the icon view is expected to be a WWindowItem holding a FileItem, as
			// ReloadDesktopIcons creates them.
			WWindowItem icon = (WWindowItem)icons_view.GetChild(i);
			
			FileItem icon_file = (FileItem)icon.GetDataItem();
			
			DesktopInfo.DesktopFileItem dfi = new DesktopInfo.DesktopFileItem(icon_file.GetPath(), icon.GetRelX(), icon.GetRelY());
			
			info.AddFile(dfi);
		}
		
		// The outcome of the save is only logged; the known hosts below are written either way.
		if (Application.Instance().Save(info))
		{
			Log.d("Desktop", "Desktop saved");
		}
		else
		{
			Log.e("Desktop", "Desktop save error");
		}
		
		// known hosts data

		Preferences prefs = Application.Instance().GetPreferences();
		
		// The count is stored with the entries; RestoreDesktop reads only that many, so entries
		// stored beyond a smaller count are not loaded.
		prefs.SetKnownHostsCountPref(m_Hosts.size());
		
		for (int i = 0; i < m_Hosts.size(); i++)
		{
			KnownHost h = m_Hosts.get(i);
			prefs.SetKnownHostIpPref(i, h.m_Ip);
			prefs.SetKnownHostLoginPref(i, h.m_Login);
			prefs.SetKnownHostPassPref(i, h.m_Pass);		
		}
	}
	
	/**
	 * Syncs the icons with the desktop directory. Icons whose file no longer exists are removed,
	 * and an icon is added for each file not yet shown, matched by absolute path. A new icon is
	 * placed at the position saved for its path, or else on a free cell. Does nothing before Init.
	 */
	private void ReloadDesktopIcons(List<DesktopInfo.DesktopFileItem> file_properties)
	{
		if (!Initialized())
		{
			return;
		}
		
		final FileItem desktop_dir = (FileItem)GetDataItem();
		List<FileItem> sub_items = desktop_dir.GetSubItems();
		
		int i;
		
		// Iterating backwards keeps the remaining indices valid while children are destroyed.
		for (i = icons_view.GetChildrenCount() - 1; i >= 0; i--)
		{
			GraphicView child = icons_view.GetChild(i);
			FileItem file_on_desktop = (FileItem)child.GetDataItem();
			
			if (!file_on_desktop.Exists())
			{
				icons_view.DestroyChild(i);
			}
		}
		
		List<LocalFileItem> files_on_desktop = new ArrayList<LocalFileItem>();
		
		for (i = 0; i < icons_view.GetChildrenCount(); i++)
		{
			GraphicView child = icons_view.GetChild(i);
			files_on_desktop.add((LocalFileItem)child.GetDataItem());
		}
		
		for (i = 0; i < sub_items.size(); i++)
		{
			// Files in the desktop directory are expected to be LocalFileItem instances, since the
			// desktop's data item is a local directory.
			LocalFileItem new_desktop_file = (LocalFileItem)sub_items.get(i);
			
			boolean already_on_desktop = false;
			
			for (int j = 0; j < files_on_desktop.size(); j++)
			{
				LocalFileItem file_on_desktop = files_on_desktop.get(j);
				
				if (new_desktop_file.GetFile().getAbsolutePath().equals(file_on_desktop.GetFile().getAbsolutePath()))
				{
					already_on_desktop = true;
					break;
				}
			}
			
			if (already_on_desktop)
			{
				continue;
			}
			
			WWindowItem.Options opts = new WWindowItem.Options();
			
			opts.icon_size = 48;
			opts.text_color = C.CLR_WHITE;
			opts.placement = WWindowItem.ItemsPlacement.Vertical_Icon_Text;
			
			// Adapts a desktop file to the item interface the icon view uses. Directories get the
			// folder texture and plain files an icon chosen by name. Shortcuts show their target:
			// a local target that is a folder gets the folder texture, and a program shortcut
			// loads its 32x32 app icon. Any other case returns null.
			class DesktopItem implements WindowOperator.Item
			{				
				private DataItem m_Item;
				
				public DesktopItem(DataItem item)
				{
					m_Item = item;
				}
								
				@Override
				public String GetName()
				{
					return m_Item.GetName();
				}
				
				@Override
				public String GetShortName()
				{
					// The display name is cut to the max_file_name_chars preference.
					return C.CutString(GetName(), Application.Instance().GetGuiPrefs().max_file_name_chars.value);
				}
				
				@Override
				public Texture GetIcon()
				{
					if (m_Item.GetType() == DataItem.DataType.File)
					{
						FileItem f_item = (FileItem)m_Item;
						
						if (f_item.IsDir())
						{
							return GraphicsCollection.Instance().GetTexture("TEXTURE_ICON_DIR");
						}
						else if (!f_item.IsLink())
						{
							return C.GetFileIcon(f_item.GetName());
						}
						else
						{
							Shortcut s = f_item.GetShortcut();
							
							if (s.type == Shortcut.ShortcutType.LocalFile)
							{
								FileItem linked = s.GetLinkedFile();
								
								if (linked.IsDir())
								{
									return GraphicsCollection.Instance().GetTexture("TEXTURE_ICON_DIR");
								}
								else
								{
									return C.GetFileIcon(linked.GetName());
								}
							}
							else if (s.type == Shortcut.ShortcutType.RemoteFile)
							{
								FileItem linked = s.GetLinkedFile();
								return C.GetFileIcon(linked.GetName());
							}
							else if (s.type == Shortcut.ShortcutType.Program)
							{
								String package_name = s.GetProgramPackage();
								
								ProgramItem p_item = new ProgramItem(package_name);
								Bitmap icon = p_item.GetIcon(32, 32);
								
								if (icon != null)
								{
									return new SimpleTexture(GLControl.Instance().GetGLContext(), icon);
								}
							}
						}
					}
					
					return null;
				}
				
				@Override
				public void OnClick()
				{
					// Opening is left to DataManager, which decides from the item what to do.
					DataManager.Instance().ExecuteOpenItem(m_Item);
				}
				
				@Override
				public boolean Enabled()
				{
					return true;
				}
				
				@Override
				public DataItem GetItem()
				{
					return m_Item;
				}
				
				@Override
				public WWindowItem.Options GetOptions()
				{
					return null;
				}
			};
			
			final DesktopItem item = new DesktopItem(new_desktop_file);
			final WWindowItem w_item = new WWindowItem(icons_view, item, opts);
			w_item.SetDoubleClickMode(true);
			w_item.SetMoveable(true);
			
			// Unfocused icons keep their label to 76 pixels; focus widens it to 256 so more of a
			// long name shows.
			w_item.SetMaxTextWidth(76);
			
			File file = new_desktop_file.GetFile();
			
			boolean position_found = false;
			
			// The first saved entry with the same absolute path gives the position; files without
			// an entry go to a free cell.
			for (int j = 0; j < file_properties.size(); j++)
			{
				DesktopInfo.DesktopFileItem file_property = file_properties.get(j);
				
				if (file_property.path.equals(file.getAbsolutePath()))
				{
					w_item.MoveTo(file_property.x, file_property.y);
					position_found = true;
					break;
				}
			}
			
			if (!position_found)
			{
				icons_view.MoveChildToFreePlace(w_item);
			}
			
			w_item.SetTag("desktop_item");
			
			// Long press opens the file menu for this single icon at its position, except while a
			// drag is in progress.
			w_item.SetOnLongClickListener(new Listeners.OnLongClickListener()
			{				
				@Override
				public void OnLongClick(GraphicView view)
				{
					if (!WindowsManager.Instance().GetDesktop().DragInProcess())
					{
						List<FileItem> items = new ArrayList<FileItem>();
						items.add((FileItem)w_item.GetDataItem());
						
						WMenu context_menu = Menues.CreateFileContextMenu(WDesktop.this, items, desktop_dir);
						C.MoveContextMenuTo(context_menu, w_item.GetAbsX(), w_item.GetAbsY());									
					}
				}
			});
			
			w_item.SetOnFocusChangeListener(new Listeners.OnFocusChangeListener()
			{				
				@Override
				public void OnFocusChange(boolean focused)
				{
					if (focused)
					{
						w_item.SetMaxTextWidth(256);
					}
					else
					{
						w_item.SetMaxTextWidth(76);
					}
				}
			});
			
			// Runs once for each newly added icon, so it is applied only when this pass adds at
			// least one icon.
			icons_view.SetMultipleSelectionMode(true);
		}
	}
	
	public void RearrangeIcons()
	{
		icons_view.RearrangeAllChildren();
	}
	
	/**
	 * Children are drawn first and the drag icon after them, so it appears on top at the last
	 * pointer position.
	 */
	@Override
	public void Draw(GL10 gl)
	{
		super.Draw(gl);
		
		if (DragInProcess())
		{
			gl.glPushMatrix();
			gl.glTranslatef(GetLastPtX(), GetLastPtY(), 0);
			
			m_DragIcon.draw(gl);
			
			gl.glPopMatrix();
		}
	}
	
	/**
	 * Centres the wallpaper; for example, an 800x450 image on an 800x480 desktop is translated by
	 * (0, 15), using integer division.
	 */
	@Override
	public void OnDraw(GL10 gl)
	{
		if (m_WallpaperRect != null)
		{
			int w = m_WallpaperRect.GetWidth();
			int h = m_WallpaperRect.GetHeight();
			
			int desktop_w = GetWidth();
			int desktop_h = GetHeight();
			
			gl.glPushMatrix();
			gl.glTranslatef((desktop_w - w) / 2, (desktop_h - h) / 2, -0.2f);
			
			gl.glColor4f(1, 1, 1, 1);
			m_WallpaperRect.draw(gl);
			
			gl.glPopMatrix();
		}
	}
	
	@Override
	public void OnTick(long time_ms)
	{
		// Throttles the overflow check to about once a second, on top of the checks run whenever a
		// tab is added or removed.
		if (time_ms - m_LastCheckTime > 1000)
		{
			m_LastCheckTime = time_ms;
			
			UpdateMoreBtn();
		}
	}
	
	/**
	 * Sends move coordinates to the active window before normal dispatch; an up event ends that
	 * routing.
	 */
	@Override
	public boolean TouchEvent(TouchEvent event, int x, int y)
	{	
		if (m_ActiveWindow != null)
		{
			if (event == TouchEvent.Event_Move)
			{
				m_ActiveWindow.MouseCoordsUpdated(x, y);
			}
			else if (event == TouchEvent.Event_Up)
			{
				m_ActiveWindow = null;
			}
		}
		
		return super.TouchEvent(event, x, y);
	}
	
	/**
	 * Recreates the desktop directory with mkdirs whenever it is missing, so callers get an item
	 * whose directory exists on disk.
	 */
	@Override
	public DataItem GetDataItem()
	{
		DataItem d = super.GetDataItem();
		
		if (d == null)
		{
			return null;
		}
		
		LocalFileItem desktop_dir_item = (LocalFileItem)d;
		
		File f = desktop_dir_item.GetFile();
		
		if (!f.exists())
		{
			f.mkdirs();
		}
		
		if (!f.isDirectory())
		{
			f.mkdirs();
		}
		
		return d;
	}
	
	@Override
	public boolean OnTouchEvent(TouchEvent event, int x, int y)
	{		
		// A secondary press opens the file menu for the selected icons, or the empty-area menu
		// when nothing is selected, at the touch point.
		if (event == TouchEvent.Event_Secondary_Down)
		{
			FileItem desktop_dir_item = (FileItem)GetDataItem();
			
			if (desktop_dir_item != null && desktop_dir_item.IsDir())
			{	
				List<DataItem> selected = icons_view.GetSelectedItems();
				
				if (selected.size() != 0)
				{
					List<FileItem> items = new ArrayList<FileItem>();
					
					for (int i = 0; i < selected.size(); i++)
					{
						items.add((FileItem)selected.get(i));
					}
					
					WMenu context_menu = Menues.CreateFileContextMenu(this, items, desktop_dir_item);
					C.MoveContextMenuTo(context_menu, x, y);
				}
				else
				{
					WMenu context_menu = Menues.CreateNoFileContextMenu(this, null, desktop_dir_item);
					C.MoveContextMenuTo(context_menu, x, y);
				}
				
				return false;
			}			
		}
		else if (event == TouchEvent.Event_Down)
		{
			// A primary press on the empty desktop focuses it, clears the icon selection and hides
			// the on-screen keyboard.
			WindowsManager.Instance().SetDesktopFocused();
			
			icons_view.ClearSelection();
			HideSoftInput();
		}

		return false;
	}
	
	/**
	 * Each link from the input service to the view's window token may be missing; any missing link
	 * skips hiding.
	 */
	private void HideSoftInput()
	{
		InputMethodManager im = (InputMethodManager)
	    		Application.Instance().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (im != null)
		{
			MainActivity a = Application.Instance().GetActivity();
			
			if (a != null)
			{
				View v = a.GetView();
				
				if (v != null)
				{
					IBinder b = v.getWindowToken();
					
					if (b != null)
					{
						im.hideSoftInputFromWindow(b, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Lays out the panel from the start_menu_height preference. Example: height 48, width 800 and
	 * a label 60 wide give hide-all 38x38, the start button 48x48, the plate 108 and more 16,
	 * leaving a tab strip 800-108-38-16 = 638 wide. The icon view fills the height above the
	 * panel.
	 */
	@Override
	public void OnSizeChanged(int w, int h)
	{
		if (m_Initialized)
		{
			int start_panel_height = Application.Instance().GetGuiPrefs().start_menu_height.value;
							
			start_panel.Resize(w, start_panel_height);
			start_panel.MoveTo(0, GetHeight() - start_panel_height);
			
			int hide_all_w = start_panel_height - 10;
			
			hide_all.Resize(hide_all_w, hide_all_w);
			hide_all.MoveTo(start_panel.GetWidth(), GetHeight() - start_panel_height);
						
			icons_view.Resize(w, h - start_panel_height);
			icons_view.MoveTo(0, 0);
			
			int start_plate_width = start_panel_height + start_text.GetWidth();
			start_plate.Resize(start_plate_width, start_panel.GetHeight());
							
			start.Resize(start_panel_height, start_panel_height);
			
			int more_w = 16;
			more.Resize(more_w, more_w);
					
			windows_panel.Resize(w - start_plate_width - hide_all_w - more_w, start_panel_height);
		}
	}
	
	public void Init()
	{
		// Removing the old children first lets Init run again without leaving a second panel
		// behind.
		DestroyAllChildren();
		
		start_panel = new WLayout(this, "TEXTURE_START_PANEL");
		start_panel.SetGravity(WLayout.Gravity.Begin);	
		
		start_plate = new WLayout(start_panel);
		start_plate.SetGravity(WLayout.Gravity.Begin);
		
		start = new WGraphicButton(start_plate, "TEXTURE_START1", "TEXTURE_START2", new Listeners.OnClickListener()
		{			
			@Override
			public void OnClick(GraphicView view)
			{
				// The tag lookup keeps a second start menu from opening while one exists; the menu
				// is placed just above the start button.
				GraphicView menu = GetChildWithTag("start_menu");
				
				if (menu == null)
				{
					WMenu start_menu = StartMenues.CreateStartMenu(WDesktop.this);
					start_menu.SetTag("start_menu");
					start_menu.MoveTo(0, start.GetAbsY() - start_menu.GetHeight());				
				}
			}
		});
		
		start_text = new WTextLabel(start_plate, "FONT_TITLE");
		start_text.SetText(L._Start.s());
		
		hide_all = new WGraphicButton(start_panel, "TEXTURE_HIDEALL1", "TEXTURE_HIDEALL2", new Listeners.OnClickListener()
		{			
			@Override
			public void OnClick(GraphicView view)
			{
				// The same button toggles: it restores when every window is minimized and
				// minimizes otherwise.
				if (WindowsManager.Instance().AllMinimized())
				{
					WindowsManager.Instance().RestoreAllWindows();
				}
				else
				{
					WindowsManager.Instance().MinimizeAllWindows();
				}
			}
		});
		
		windows_panel = new WLayout(start_panel);  
		windows_panel.SetGravity(WLayout.Gravity.Begin);
		
		// Its click listener does nothing until UpdateMoreBtn installs one that lists overflowing
		// tabs.
		more = new WGraphicButton(start_panel, "TEXTURE_BTN_MORE", "TEXTURE_BTN_MORE", new Listeners.OnClickListener()
		{
			@Override
			public void OnClick(GraphicView view)
			{
			}
		});
		
		icons_view = new WFreeIconsView(this, C.DESKTOP_CELL_SIZE);
		icons_view.SetChildInRectMode(false);
		icons_view.SetDragDropMode(true);
		icons_view.SetDataItem(new LocalFileItem(C.GetDesktopDir()));
		
		m_DragIcon = new Rectangle();
		m_DragIcon.UpdateSizes(48, 48);
		m_DragIcon.SetTexture("TEXTURE_DRAG");
				
		// Set before Resize so OnSizeChanged performs the layout, and before RestoreDesktop
		// because ReloadDesktopIcons checks it.
		m_Initialized = true;
		
		Resize(GetWidth(), GetHeight());		
		RestoreDesktop();
	}
	
	public boolean Initialized()
	{
		return m_Initialized;
	}
	
	/**
	 * Adds a tab for the window; the tab's tag is the window id as text, which RemoveWindowFromTab
	 * and the overflow menu use to find the window again.
	 */
	public void AddWindowToTab(final WWindow ctrl)
	{
		WindowOperator.Item item = new WindowOperator.Item()
		{
			@Override
			public String GetName()
			{
				return ctrl.GetTitle();
			}
			
			@Override
			public String GetShortName()
			{
				return C.ReverseCutString(ctrl.GetTitle(), C.MAX_WINDOWS_TAB_CHARS);
			}
			
			@Override
			public Texture GetIcon()
			{
				return GraphicsCollection.Instance().GetTexture("TEXTURE_ICON_DIR");
			}
			
			@Override
			public void OnClick()
			{
				WindowsManager.Instance().SetFocused(ctrl);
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
			
			@Override
			public WWindowItem.Options GetOptions()
			{
				return null;
			}
		};
		
		WWindowItem.Options opts = new WWindowItem.Options();
		WWindowItem w_item = new WWindowItem(windows_panel, item, opts);
		w_item.SetTag(String.valueOf(ctrl.GetWindowId()));
		
		UpdateMoreBtn();
	}
	
	/**
	 * Collects the tabs that do not fit inside the strip and shows the more button only when there
	 * are some. The click listener keeps this snapshot, which is rebuilt on every tab change and
	 * by OnTick.
	 */
	private void UpdateMoreBtn()
	{
		final List<WWindowItem> out_of_rect = new ArrayList<WWindowItem>();
		
		for (int i = 0; i < windows_panel.GetChildrenCount(); i++)
		{
			WWindowItem child = (WWindowItem)windows_panel.GetChild(i);
			
			if (!windows_panel.ChildInRect(child))
			{
				out_of_rect.add(child);
			}
		}
		
		if (out_of_rect.size() == 0)
		{
			more.SetVisible(false);
		}
		else
		{
			more.SetVisible(true);
			more.SetOnClickListener(new Listeners.OnClickListener()
			{				
				@Override
				public void OnClick(GraphicView view)
				{	
					WMenu menu = CreateMoreMenu(out_of_rect);
					menu.Update();
					menu.MoveTo(GetWidth() - menu.GetWidth(), windows_panel.GetAbsY() - menu.GetHeight());
				}
			});
		}
	}
	
	/**
	 * Builds a menu with one entry per overflowing tab. Titles are looked up live by window id,
	 * and a closed window shows an empty name. Clicking destroys the menu and then focuses the
	 * window if it still exists.
	 */
	private WMenu CreateMoreMenu(final List<WWindowItem> out_of_rect)
	{
		List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		
		final WMenu menu = new WMenu(this, null);
		
		class ShowWndItem implements WindowOperator.Item
		{	
			WWindowItem m_Item;
			
			public ShowWndItem(WWindowItem item)
			{
				m_Item = item;
			}
			
			@Override
			public String GetName()
			{
				// The tag holds the window id set by AddWindowToTab, so it parses as an integer.
				Integer wnd_id = Integer.parseInt(m_Item.GetTag());
				WWindow wnd = WindowsManager.Instance().GetWindowWithId(wnd_id);
				
				if (wnd != null)
				{
					return wnd.GetTitle();
				}
				
				return "";
			}

			@Override
			public String GetShortName()
			{
				return C.ReverseCutString(GetName(), C.MAX_WINDOWS_TAB_CHARS);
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
				
				Integer wnd_id = Integer.parseInt(m_Item.GetTag());
				WWindow wnd = WindowsManager.Instance().GetWindowWithId(wnd_id);
				
				if (wnd != null)
				{
					WindowsManager.Instance().SetFocused(wnd);
				}
			}

			@Override
			public WWindowItem.Options GetOptions()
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
		};
		
		for (int i = 0; i < out_of_rect.size(); i++)
		{
			items.add(new ShowWndItem(out_of_rect.get(i)));
		}
		
		menu.SetContent(items);
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Destroys the tab whose tag matches the window id and rechecks overflow; returns quietly
	 * before Init.
	 */
	public void RemoveWindowFromTab(final WWindow ctrl)
	{
		if (windows_panel != null)
		{		
			for (int i = 0; i < windows_panel.GetChildrenCount(); i++)
			{
				WWindowItem child = (WWindowItem)windows_panel.GetChild(i);
				
				String tag = child.GetTag();
				
				if (tag.equals(String.valueOf(ctrl.GetWindowId())))
				{
					windows_panel.DestroyChild(child);
				}
			}
			
			UpdateMoreBtn();
		}
	}
	
	/**
	 * Frees the wallpaper and drag textures with the given GL context and clears m_Initialized, so
	 * Ready() is false and layout is skipped until Init runs again.
	 */
	@Override
	public void OnDestroy(GL10 gl)
	{
		if (m_WallpaperRect != null)
		{
			m_WallpaperRect.DestroyTexture(gl);
		}
		
		if (m_DragIcon != null)
		{
			m_DragIcon.DestroyTexture(gl);
		}
		
		m_Initialized = false;
	}
	
	/**
	 * An empty property list keeps existing icons where they are and places only new files on free
	 * cells.
	 */
	public void RefreshData()
	{
		List<DesktopInfo.DesktopFileItem> file_properties = new ArrayList<DesktopInfo.DesktopFileItem>();
		ReloadDesktopIcons(file_properties);
	}
	
	/**
	 * IP, login and password of a host, stored in preferences under its list index.
	 */
	public static class KnownHost
	{
		public String m_Ip;
		public String m_Login;
		public String m_Pass;
		
		public KnownHost(String ip, String login, String pass)
		{
			m_Ip = ip;
			m_Login = login;
			m_Pass = pass;
		}
	}
	
	/**
	 * Serialized as part of DesktopInfo; the fixed serialVersionUID lets Java serialization read
	 * back data stored by this class layout.
	 */
	public static class DesktopParams implements Serializable
	{
		private static final long serialVersionUID = -4585062837944406233L;
		
		String wallpaper_path;
		boolean wallpaper_stretched = false;
		Color back_color = new Color(0,0,0);
		
		private List<String> m_RecentDocuments = new LinkedList<String>();
		
		public DesktopParams()
		{
		}
		
		public List<String> GetRecentDocuments()
		{
			return m_RecentDocuments;
		}
				
		/**
		 * Moves the path to the end as the newest entry. Earlier copies are removed, then enough
		 * of the oldest entries are dropped from the front so the list stays within the
		 * recent_documents_count limit. Example: limit 5 and five entries give d_size 1, so one is
		 * removed and the list holds five after the add.
		 */
		public void AddRecentDocument(String path)
		{			
			for (int i = m_RecentDocuments.size() - 1; i >= 0; i--)
			{
				if (m_RecentDocuments.get(i).equals(path))
				{
					m_RecentDocuments.remove(i);
				}
			}
			
			if (m_RecentDocuments.size() >= Application.Instance().GetGuiPrefs().recent_documents_count.value)
			{
				int d_size = m_RecentDocuments.size() - Application.Instance().GetGuiPrefs().recent_documents_count.value + 1;
				
				for (int i = 0; i < d_size; i++)
				{
					m_RecentDocuments.remove(0);
				}
			}
			
			m_RecentDocuments.add(path);
		}
	}
	
	/**
	 * Shared between StartDragOperation, CompleteDragOperation, ResetDragOperation and Draw;
	 * in_process is the flag that DragInProcess reports.
	 */
	public static class DragDropState
	{
		public boolean in_process;
		public GraphicView drag_from;
		public List<GraphicView> dragged;
		public GraphicView drop_to;
	}
}
