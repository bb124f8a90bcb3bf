/*
 * Builds the start menu's paged list of installed programs and the options menu for a single
 * program. CreateAllProgramsMenu fetches the app list and shows the first page. Each page holds
 * ProgramItem rows plus SwitchProgramPageItem arrows, and an arrow builds a new page at a
 * different offset beside the start menu. Clicking a ProgramItem opens an options menu next to its
 * row, and each options entry destroys both menus before it acts. The page size is read from the
 * GUI preferences whenever a page is built or switched.
 */
package com.torratia.windows.menues;

import android.graphics.Bitmap;

import com.torratia.windows.AppUtils;
import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.GLControl;
import com.torratia.windows.L;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.SimpleTexture;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.DataItem;
import com.torratia.windows.physical.DataManager;
import com.torratia.windows.physical.FileItem;

import java.util.ArrayList;
import java.util.List;

public class AllProgramsMenues 
{
	static public WMenu CreateAllProgramsMenu(GraphicView parent, WMenu start_menu)
	{
		List<AppUtils.AppInfo> all_apps = AppUtils.GetAppsList();

		// The first page always starts at index 0, and its length comes from the
		// program_menu_list_size preference.
		return CreateProgramsMenu(parent, start_menu, all_apps, 0, Application.Instance().GetGuiPrefs().program_menu_list_size.value);
	}
	
	static public WMenu CreateProgramsMenu(GraphicView parent, WMenu start_menu, 
										   List<AppUtils.AppInfo> all_apps, int from, int count)
	{
		List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();

		// Every page is created with start_menu as its second argument, including the pages that
		// the arrows build.
		final WMenu apps_menu = new WMenu(parent, start_menu);
		
		// Clamps the exclusive end index to the list size, so the last page can be short; e.g. 25
		// apps, from 20 and count 10 give to = 25 and rows 20 to 24.
		int to = from + count;
		if(to >= all_apps.size())
			to = all_apps.size();
		
		for(int i = from; i < to; i++)
			items.add(new ProgramItem(all_apps.get(i), parent, apps_menu));

		// A back arrow appears only after the first page, and a forward arrow only when apps
		// remain after to. Both arrows get the current from, and the arrow itself adds or
		// subtracts the page size; e.g. 25 apps in pages of 10 with from 10 show rows 10 to 19 and
		// both arrows.
		if(from > 0)
			items.add(new SwitchProgramPageItem(parent, start_menu, all_apps, from, false));
		
		if(to < all_apps.size())
			items.add(new SwitchProgramPageItem(parent, start_menu, all_apps, from, true));	
		
		apps_menu.SetSizeMode(GraphicView.SizeMode.Wrap);
		apps_menu.SetContent(items);
		apps_menu.SetTexture("TEXTURE_START_MENU_BACK");
		apps_menu.SetFlags(WLayout.FLAG_ALIGN_TO_LEFT);
			
		return apps_menu;
	}
	
