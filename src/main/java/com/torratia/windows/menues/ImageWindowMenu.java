/*
 * Builds an image window's context menu, with check-marked toggles for slideshow, random and fit
 * modes and a tags entry when the shown file supports tags. Each toggle reads its mode from the
 * window to choose its icon. On click it flips that mode and then destroys the menu.
 */
package com.torratia.windows.menues;

import com.torratia.windows.C;
import com.torratia.windows.L;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.WImageWindow;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.model.Commands;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.physical.DataItem;
import com.torratia.windows.physical.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ImageWindowMenu 
{
	static public WMenu CreateMenu(GraphicView parent, final WImageWindow image_wnd)
	{
		List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		
		// Created with null as its second argument, unlike the program menus, which pass an owning
		// menu.
		final WMenu menu =  new WMenu(parent, null);
		
		// The local classes can use image_wnd and menu because both are final locals of this
		// method.
		class Slideshow implements WindowOperator.Item
		{		
			public String GetName() {
				return L._Slideshow.s();
			}
			
			public Texture GetIcon() {
				// The check texture is shown while the mode is on, and a null icon is returned
				// while it is off.
				return image_wnd.GetSlideshowMode() ? GraphicsCollection.Instance().GetTexture("TEXTURE_CHECK") : null;
			}
			
			public void OnClick() {
				// The mode is flipped before Destroy, so every toggle click also closes the menu.
				image_wnd.SetSlideshowMode(!image_wnd.GetSlideshowMode());
				menu.Destroy();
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
				// The full name is returned, with no cut to a maximum length.
				return GetName();
			}
		};
		
		items.add(new Slideshow());
	
		class RandomMode implements WindowOperator.Item
		{		
			public String GetName() {
				return L._Random.s();
			}
			
			public Texture GetIcon() {
				return image_wnd.GetRandomMode() ? GraphicsCollection.Instance().GetTexture("TEXTURE_CHECK") : null;
			}
			
			public void OnClick() {
				image_wnd.SetRandomMode(!image_wnd.GetRandomMode());
				menu.Destroy();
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
				return GetName();
			}
		};
		
		items.add(new RandomMode());
		
		class FitMode implements WindowOperator.Item
		{		
			public String GetName() {
				return L._FitWindow.s();
			}
			
			public Texture GetIcon() {
				return image_wnd.GetFitMode() ? GraphicsCollection.Instance().GetTexture("TEXTURE_CHECK") : null;
			}
			
			public void OnClick() {
				image_wnd.SetFitMode(!image_wnd.GetFitMode());
				menu.Destroy();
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
				return GetName();
			}
		};
		
		items.add(new FitMode());
		
		// The tags item takes a list, which here holds only the current file.
		List<FileItem> cur_img_file = new ArrayList<FileItem>();
		cur_img_file.add(image_wnd.GetCurFile());
		
		// GetCurFile is dereferenced here and on the line above, so the menu needs the window to
		// have a current file.
		if(image_wnd.GetCurFile().SupportsTags())
			items.add(new Commands.TagsItem(menu, cur_img_file));
		
		menu.SetContent(items);
		menu.SetTexture("TEXTURE_MENU_BACK");

		menu.SetSizeMode(GraphicView.SizeMode.Wrap);
		
		return menu;
	}
}
