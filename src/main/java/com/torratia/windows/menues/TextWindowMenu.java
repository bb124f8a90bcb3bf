/*
 * Builds the popup menus of a text editor window as lists of WindowOperator.Item objects. Each
 * item is a local class whose OnClick closes the open menu or menus and then calls one
 * WTextEditorWindow action. Top-level menus (Edit, File, View) are created with no parent menu.
 * Items that lead further, such as Functions, Encoding, Font size and Convert to encoding, leave
 * their menu open, read the clicked row's absolute y and pass it with the new submenu to
 * C.AlignSubmenu. Submenus receive their opener as parent_menu so a leaf item can destroy both
 * levels, and every builder fills its list before SetContent, then applies the back texture and
 * wrap sizing.
 */
package com.torratia.windows.menues;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.L;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WTextEditorWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.MultiLineText;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.physical.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static factories; each call builds fresh menu and item objects that capture the menu,
 * editor and parent view as final locals.
 */
public class TextWindowMenu {
	/**
	 * Create menu that appears after clicking "Edit" item in menu bar for text window
	 * context if context menu
	 * */
	public static WMenu CreateEditMenu(final GraphicView parent, final WTextEditorWindow editor, boolean context){	
		// Items are appended in display order; the menu is created before the item classes because
		// their OnClick handlers close over it.
		final List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		final WMenu menu = new WMenu(parent, null);
		
		// Cut, Copy, Erase and Select all are always enabled, show no icon and have no data item;
		// each destroys this menu before running its editor action.
		class Cut implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Cut.s();
			}
			@Override public String GetShortName() {
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				menu.Destroy();				
				editor.Cut();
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
		}
		items.add(new Cut());
		