	static public WMenu CreateProgramOptionsMenu(GraphicView parent, final WMenu all_programs_menu, AppUtils.AppInfo info)
	{
		List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		
		// The options menu takes the programs page as its second argument, and each entry below
		// destroys both menus before running its action.
		final WMenu app_menu = new WMenu(parent, all_programs_menu);
		
		// the app itself gets no start entry
		if(!info.package_name.equals(Application.Instance().getApplicationContext().getPackageName()))
		{
			// This class is declared inside the if block, so a start entry exists only when the
			// package differs from this application's own. Each entry takes info through its
			// constructor and uses the two final menus of the enclosing method.
			class StartProgramItem implements WindowOperator.Item
			{
				public StartProgramItem(AppUtils.AppInfo app_info) {
					m_AppInfo = app_info;
				}
				
				private AppUtils.AppInfo m_AppInfo;
				
				public String GetName() {
					return L._Start.s();
				}
				public Texture GetIcon() {
					return null;
				}
				public void OnClick() {
					all_programs_menu.Destroy();
					app_menu.Destroy();
					AppUtils.LaunchApp(m_AppInfo.package_name);
				}
				public WWindowItem.Options GetOptions() {
					return C.context_menu_opts;
				}
				
				// for items with context
				public boolean Enabled() {
					return true;
				}
				public DataItem GetItem() {
					return null;
				}
				public String GetShortName() {
					return C.CutString(GetName(), C.MAX_PROGRAM_NAME_CHARS);
				}
			}
			
			items.add(new StartProgramItem(info));
		}

		class UninstallProgramItem implements WindowOperator.Item
		{
			public UninstallProgramItem(AppUtils.AppInfo app_info) {
				m_AppInfo = app_info;
			}
			
			private AppUtils.AppInfo m_AppInfo;
			
			public String GetName() {
				return L._Uninstall.s();
			}
			public Texture GetIcon() {
				return null;
			}
			public void OnClick() {
				all_programs_menu.Destroy();
				app_menu.Destroy();
				AppUtils.UninstallApp(m_AppInfo.package_name);
			}
			public WWindowItem.Options GetOptions() {
				return C.context_menu_opts;
			}
			
			// for items with context
			public boolean Enabled() {
				return true;
			}
			public DataItem GetItem() {
				return null;
			}
			public String GetShortName() {
				return C.CutString(GetName(), C.MAX_PROGRAM_NAME_CHARS);
			}
		}
		
		items.add(new UninstallProgramItem(info));

		class MakeShortcutItem implements WindowOperator.Item
		{
			public MakeShortcutItem(AppUtils.AppInfo app_info) {
				m_AppInfo = app_info;
			}
			
			private AppUtils.AppInfo m_AppInfo;
			
			public String GetName() {
				return L._Make_shortcut.s();
			}
			public Texture GetIcon() {
				return null;
			}
			public void OnClick()
			{
				all_programs_menu.Destroy();
				app_menu.Destroy();
				
				// The desktop's data item is cast to FileItem, so this needs the desktop to be
				// backed by a file item. The app is wrapped in a one-element list for the shortcut
				// copy.
				FileItem desktop_dir = (FileItem)WindowsManager.Instance().GetDesktop().GetDataItem();
				
				List<DataItem> shortcut = new ArrayList<DataItem>();
				// The full name is needed because the simple name ProgramItem inside this class
				// means the nested ProgramItem below.
				shortcut.add(new com.torratia.windows.physical.ProgramItem(m_AppInfo.package_name));
				DataManager.Instance().ExecuteCopyShortcuts(shortcut, desktop_dir);
			}
			public WWindowItem.Options GetOptions() {
				return C.context_menu_opts;
			}
			
			// for items with context
			public boolean Enabled() {
				return true;
			}
			public DataItem GetItem() {
				return null;
			}
			public String GetShortName() {
				return C.CutString(GetName(), C.MAX_PROGRAM_NAME_CHARS);
			}
		}
		
		items.add(new MakeShortcutItem(info));
		
		app_menu.SetSizeMode(GraphicView.SizeMode.Wrap);
		app_menu.SetContent(items);
		app_menu.SetTexture("TEXTURE_START_MENU_BACK");
		app_menu.SetFlags(WLayout.FLAG_ALIGN_TO_LEFT);
		
		return app_menu;
	}
	
	/**
	 * One row of a programs page, which shows the app's name and icon and opens that app's options
	 * menu when clicked.
	 */
	static class ProgramItem implements WindowOperator.Item 
	{
		public ProgramItem(AppUtils.AppInfo app_info, GraphicView parent, WMenu all_programs_menu) {
			m_AppInfo = app_info;
			this.all_programs_menu = all_programs_menu;
			this.parent = parent;
		}
		
		private AppUtils.AppInfo m_AppInfo;
		private WMenu			 all_programs_menu;
		private GraphicView		 parent;
		
		public String GetName() {
			return m_AppInfo.app_name;
		}
		
		public Texture GetIcon() {
			// A new SimpleTexture is built from a freshly fetched icon bitmap on every call.
			Bitmap icon = C.GetAppIcon(m_AppInfo.package_name, C.PROGRAM_LIST_ICON_SIZE, C.PROGRAM_LIST_ICON_SIZE);
			return new SimpleTexture(GLControl.Instance().GetGLContext(), icon);
		}
		
