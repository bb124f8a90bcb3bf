/*
 * Builds the window-management submenu of the start menu as a list of items, each closing this
 * submenu and the start menu and then calling one action on the WindowsManager singleton. The
 * actions close, minimize, maximize or rearrange all windows in several layouts, or rearrange the
 * desktop icons. Every item is enabled, shows no icon, carries no data item and uses
 * C.context_menu_opts; items are added in display order and handed to the menu with SetContent.
 */
package com.torratia.windows.menues;

import com.torratia.windows.C;
import com.torratia.windows.L;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a static factory; every call creates a new menu and new item instances bound to that menu.
 */
public class WindowsMenu {
	public static WMenu CreateWindowsMenu(final GraphicView parent, final WMenu start_menu){
		final List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		// start_menu is both the parent passed to the new menu and the menu that every item
		// destroys alongside it.
		final WMenu menu = new WMenu(parent, start_menu);
		
		class CloseAllItem implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Close_all.s();
			}

			@Override public String GetShortName() {
				return GetName();
			}

			@Override public Texture GetIcon() {
				return null;
			}

			@Override public void OnClick() {
				// Destroys this submenu first and then the start menu, so both are gone before the
				// manager acts on the windows; every item below repeats this order.
				menu.Destroy();
				start_menu.Destroy();
				
				WindowsManager.Instance().CloseAllWindows();
			}

			@Override public WWindowItem.Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override public boolean Enabled() {
				return true;
			}

			@Override public DataItem GetItem() {
				return null;
			}
		};
		items.add(new CloseAllItem());		
		
		class MinimizeAllItem implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Minimize_all.s();
			}

			@Override public String GetShortName() {
				return GetName();
			}

			@Override public Texture GetIcon() {
				return null;
			}

			@Override public void OnClick() {
				menu.Destroy();
				start_menu.Destroy();
				
				WindowsManager.Instance().MinimizeAllWindows();
			}

			@Override public WWindowItem.Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override public boolean Enabled() {
				return true;
			}

			@Override public DataItem GetItem() {
				return null;
			}
		};
		items.add(new MinimizeAllItem());		

		class MaximizeAllItem implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Maximize_all.s();
			}

			@Override public String GetShortName() {
				return GetName();
			}

			@Override public Texture GetIcon() {
				return null;
			}

			@Override public void OnClick() {
				menu.Destroy();
				start_menu.Destroy();
				
				WindowsManager.Instance().MaximizeAllWindows();
			}

			@Override public WWindowItem.Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override public boolean Enabled() {
				return true;
			}

			@Override public DataItem GetItem() {
				return null;
			}
		};
		items.add(new MaximizeAllItem());		
		
		class RearrangeItem implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Rearrange_windows.s();
			}

			@Override public String GetShortName() {
				return GetName();
			}

			@Override public Texture GetIcon() {
				return null;
			}

			@Override public void OnClick() {
				menu.Destroy();
				start_menu.Destroy();
				
				// Plain rearrangement; the vertical, horizontal and grid variants below call
				// separate WindowsManager methods.
				WindowsManager.Instance().RearrangeAllWindows();
			}

			@Override public WWindowItem.Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override public boolean Enabled() {
				return true;
			}

			@Override public DataItem GetItem() {
				return null;
			}
		};		
		items.add(new RearrangeItem());
		
		class RearrangeVertItem implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Rearrange_vertically.s();
			}

			@Override public String GetShortName() {
				return GetName();
			}

			@Override public Texture GetIcon() {
				return null;
			}

			@Override public void OnClick() {
				menu.Destroy();
				start_menu.Destroy();
				
				WindowsManager.Instance().RearrangeAllWindowsVert();
			}

			@Override public WWindowItem.Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override public boolean Enabled() {
				return true;
			}

			@Override public DataItem GetItem() {
				return null;
			}
		};
		items.add(new RearrangeVertItem());
		
		class RearrangeHorItem implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Rearrange_horizontally.s();
			}

			@Override public String GetShortName() {
				return GetName();
			}

			@Override public Texture GetIcon() {
				return null;
			}

			@Override public void OnClick() {
				menu.Destroy();
				start_menu.Destroy();
				
				WindowsManager.Instance().RearrangeAllWindowsHor();
			}

			@Override public WWindowItem.Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override public boolean Enabled() {
				return true;
			}

			@Override public DataItem GetItem() {
				return null;
			}
		};		
		items.add(new RearrangeHorItem());
		
		class RearrangeByGridItem implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Rearrange_by_grid.s();
			}

			@Override public String GetShortName() {
				return GetName();
			}

			@Override public Texture GetIcon() {
				return null;
			}

			@Override public void OnClick() {
				menu.Destroy();
				start_menu.Destroy();
				
				WindowsManager.Instance().RearrangeAllWindowsByGrid();
			}

			@Override public WWindowItem.Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override public boolean Enabled() {
				return true;
			}

			@Override public DataItem GetItem() {
				return null;
			}
		};		
		items.add(new RearrangeByGridItem());
		
		class RearrangeDesktopIconsItem implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Rearrange_desktop_icons.s();
			}

			@Override public String GetShortName() {
				return GetName();
			}

			@Override public Texture GetIcon() {
				return null;
			}

			@Override public void OnClick() {
				menu.Destroy();
				start_menu.Destroy();
				
				// Acts on the desktop object obtained from WindowsManager rather than on the open
				// windows.
				WindowsManager.Instance().GetDesktop().RearrangeIcons();
			}

			@Override public WWindowItem.Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override public boolean Enabled() {
				return true;
			}

			@Override public DataItem GetItem() {
				return null;
			}
		};		
		items.add(new RearrangeDesktopIconsItem());
		
		menu.SetContent(items);	
		// Uses the start-menu back texture rather than the TEXTURE_MENU_BACK used by the text
		// editor menus.
		menu.SetTexture("TEXTURE_START_MENU_BACK");
		menu.SetSizeMode(GraphicView.SizeMode.Wrap);		
		
		return menu;
	}
}