		class Copy implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Copy.s();
			}
			@Override public String GetShortName() {
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				menu.Destroy();				
				editor.Copy();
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
		}		
		items.add(new Copy());
		
		class Paste implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Paste.s();
			}
			@Override public String GetShortName() {
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				menu.Destroy();				
				editor.Paste();
			}
			@Override public WWindowItem.Options GetOptions() {
				return C.context_menu_opts;
			}
			@Override public boolean Enabled() {				
				// Enablement is rechecked against the application-wide text clip buffer each time
				// it is asked, so Paste reports disabled while that buffer is null.
				return Application.Instance().GetTextClipbuffer()!=null;
			}
			@Override public DataItem GetItem() {
				return null;
			}			
		}		
		items.add(new Paste());
		
		class Erase implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Erase.s();
			}
			@Override public String GetShortName() {
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				menu.Destroy();				
				editor.Erase();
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
		}
		items.add(new Erase());
		
		class SelectAll implements WindowOperator.Item{
			@Override public String GetName() {
				return L._SelectAll.s();
			}
			@Override public String GetShortName() {
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				menu.Destroy();				
				editor.SelectAll();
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
		}
		items.add(new SelectAll());
		
		// Context popups stop after Select all; only the menu-bar Edit menu offers encoding
		// conversion.
		if(!context){
			class Convert2Encoding implements WindowOperator.Item{
				@Override public String GetName() {
					return L._Convert2Encoding.s();
				}
				@Override public String GetShortName() {
					return GetName();
				}
				@Override public Texture GetIcon() {
					return null;
				}
				@Override public void OnClick() {
					// This menu stays open as the parent of the encoding submenu; convert is true
					// here, so a choice converts the text to the new encoding instead of only
					// changing how its bytes are represented.
					int abs_y = menu.GetObjectForItem(this).GetAbsY();			
					WMenu enc_menu = CreateEncodingMenu(parent, menu, editor, true);
					
					C.AlignSubmenu(menu, enc_menu, abs_y);		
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
			}
			items.add(new Convert2Encoding());
		}			
		
		// Styling is applied after the content is set, the same sequence every builder in this
		// file follows.
		menu.SetContent(items);	
		menu.SetTexture("TEXTURE_MENU_BACK");
		menu.SetSizeMode(GraphicView.SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	/* Create menu that appears after clicking "File" item in menu bar for text window
	/* */
	public static WMenu CreateFileMenu(final GraphicView parent, final WTextEditorWindow editor){	
		final List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		final WMenu menu = new WMenu(parent, null);
		
		// Save calls OverwriteFile and Close calls Close, each after destroying this menu;
		// Functions instead opens a second-level menu.
		class Save implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Save.s();
			}
			@Override public String GetShortName() {
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				menu.Destroy();				
				editor.OverwriteFile();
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
		}		
		items.add(new Save());
		
		class Close implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Close.s();
			}
			@Override public String GetShortName() {
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				menu.Destroy();				
				editor.Close();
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
		}		
		items.add(new Close());

		class Functions implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Functions.s();
			}
			@Override public String GetShortName() {
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {				
				// Unlike Save and Close, Functions keeps this menu open and passes it as
				// parent_menu to the File submenu, whose item later destroys both.
				int abs_y = menu.GetObjectForItem(this).GetAbsY();			
				WMenu more_menu = CreateFileMoreMenu(parent, menu, editor);
				
				C.AlignSubmenu(menu, more_menu, abs_y);				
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
		}
		items.add(new Functions());				
		
		menu.SetContent(items);	
		menu.SetTexture("TEXTURE_MENU_BACK");
		menu.SetSizeMode(GraphicView.SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Second level menu for File menu
	 * Appears after clicking "Functions" item
	 * */
	public static WMenu CreateFileMoreMenu(final GraphicView parent, final WMenu parent_menu, 
			final WTextEditorWindow editor){		
		// The single entry destroys the parent File menu, then this submenu, and only then calls
		// ExecuteInShell on the editor.
		final List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		final WMenu menu = new WMenu(parent, parent_menu);
				
		class ExecuteAsShell implements WindowOperator.Item{
			@Override public String GetName() {
				return L._ExecuteAsShell.s();
			}
			@Override public String GetShortName() {
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				parent_menu.Destroy();
				menu.Destroy();
				editor.ExecuteInShell();							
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
		}
		items.add(new ExecuteAsShell());				
		
		menu.SetContent(items);	
		menu.SetTexture("TEXTURE_MENU_BACK");
		menu.SetSizeMode(GraphicView.SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Creates menu that appears after clicking "View" item in menu bar
	 * */
	public static WMenu CreateViewMenu(final GraphicView parent, final WTextEditorWindow editor){
		// View menu with two entries that each open a submenu beside the clicked row; neither
		// destroys this menu when clicked.
		final List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		final WMenu menu = new WMenu(parent, null);
		
		class Encoding implements WindowOperator.Item{
			@Override public String GetName() {
				return L._Encoding.s();
			}
			@Override public String GetShortName() {
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				int abs_y = menu.GetObjectForItem(this).GetAbsY();			
				// convert is false, so picking an encoding only changes how the existing bytes are
				// represented, unlike Convert to encoding in the Edit menu.
				WMenu enc_menu = CreateEncodingMenu(parent, menu, editor, false);				
				C.AlignSubmenu(menu, enc_menu, abs_y);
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
		}
		items.add(new Encoding());
		
		class FontSize implements WindowOperator.Item{
			@Override public String GetName() {
				return L._FontSize.s();
			}
			@Override public String GetShortName() {
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				int abs_y = menu.GetObjectForItem(this).GetAbsY();						
				
				WMenu font_menu = CreateFontSizeMenu(parent, menu, editor);
				
				C.AlignSubmenu(menu, font_menu, abs_y);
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
		}
		items.add(new FontSize());
						
		menu.SetContent(items);	
		menu.SetTexture("TEXTURE_MENU_BACK");
		menu.SetSizeMode(GraphicView.SizeMode.Wrap);
		
		return menu;
	}	
	
	/**
	 * Creates submenu with changes for font size
	 * */
	public static WMenu CreateFontSizeMenu(final GraphicView parent, final WMenu parent_menu, 
			final WTextEditorWindow editor){
		// Font sizes are the fifteen even values 12 through 40; each row is labelled with its
		// number, so 16 shows as "16".
		final List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		final WMenu menu = new WMenu(parent, parent_menu);
		
		final int[] szs = {12,14,16,18,20,22,24,26,28,30,32,34,36,38,40};
		// Each iteration declares and instantiates the local item class with that iteration's
		// size.
		for(int i=0;i<szs.length; i++){
			class FontSizeNo implements WindowOperator.Item{
				private int m_Sz;
				
				public FontSizeNo(int sz){m_Sz = sz;}
				
				@Override public String GetName() {					
					return ""+m_Sz;
				}
				@Override public String GetShortName() {
					return GetName();
				}
				@Override public Texture GetIcon() {
					// The check texture marks only the row equal to the editor's current font
					// size, so with a size not in the list, such as 15, no row is checked.
					return editor.GetFontSize()==m_Sz ? 
							GraphicsCollection.Instance().GetTexture("TEXTURE_CHECK") : null;
				}
				@Override public void OnClick() {
					// Closes the View menu and this submenu, then applies the size stored in this
					// row rather than any loop variable.
					parent_menu.Destroy();
					menu.Destroy();
					editor.SetFontSize(m_Sz);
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
			}
			items.add(new FontSizeNo(szs[i]));
		}		
		menu.SetContent(items);	
		menu.SetTexture("TEXTURE_MENU_BACK");
		menu.SetSizeMode(GraphicView.SizeMode.Wrap);
		
		return menu;		
	}	
	/**
	 * Second level menu after click to "Encoding"
	 * @param convert Convert text to some encoding. Otherwise only change representation of text bytes.
	 * */
	public static WMenu CreateEncodingMenu(final GraphicView parent, final WMenu parent_menu, 
			final WTextEditorWindow editor, final boolean convert){
		// Resulting layout: the ISO group row, the Windows group row, then one row per entry of
		// MultiLineText.encoding_other.
		final WMenu menu = new WMenu(parent, parent_menu);
		
		// These direct encoding items close parent_menu and this menu when chosen.
		List<WindowOperator.Item> enc_other_items = 
				CreateEncodingItems(parent, parent_menu, menu, editor, MultiLineText.encoding_other, convert);				
		
		class EncodingIso implements WindowOperator.Item{
			@Override public String GetName() {
				return L._ISO.s();
			}
			@Override public String GetShortName() {		
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				// Opening a group destroys the grandparent menu (View or Edit) at once, leaving
				// this encoding menu as the base of the group submenu.
				parent_menu.Destroy();
				
				int abs_y = menu.GetObjectForItem(this).GetAbsY();						
				// CreateMenu returns an empty styled menu; its items are built with this menu as
				// parent_menu and the group menu as menu, so choosing one destroys both.
				WMenu iso_menu = CreateMenu(parent, menu);
				List<WindowOperator.Item> enc_iso_items = 
						CreateEncodingItems(parent, menu, iso_menu, editor, MultiLineText.encoding_iso, convert);
				iso_menu.SetContent(enc_iso_items);
				
				C.AlignSubmenu(menu, iso_menu, abs_y);				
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
		}
		// Index 0 places ISO first; it must be inserted before the add at index 1, which would
		// otherwise throw IndexOutOfBoundsException when encoding_other is empty.
		enc_other_items.add(0, new EncodingIso());
		
		class EncodingWindows implements WindowOperator.Item{
			@Override public String GetName() {
				return L._WINDOWS.s();
			}
			@Override public String GetShortName() {		
				return GetName();
			}
			@Override public Texture GetIcon() {
				return null;
			}
			@Override public void OnClick() {
				parent_menu.Destroy();
				
				int abs_y = menu.GetObjectForItem(this).GetAbsY();						
				WMenu win_menu = CreateMenu(parent, menu);
				List<WindowOperator.Item> enc_win_items = 
						CreateEncodingItems(parent, menu, win_menu, editor, MultiLineText.encoding_windows, convert);
				win_menu.SetContent(enc_win_items);
				
				C.AlignSubmenu(menu, win_menu, abs_y);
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
		}
		// Windows sits second, directly after ISO and ahead of every ungrouped encoding.
		enc_other_items.add(1, new EncodingWindows());
		
		menu.SetContent(enc_other_items);
		menu.SetTexture("TEXTURE_MENU_BACK");
		menu.SetSizeMode(GraphicView.SizeMode.Wrap);
		
		return menu;
	}
	
	/**
	 * Creates a styled menu without content, for callers that must build items referring to the
	 * menu before they can fill it.
	 */
	private static WMenu CreateMenu(final GraphicView parent, final WMenu parent_menu){		
		final WMenu menu = new WMenu(parent, parent_menu);
		
		menu.SetTexture("TEXTURE_MENU_BACK");
		menu.SetSizeMode(GraphicView.SizeMode.Wrap);
		return menu;
	}
	
	/**
	* Creates text item for encoding in list. Also is used for encoding changing or set. Also encoding changing affects to opened window.
	* @param parent_menu menu that is closed after item choice
	* @param menu it is also closed
	* @param convert Convert text to some encoding. Otherwise only change representation of text bytes.
	* */
	public static List<WindowOperator.Item> CreateEncodingItems(final GraphicView parent, 
			final WMenu parent_menu, final WMenu menu, final WTextEditorWindow editor, 
				String[][] encodings, final boolean convert){
		// Each row of encodings must hold the encoding id at index 0 and its label at index 1; an
		// empty array gives an empty list, and a row shorter than two throws
		// ArrayIndexOutOfBoundsException.
		final List<WindowOperator.Item> items = new ArrayList<WindowOperator.Item>();
		
		for(int i=0;i<encodings.length; i++){
			class EncodingNo implements WindowOperator.Item{
				private String m_Enc, m_Descr;	
				
				public EncodingNo(String enc, String description){m_Enc=enc; m_Descr=description;}
				
				@Override public String GetName() {
					return m_Descr;
				}
				@Override public String GetShortName() {		
					return GetName();
				}
				@Override public Texture GetIcon() {
					// The check icon marks the item whose id equals the editor's current encoding
					// by exact string comparison, so ids differing only in letter case do not
					// match.
					return editor.GetEncoding().equals(m_Enc) ? 
							GraphicsCollection.Instance().GetTexture("TEXTURE_CHECK") 
								: null;					
				}
				@Override public void OnClick() {
					// Both menus are closed before the editor is touched; convert picks between
					// converting the text and only changing how its bytes are represented.
					parent_menu.Destroy();
					menu.Destroy();
					if(convert)
						editor.Convert2Encoding(m_Enc);
					else
						editor.SetEncoding(m_Enc);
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
			}			
			items.add(new EncodingNo(encodings[i][0], encodings[i][1]));			
		}
		
		return items;
	}
}
