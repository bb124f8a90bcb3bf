/*
 * Builds the desktop's start menu and two of its cascading submenus, each as a WMenu filled with
 * local Item implementations. Each builder collects Items into a list in display order, hands the
 * list to the menu with SetContent, and then sets texture, size mode and left alignment.
 * Start-menu rows that open a submenu highlight themselves, build the submenu with the start menu
 * as its owner, and place it against the start menu's right edge. Other rows hand off to
 * WindowsManager, DataManager, Application or an Android activity. Recent-document rows destroy
 * both their submenu and the start menu once clicked.
 */
package com.torratia.windows.menues;

import android.content.Intent;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.HelpActivity;
import com.torratia.windows.L;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.graphics.WWindowItem.ItemsPlacement;
import com.torratia.windows.graphics.WWindowItem.Options;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.GraphicView.SizeMode;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.model.WindowOperator.Item;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.DataItem;
import com.torratia.windows.physical.DataManager;
import com.torratia.windows.physical.LocalFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartMenues 
{
	/**
	 * Creates the six start-menu rows in a fixed order, which is also their on-screen order. It
	 * then sizes the menu from its laid-out rows: the width is the widest row, with 200 as the
	 * floor, and the height is 54 per item.
	 */
	static public WMenu CreateStartMenu(final GraphicView parent)
	{
		final List<Item> items = new ArrayList<Item>();
		
		// Declared final and created before the local classes so that their OnClick methods can
		// capture it and position submenus relative to it.
		final WMenu start_menu = new WMenu(parent, null,"TEXTURE_START_MENU_BACK");
		
		// my computer
		class MyComputerItem implements Item
		{
			@Override
			public String GetName() 
			{				
				return L._My_computer.s();
			}
			@Override
			public String GetShortName() 
			{				
				return GetName();
			}
			@Override
			public Texture GetIcon() 
			{								
				return GraphicsCollection.Instance().GetTexture("TEXTURE_ICON_PC");
			}
			@Override
			public void OnClick() 
			{	
				start_menu.HighlightItem(this);
				// The file window opens on C.GetSDCardFile(""). The listener is empty, so nothing
				// follows once the window is created.
				WindowsManager.Instance().CreateFileWindow(new LocalFileItem(C.GetSDCardFile("")), new WindowsManager.WindowCreatedListener() 
				{					
					@Override
					public void OnWindowCreated(WWindow wnd) 
					{
					}
				});				
			}									
			@Override
			public Options GetOptions() 
			{				
				return null;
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
		items.add(new MyComputerItem());
				
		// Recent documents
		class RecentDocumentsItem implements Item
		{
			@Override
			public String GetName() 
			{				
				return L._Recent_documents.s();
			}
			@Override
			public String GetShortName() 
			{				
				return GetName();
			}
			@Override
			public Texture GetIcon() 
			{								
				return GraphicsCollection.Instance().GetTexture("TEXTURE_DOCS");
			}
			@Override
			public void OnClick() 
			{							
				start_menu.HighlightItem(this);
				// The submenu is owned by start_menu, and the constructor leaves it unpositioned,
				// so the lines below place it.
				WMenu menu = CreateRecentDocumentsMenu(parent, start_menu);
				// The submenu opens level with this row of the start menu.
				int y = start_menu.GetAbsY();
				WWindowItem object = start_menu.GetObjectForItem(this);
				// If the menu has no row object for this item, y stays at the start menu's top
				// edge rather than the clicked row's.
				if(object != null)
				{
					y = object.GetAbsY();	
				}
				// x is the start menu's right edge, so the submenu cascades to the right, touching
				// it.
				menu.MoveTo(start_menu.GetAbsX() + start_menu.GetWidth(), y);
			}									
			@Override
			public Options GetOptions() 
			{
				// This is the only start-menu row with its own options, a 32 px icon drawn before
				// the text. Every other start-menu row returns null here.
				Options opts = new Options();
				opts.icon_size = 32;
				opts.padding_horiz = 10;
				opts.padding_vert = 20;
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
		}
		items.add(new RecentDocumentsItem());
		
		// Windows
		class WindowsItem implements Item
		{
			@Override
			public String GetName() 
			{				
				return L._Windows.s();
			}
			@Override
			public String GetShortName() 
			{				
				return GetName();
			}
			@Override
			public Texture GetIcon() 
			{								
				return GraphicsCollection.Instance().GetTexture("TEXTURE_WINDOWS");
			}
			@Override
			public void OnClick() 
			{							
				start_menu.HighlightItem(this);
				// The placement matches Recent documents, but the submenu comes from WindowsMenu.
				WMenu windows = WindowsMenu.CreateWindowsMenu(parent, start_menu);
				int y = start_menu.GetAbsY();
				WWindowItem object = start_menu.GetObjectForItem(this);
				if(object != null)
				{
					y = object.GetAbsY();	
				}
				windows.MoveTo(start_menu.GetAbsX() + start_menu.GetWidth(), y);	
			}									
			@Override
			public Options GetOptions() 
			{
				return null;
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
		items.add(new WindowsItem());
		
		// Network
		class NetworkItem implements Item
		{
			@Override
			public String GetName() 
			{				
				return L._Network.s();
			}
			@Override
			public String GetShortName() 
			{				
				return GetName();
			}
			@Override
			public Texture GetIcon() 
			{								
				return GraphicsCollection.Instance().GetTexture("TEXTURE_ICON_NETWORK");
			}
			@Override
			public void OnClick() 
			{	
				start_menu.HighlightItem(this);
				// No submenu opens here; the row is highlighted and a network window is requested.
				WindowsManager.Instance().CreateNetworkWindow();
			}									
			@Override
			public Options GetOptions() 
			{				
				return null;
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
		items.add(new NetworkItem());
		
		// Additional
		class MoreItem implements Item
		{
			@Override
			public String GetName() 
			{				
				return L._More.s();
			}
			@Override
			public String GetShortName() 
			{				
				return GetName();
			}
			@Override
			public Texture GetIcon() 
			{								
				return GraphicsCollection.Instance().GetTexture("TEXTURE_MORE");
			}
			@Override
			public void OnClick() 
			{				
				start_menu.HighlightItem(this);
				// More opens the submenu built by CreateMoreMenu, placed the same way as the other
				// cascading rows.
				WMenu more_menu = CreateMoreMenu(parent, start_menu);
				int y = start_menu.GetAbsY();
				WWindowItem item = start_menu.GetObjectForItem(this);
				if(item != null)
				{
					y = item.GetAbsY();	
				}
				more_menu.MoveTo(start_menu.GetAbsX() + start_menu.GetWidth(), y);
			}									
			@Override
			public Options GetOptions() 
			{				
				return null;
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
		items.add(new MoreItem());
		
		// All programs
		class AllProgramsItem implements Item
		{
			@Override
			public String GetName() 
			{				
				return L._All_programs.s();
			}
			@Override
			public String GetShortName() 
			{				
				return GetName();
			}
			@Override
			public Texture GetIcon() 
			{								
				return GraphicsCollection.Instance().GetTexture("TEXTURE_APPS");
			}
			@Override
			public void OnClick() 
			{	
				WMenu programs = AllProgramsMenues.CreateAllProgramsMenu(parent, start_menu);
				// Update runs before MoveTo because GetHeight is read for placement. For example,
				// with parent height 800 and programs height 300, y = 500, so the submenu's bottom
				// meets the parent's bottom.
				programs.Update();
				programs.MoveTo(start_menu.GetAbsX() + start_menu.GetWidth(), parent.GetHeight() - programs.GetHeight());				
				// Unlike the other rows, this one highlights itself after its submenu is placed.
				start_menu.HighlightItem(this);
			}									
			@Override
			public Options GetOptions() 
			{				
				return null;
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
		items.add(new AllProgramsItem());
		
		start_menu.SetChildInRectMode(false);		
		start_menu.SetFlags(WLayout.FLAG_ALIGN_TO_LEFT);		
		start_menu.SetContent(items);			
		// Update runs before the width loop below, which reads each row's width through
		// GetObjectForItem.
		start_menu.Update();		
		
		// calculating max width of the menu by its items
		int max_w = 200;
		// Rows with no object are skipped, and a row narrower than 200 never changes max_w.
		for(int i = 0; i < items.size(); i++)
		{			
			Item item = items.get(i);			
			WWindowItem w_item = start_menu.GetObjectForItem(item);
			if(w_item != null)
			{
				int w = w_item.GetWidth();
				if(w > max_w)
				{
					max_w = w;
				}
			}
		}
		
		// For example, if six items have a widest row of 180, the result is Resize(200, 324); if
		// the widest row is 260, it is Resize(260, 324).
		start_menu.Resize(max_w, items.size() * 54);						
		start_menu.SetDragDropMode(false);
		
		return start_menu;
	}
	
	/**
	 * Lists each path from the desktop params' recent documents, in stored order; an empty list
	 * gives an empty menu. The menu wraps its content and is returned unpositioned, leaving
	 * placement to the caller.
	 */
	static public WMenu CreateRecentDocumentsMenu(final GraphicView parent, final WMenu start_menu)
	{
		final List<Item> items = new ArrayList<Item>();
		
		final WMenu docs_menu = new WMenu(parent, start_menu);
		List<String> recent_docs = WindowsManager.Instance().GetDesktop().GetDesktopParams().GetRecentDocuments();
		for(int i = 0; i < recent_docs.size(); i++)
		{
			// A path is only wrapped here; whether the file exists is checked on click.
			File file = new File(recent_docs.get(i));			
			// The class is declared inside the loop, and each instance keeps the File given to its
			// constructor.
			class RecentDocItem implements Item
			{
				private File file;								
				public RecentDocItem(File file)
				{
					this.file = file;					
				}
				@Override
				public String GetName() 
				{				
					// The full absolute path serves as the name; GetShortName trims it for
					// display.
					return file.getAbsolutePath();
				}
				@Override
				public String GetShortName() 
				{				
					// Keeps the end of the absolute path, so the file name stays visible while the
					// leading directories are cut.
					return C.ReverseCutString(GetName(), C.MAX_RECENT_DOC_CHARS);
				}
				@Override
				public Texture GetIcon() 
				{								
					return null;
				}
				@Override
				public void OnClick() 
				{	
					// A missing file opens nothing, but the menus below still close.
					if(file.exists())
					{						
						LocalFileItem f_item = new LocalFileItem(file);				
						DataManager.Instance().ExecuteOpenItem(f_item);									
					}
					// Both menus are destroyed on every click, so a pick from the submenu also
					// dismisses the start menu.
					start_menu.Destroy();
					docs_menu.Destroy();
				}									
				@Override
				public Options GetOptions() 
				{				
					// Every recent-document row uses the shared C.context_menu_opts.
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
			items.add(new RecentDocItem(file));
		}
		
		docs_menu.SetSizeMode(SizeMode.Wrap);		
		docs_menu.SetContent(items);		
		docs_menu.SetTexture("TEXTURE_START_MENU_BACK");				
		docs_menu.SetFlags(WLayout.FLAG_ALIGN_TO_LEFT);		
		
		return docs_menu;
	}
	
	/**
	 * Builds four rows, owned by parent_menu, and returns the menu unpositioned. Unlike the
	 * recent-documents rows, these rows neither highlight themselves nor destroy any menu when
	 * clicked.
	 */
	static public WMenu CreateMoreMenu(final GraphicView parent, final WMenu parent_menu)
	{
		final List<Item> items = new ArrayList<Item>();
		
		final WMenu menu = new WMenu(parent, parent_menu);
		
		// process list
		class ServicesItem implements Item
		{
			@Override
			public String GetName() 
			{				
				return L._TaskManager.s();
			}
			@Override
			public String GetShortName() 
			{				
				return GetName();
			}
			@Override
			public Texture GetIcon() 
			{								
				return GraphicsCollection.Instance().GetTexture("TEXTURE_SERVICES");
			}
			@Override
			public void OnClick() 
			{				
				// Only a tasks window is requested; the menu stays open.
				WindowsManager.Instance().CreateTasksWindow();									
			}									
			@Override
			public Options GetOptions() 
			{				
				return null;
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
		items.add(new ServicesItem());
		
		// Mines game
		class MinesItem implements Item
		{
			@Override
			public String GetName() 
			{				
				return L._MinesGame.s();
			}
			@Override
			public String GetShortName() 
			{				
				return GetName();
			}
			@Override
			public Texture GetIcon() 
			{				
				return GraphicsCollection.Instance().GetTexture("TEXTURE_MINE_ICON");
			}
			@Override
			public void OnClick() 
			{
				WindowsManager.Instance().CreateMinesWindow();				
			}									
			@Override
			public Options GetOptions() 
			{				
				return null;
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
		items.add(new MinesItem());
		
		// Settings
		class SettingsItem implements Item
		{
			@Override
			public String GetName() 
			{				
				return L._Settings.s();
			}
			@Override
			public String GetShortName() 
			{				
				return GetName();
			}
			@Override
			public Texture GetIcon() 
			{								
				return GraphicsCollection.Instance().GetTexture("TEXTURE_SETTINGS");
			}
			@Override
			public void OnClick() 
			{					
				// Settings are opened through the Application singleton; the menu stays open.
				Application.Instance().OpenSettings();									
			}									
			@Override
			public Options GetOptions() 
			{				
				return null;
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
		items.add(new SettingsItem());
				
		// Help
		class HelpItem implements Item
		{
			@Override
			public String GetName() 
			{				
				return L._About.s();
			}
			@Override
			public String GetShortName() 
			{				
				return GetName();
			}
			@Override
			public Texture GetIcon() 
			{								
				return GraphicsCollection.Instance().GetTexture("TEXTURE_HELP");
			}
			@Override
			public void OnClick() 
			{				
		        Intent i = new Intent(Application.Instance(), HelpActivity.class);
		        // The activity is started from the application object rather than an Activity, and
		        // Android requires FLAG_ACTIVITY_NEW_TASK for that.
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        // The About row launches HelpActivity.
		        Application.Instance().startActivity(i);	
			}									
			@Override
			public Options GetOptions() 
			{				
				return null;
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
		items.add(new HelpItem());
						
		menu.SetContent(items);		
		menu.SetTexture("TEXTURE_START_MENU_BACK");				
		// The size wraps the four rows, since no explicit Resize is done, unlike the start menu.
		menu.SetSizeMode(GraphicView.SizeMode.Wrap);		
		menu.SetFlags(WLayout.FLAG_ALIGN_TO_LEFT);				
		
		return menu;
	}
}