		public void OnClick() 
		{
			// The options menu opens at the right edge of the programs page. It is level with this
			// row when the row's view is found, and with the page's top otherwise.
			int x = all_programs_menu.GetAbsX() + all_programs_menu.GetWidth();
			int y = all_programs_menu.GetAbsY(); 
			
			WWindowItem cur_object = all_programs_menu.GetObjectForItem(this);
			if(cur_object != null)
				y = cur_object.GetAbsY();
			
			WMenu options = AllProgramsMenues.CreateProgramOptionsMenu(parent, all_programs_menu, m_AppInfo);
			// Update is called before the options menu's height and width are read for the
			// clamping below.
			options.Update();
			
			// keep the options menu inside the parent
			if(options.GetHeight() + y > parent.GetHeight())
				y = parent.GetHeight() - options.GetHeight();
			
			// Same clamp as the vertical one, done horizontally; e.g. parent width 1024, menu
			// width 300 and x = 900 give x = 724.
			if(options.GetWidth() + x > parent.GetWidth())
				x = parent.GetWidth() - options.GetWidth();
			
			options.MoveTo(x, y);
		}
		
		public WWindowItem.Options GetOptions() {
			WWindowItem.Options opts = new WWindowItem.Options();
			opts.icon_size			  = C.PROGRAM_LIST_ICON_SIZE;
			opts.padding_horiz		  = 10;
			opts.padding_vert		  = 10;
			opts.text_color			  = C.CLR_FILES_TEXT;
			opts.placement		 	  = WWindowItem.ItemsPlacement.Horizontal_Icon_Text;
			
			return opts;
		}
		
		// for items with context
		public boolean Enabled() {
			return true;
		}
		public DataItem GetItem() {
			// Returns a data-layer program item for the package, while the other items in this
			// file return null here.
			return new com.torratia.windows.physical.ProgramItem(m_AppInfo.package_name);
		}
		public String GetShortName() {
			return C.CutString(GetName(), C.MAX_PROGRAM_NAME_CHARS);
		}
	}
	
	/**
	 * Arrow row that builds another page, where start_item is the from of the page it sits on and
	 * forward picks the direction.
	 */
	static class SwitchProgramPageItem implements WindowOperator.Item
	{
		public SwitchProgramPageItem(GraphicView parent, WMenu start_menu,List<AppUtils.AppInfo> info,
									 int start_item, boolean forward)
		{
			this.start_item = start_item;
			this.forward    = forward;
			this.parent 	= parent;
			this.start_menu = start_menu;
			this.info		= info;
		}
		
		private int start_item;
		private boolean forward;
		
		GraphicView parent;
		WMenu start_menu;
		List<AppUtils.AppInfo> info;
		
		public String GetName() {
			return forward ? L._Next_page.s() : L._Previous_page.s();
		}
		
		public Texture GetIcon() {
			return GraphicsCollection.Instance().GetTexture(forward ? "TEXTURE_ARROW_RIGHT" : "TEXTURE_ARROW_LEFT");
		}
		
		public void OnClick() {
			// The step uses the current preference, not the count this page was built with. A
			// backward step below zero is clamped to the first page; e.g. start_item 5 with size
			// 10 goes back to 0.
			int list_sz = Application.Instance().GetGuiPrefs().program_menu_list_size.value;
			int page_start = forward ? start_item + list_sz : start_item - list_sz;
			if(page_start < 0)
				page_start = 0;
			
			WMenu menu = AllProgramsMenues.CreateProgramsMenu(parent, start_menu, info, page_start, list_sz);
			menu.Update();
			// The new page is placed to the right of the start menu, with its bottom edge on the
			// parent's bottom edge.
			menu.MoveTo(start_menu.GetAbsX() + start_menu.GetWidth(), parent.GetHeight() - menu.GetHeight());
		}
		
		public WWindowItem.Options GetOptions() {
			WWindowItem.Options opts = new WWindowItem.Options();
			opts.icon_size			  = C.PROGRAM_LIST_ICON_SIZE;
			opts.padding_horiz		  = 10;
			opts.padding_vert		  = 10;
			opts.text_color			  = C.CLR_FILES_TEXT;
			// Forward arrows put the text before the icon, and back arrows put the icon before the
			// text.
			opts.placement		 	  = forward ? WWindowItem.ItemsPlacement.Horizontal_Text_Icon : WWindowItem.ItemsPlacement.Horizontal_Icon_Text;
			
			return opts;
		}
		
		// for items with context
		public boolean Enabled() {
			return true;
		}
		public DataItem GetItem() {
			return null;
		}
		public String GetShortName() {
			return C.CutString(GetName(), C.MAX_PROGRAM_NAME_CHARS);
		}
	}
}
