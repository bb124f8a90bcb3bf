/*
 * Shows the items a WindowOperator supplies inside a draggable window with a menu bar (File, Edit,
 * View), an icon bar (up button, selection-mode toggle and ctrl toggle), an optional tag panel and
 * a scrollable item list. The operator is attached with SetWindow, and the list arrives through
 * SetContent, which rebuilds the ScrollListLayout in vertical or horizontal form. The scroll
 * position is kept only when the data item on show has not changed. m_AreaScroll and
 * m_ItemsCtrlMode carry the toggle states across rebuilds, since each rebuild creates a new
 * container. The selection drives the bottom text, the File and Edit menus and the context menu,
 * all of which treat items as FileItems.
 */
package com.torratia.windows.graphics;

import android.graphics.Bitmap;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.GLControl;
import com.torratia.windows.L;
import com.torratia.windows.TagsDbHelper;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.gui.TouchEvent;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WGraphicCheckButton;
import com.torratia.windows.gui.WIcon;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WTextButton;
import com.torratia.windows.menues.Menues;
import com.torratia.windows.model.FileWindowOperator;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.DataItem;
import com.torratia.windows.physical.FileItem;
import com.torratia.windows.physical.TaggedListItem;

import java.util.ArrayList;
import java.util.List;

public class WItemsWindow extends WWindow {
	private WLayout menu_bar;
	protected WLayout icons_bar;
	private WLayout items_layout;
	private WLayout tag_layout;	
	/**
	 * Height of the tag panel: 0 while tags are off, 96 while on; OnSizeChanged takes it from the
	 * height of the item area.
	 */
	private int m_TagsPanelHeight = 0;
	private WindowOperator m_Operator;
	/**
	 * Items last given to SetContent; each rebuild makes one WWindowItem per entry, in this order.
	 */
	private List<WindowOperator.Item> m_Items = new ArrayList<WindowOperator.Item>();
	/**
	 * Replaced, not reused, on every rebuild, so every setting on it is applied again after each
	 * ConstructVerticalList or ConstructHorizontalList.
	 */
	private ScrollListLayout m_Container;
	private WindowOperator.ViewType m_ViewType = WindowOperator.ViewType.VerticalList;
	/**
	 * True when drags scroll the list, false when they draw a multiple-selection area; it starts
	 * false, so a new window opens in selection mode.
	 */
	private boolean m_AreaScroll = false;
	/**
	 * Wanted ctrl state, copied onto each new container when it is built.
	 */
	private boolean m_ItemsCtrlMode = false;
	private WTagList tag_list;

	private GraphicView GetItemsContainer() {
		return m_Container;
	}
	
	/**
	 * Unlike SetViewType, which rebuilds at once from the stored items, this goes back through the
	 * operator so the content is supplied again.
	 */
	public void ChangeViewType(WindowOperator.ViewType view) {
		m_ViewType  = view;
		RefreshData();
	}
	
	public WindowOperator.ViewType GetViewType() {
		return m_ViewType;
	}

	private WGraphicButton up_button;
	private WGraphicCheckButton select_button;
	private WGraphicCheckButton ctrl_button;

	/**
	 * SetContent later compares the container's old item with this operator's item, so a new
	 * operator keeps the scroll position only if it holds the very same item.
	 */
	public void SetOperator(WindowOperator oper) {
		SetTitle(oper.GetTitleString());
		m_Operator = oper;
		SetDataItem(m_Operator.GetDataItem());		
		m_Operator.SetWindow(this);
	}

	public WindowOperator GetOperator() {
		return m_Operator;
	}

	/**
	 * Gathers every child of the current container and hands them to SelectChildren in a single
	 * call.
	 */
	public void SelectAll() {
		List<GraphicView> all = new ArrayList<GraphicView>();
		for (int i=0; i<m_Container.GetChildrenCount(); i++) {
			all.add(m_Container.GetChild(i));
		}
		m_Container.SelectChildren(all);
	}

	/**
	 * ClearSelection does nothing in ctrl mode, so the mode is lifted while the inverted set
	 * replaces the selection.
	 */
	public void InvertSelection() {
		List<GraphicView> inverted = new ArrayList<GraphicView>();
		for (int i=0; i<m_Container.GetChildrenCount(); i++) {
			GraphicView child = m_Container.GetChild(i);
			if (!m_Container.GetSelectedChildren().contains(child)) {
				inverted.add(child);
			}
		}
		boolean ctrl_mode = m_Container.IsCtrlEnabled();
		m_Container.SetCtrlMode(false);
		m_Container.SelectChildren(inverted);
		m_Container.SetCtrlMode(ctrl_mode);
	}

	/**
	 * Reads the state from the container rather than from m_ItemsCtrlMode; gives false while no
	 * container exists.
	 */
	private boolean GetItemsCtrlMode() {
		return ((m_Container != null) ? m_Container.IsCtrlEnabled() : false);
	}

	/**
	 * Keeps the field, the container and the button in step; it also works before a container
	 * exists, when only the container step is skipped.
	 */
	private void SetItemsCtrlMode(boolean enabled) {
		m_ItemsCtrlMode = enabled;
		if (m_Container != null)
			m_Container.SetCtrlMode(m_ItemsCtrlMode);
		ctrl_button.SetChecked(m_ItemsCtrlMode);
	}

	/**
	 * With true, drags scroll the list and the select button shows unchecked; with false, drags
	 * make a multiple selection and the button shows checked. The flag is stored even without a
	 * container, so the next rebuild applies it.
	 */
	private void SetSelectionMode(boolean area_scroll) {
		if (area_scroll) {
			select_button.SetChecked(false);
			if (m_Container != null) {				
				m_Container.SetMultipleSelectionMode(false);
				m_Container.SetScrollingMode(true);
			}
		} else {
			select_button.SetChecked(true);
			if (m_Container != null) {				
				m_Container.SetMultipleSelectionMode(true);
				m_Container.SetScrollingMode(false);
			}
		}
		m_AreaScroll = area_scroll;		
	}

	/**
	 * Builds the bars and layouts in the order they stack; the operator is attached last, once
	 * items_layout exists to hold the list.
	 */
	public WItemsWindow(GraphicView parent, WindowOperator operator) {
		super(parent, operator.GetTitleString());
		m_Operator = operator;
		SetDataItem(m_Operator.GetDataItem());
		menu_bar = new WLayout(GetContentLayout(), "TEXTURE_MENU_BAR");
		menu_bar.SetGravity(WLayout.Gravity.Begin);

		// Pressing the bar records the absolute press point and sets ACTION_MOVE on the window, so
		// the window can be dragged by its menu bar. It also brings the window to the front.
		menu_bar.SetOnDownListener(new Listeners.OnDownListener() {
			@Override
			public void OnDown(GraphicView view, int x, int y, boolean secondary) {
				m_DownX = menu_bar.GetAbsX() + x;
				m_DownY = menu_bar.GetAbsY() + y;

				m_CurAction = ACTION_MOVE;
				WindowsManager.Instance().GetDesktop().SetActiveWindow(WItemsWindow.this);
			};
		});
		
		// Menu buttons line up left to right in creation order; each opens its menu with the left
		// edge at the button and the top at the bottom edge of the menu bar.
		final WTextButton file_btn = new WTextButton(menu_bar, "FONT_MENUES",
				C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED);
		file_btn.SetText(L._file.s());
		
		// Both the window's item and every selected item are cast to FileItem, so this menu needs
		// a file-backed window.
		Listeners.OnClickListener file_btn_listener = new Listeners.OnClickListener() {
			@Override
			public void OnClick(GraphicView view) {
				FileItem cur_dir = (FileItem) GetDataItem();				
				List<DataItem> selected = GetItemsContainer().GetSelectedItems();
				List<FileItem> items = new ArrayList<FileItem>();
				for (int i=0; i<selected.size(); i++) {
					items.add((FileItem) selected.get(i));
				}

				WMenu menu = Menues.CreateWindowFileMenu(
						WindowsManager.Instance().GetDesktop(),
						WItemsWindow.this,
						cur_dir,
						items);
				menu.MoveTo(file_btn.GetAbsX(), menu_bar.GetAbsY() + menu_bar.GetHeight());
			};
		};
		file_btn.SetListener(file_btn_listener);

		// Unlike the File menu, the Edit menu gets only the selected items, not the current
		// directory.
		final WTextButton edit_btn = new WTextButton(menu_bar, "FONT_MENUES",
				C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED);
		Listeners.OnClickListener edit_btn_listener = new Listeners.OnClickListener() {
			@Override
			public void OnClick(GraphicView view) {
				List<DataItem> selected = GetItemsContainer().GetSelectedItems();				
				List<FileItem> items = new ArrayList<FileItem>();
				for (int i=0; i<selected.size(); i++) {
					items.add((FileItem) selected.get(i));
				}

				WMenu menu = Menues.CreateWindowEditMenu(
						WindowsManager.Instance().GetDesktop(),
						WItemsWindow.this,
						items);
				menu.MoveTo(edit_btn.GetAbsX(), menu_bar.GetAbsY() + menu_bar.GetHeight());
			};
		};

		edit_btn.SetText(L._edit.s());
		edit_btn.SetListener(edit_btn_listener);

		final WTextButton view_btn = new WTextButton(menu_bar, "FONT_MENUES",
				C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED);
		Listeners.OnClickListener view_btn_listener = new Listeners.OnClickListener() {
			@Override
			public void OnClick(GraphicView view) {
				WMenu menu = Menues.CreateWindowViewMenu(WindowsManager.Instance().GetDesktop(), WItemsWindow.this);
				menu.MoveTo(view_btn.GetAbsX(), menu_bar.GetAbsY() + menu_bar.GetHeight());
			};
		};
		view_btn.SetText(L._view.s());
		view_btn.SetListener(view_btn_listener);

		icons_bar = new WLayout(GetContentLayout(), "TEXTURE_MENU_BAR");
		icons_bar.SetGravity(WLayout.Gravity.Begin);
		// Same drag-and-activate handling as the menu bar, so either bar can move the window.
		icons_bar.SetOnDownListener(new Listeners.OnDownListener() {
			@Override
			public void OnDown(GraphicView view, int x, int y, boolean secondary) {
				m_DownX = icons_bar.GetAbsX() + x;
				m_DownY = icons_bar.GetAbsY() + y;

				m_CurAction = ACTION_MOVE;
				WindowsManager.Instance().GetDesktop().SetActiveWindow(WItemsWindow.this);
			};
		});

		// Stays empty and zero high until SetTagsMode fills it.
		tag_layout = new WLayout(GetContentLayout(), "TEXTURE_MENU_BAR");

		up_button = new WGraphicButton(icons_bar, "TEXTURE_UP_DIR",
				"TEXTURE_UP_DIR2",
				new Listeners.OnClickListener() {
			@Override
			public void OnClick(GraphicView view) {
				m_Operator.OnUpButtonPressed();
			}
		});

		up_button.Resize(48, 48);
		// Empty 64x48 icon used only as a gap between the up button and the two toggles.
		new WIcon(icons_bar, (Texture) null).Resize(64, 48);		

		select_button = new WGraphicCheckButton(icons_bar, 
				"TEXTURE_CHK_SEL1",
				"TEXTURE_CHK_SEL2",
				new Listeners.OnClickListener() {
			@Override
			public void OnClick(GraphicView view) {
				// Each press flips between area scrolling and multiple selection.
				SetSelectionMode(!m_AreaScroll);
			}
		});

		select_button.Resize(44, 44);

		ctrl_button = new WGraphicCheckButton(icons_bar,
				"TEXTURE_CTRL1",
				"TEXTURE_CTRL2",
				new Listeners.OnClickListener() {			
					@Override
					public void OnClick(GraphicView view) {						
						// Flips the ctrl mode; SetItemsCtrlMode also sets the button's check
						// state, so it always matches the field.
						if (m_ItemsCtrlMode)
							SetItemsCtrlMode(false);
						else
							SetItemsCtrlMode(true);
					}
				});

		ctrl_button.Resize(44, 44);

		
		// Created last but placed by OnSizeChanged below the tag panel.
		items_layout = new WLayout(GetContentLayout(), "TEXTURE_FILES_BACK");
		m_Operator.SetWindow(this);
	}

	@Override
	public void SetContent(List<WindowOperator.Item> items) {
		// Leaving a tag list hides the tag panel; a TaggedListItem keeps it open.
		if (!(m_Operator.GetDataItem() instanceof TaggedListItem))
			SetTagsMode(false);


		m_Items = items;
		SetTitle(m_Operator.GetTitleString());		
		// The item of the list on show: SetOperator has already set the window's own item.
		DataItem old_item = m_Container == null ? null : m_Container.GetDataItem();
		DataItem new_item = m_Operator.GetDataItem();
		SetDataItem(m_Operator.GetDataItem());

		// The same item, e.g. the same directory shown again, keeps the scroll position; a
		// different item starts at the top.
		if (old_item == new_item)
			UpdateContent(true);
		else
			UpdateContent(false);
	}

	/**
	 * Rebuilds directly from the stored items and keeps the scroll position.
	 */
	public void SetViewType(WindowOperator.ViewType view_type) {
		m_ViewType = view_type;
		UpdateContent(true);
	}

	/**
	 * Selection and ctrl modes are applied again because the rebuilt container starts with its own
	 * settings.
	 */
	private void UpdateContent(boolean preserve_pos) {
		items_layout.DestroyAllChildren();
		ConstructList(preserve_pos);
		SetSelectionMode(m_AreaScroll);
		SetItemsCtrlMode(GetItemsCtrlMode());
	}

	/**
	 * Any view type other than VerticalList gets the horizontal layout; an existing container is
	 * removed from items_layout first.
	 */
	private void ConstructList(boolean preserve_pos) {
		if (m_Container != null)
			items_layout.DestroyChild(m_Container);
		if (m_ViewType == WindowOperator.ViewType.VerticalList)
			ConstructVerticalList(preserve_pos);
		else
			ConstructHorizontalList(preserve_pos);
	}

	/**
	 * The scroll position is read from the previous container before m_Container is replaced; 0
	 * doubles as "nothing kept", so ScrollTo is skipped both then and when the list was at the
	 * top.
	 */
	private void ConstructVerticalList(boolean preserve_scroll) {
		float scroll_percent = 0;
		if (preserve_scroll && m_Container != null)
			scroll_percent = m_Container.GetScrollPercent();

		m_Container = new ScrollListLayout(items_layout, false);
		m_Container.SetDragDropMode(true);
		m_Container.SetDataItem(m_Operator.GetDataItem());
		SetItemsCtrlMode(m_ItemsCtrlMode);
		m_Container.SetSizeMode(GraphicView.SizeMode.Fill);
		m_Container.SetItemsPadding(4);
		
		// Items without their own options get small icons with text to the right; options set on
		// an item are used as they are.
		for (int i=0; i<m_Items.size(); i++) {
			WWindowItem.Options opts = m_Items.get(i).GetOptions();
			if (opts == null) {
				opts = new WWindowItem.Options();
				opts.icon_size = Application.Instance().GetGuiPrefs().small_icons_size.value; // SMALL ICON SIZE
				opts.text_color = C.CLR_FILES_TEXT;
				opts.placement = WWindowItem.ItemsPlacement.Horizontal_Icon_Text;
			}
			WWindowItem w_item = new WWindowItem(m_Container, m_Items.get(i), opts);
			w_item.SetDoubleClickMode(true);
			w_item.SetTag("item");

			SetListenersToItem(w_item);
		}
		m_Container.SetMultipleSelectionMode(true);

		if (scroll_percent != 0.0f)
			m_Container.ScrollTo(scroll_percent);
	}

	/**
	 * Both layouts share these handlers: a press focuses the window, a release updates the bottom
	 * text, a long press opens the context menu.
	 */
	private void SetListenersToItem(final WWindowItem w_item) {
		w_item.SetOnDownListener(new Listeners.OnDownListener() {
			@Override
			public void OnDown(GraphicView view, int x, int y, boolean secondary) {
				WindowsManager.Instance().SetFocused(WItemsWindow.this);
			}
		});

		w_item.SetOnUpListener(new Listeners.OnUpListener() {
			@Override
			public void OnUp(boolean secondary) {                    
				if (m_Container != null) {
					List<GraphicView> selected = m_Container.GetSelectedChildren();
					// With exactly one child selected the bottom text describes it; with none or
					// several it is cleared. The data item is cast to FileItem.
					if (selected.size() == 1) {
						FileItem item = (FileItem) selected.get(0).GetDataItem();
						SetLowerPanelItem(item);
					} else {
						SetBottomText(""); /* none or several items selected */
					}
				}
			}
		});

		w_item.SetOnLongClickListener(new Listeners.OnLongClickListener() {
			@Override
			public void OnLongClick(GraphicView view) {					
				// Ignored while a drag is running, so a hold that starts a drag does not also open
				// a menu.
				if (!WindowsManager.Instance().GetDesktop().DragInProcess()) {
					// Passes the item's position within its parent as touch coordinates;
					// OnTouchEvent adds the window's own position to place the menu.
					OnTouchEvent(TouchEvent.Event_Secondary_Down, w_item.GetRelX(), w_item.GetRelY());
				}
			}
		});
	}

	/**
	 * Directories show only the name; files add the size label and Length(false) formatted by
	 * C.PrintSize.
	 */
	private void SetLowerPanelItem(FileItem file_item) {
		String text = "";
		if (file_item.IsDir()) {
			text += file_item.GetName();                    
		} else {
			text += file_item.GetName();
			long size_bytes = file_item.Length(false);
			text += " " + L._Size.s() + C.PrintSize(size_bytes, false);
		}
		SetBottomText(text);
	}

	private void ConstructHorizontalList(boolean preserve_scroll) {
		float scroll_percent = 0;
		if (preserve_scroll && m_Container != null)
			scroll_percent = m_Container.GetScrollPercent();

		// The true argument selects the horizontal form; padding is 12 here against 4 in the
		// vertical list.
		m_Container = new ScrollListLayout(items_layout, true);
		m_Container.SetDragDropMode(true);
		m_Container.SetDataItem(m_Operator.GetDataItem());
		SetItemsCtrlMode(m_ItemsCtrlMode);
		m_Container.SetSizeMode(GraphicView.SizeMode.Fill);
		m_Container.SetItemsPadding(12);

		for (int i=0; i<m_Items.size(); i++) {
			WWindowItem.Options opts = m_Items.get(i).GetOptions();
			if (opts == null) {
				opts = new WWindowItem.Options();
				opts.icon_size = Application.Instance().GetGuiPrefs().GetLargeIconSize().first; // LARGE ICON SIZE
				opts.text_color = C.CLR_FILES_TEXT;
				opts.placement = WWindowItem.ItemsPlacement.Vertical_Icon_Text;
			}
			final DataItem item = m_Items.get(i).GetItem();
			final WWindowItem w_item = new WWindowItem(m_Container, m_Items.get(i), opts);
			w_item.SetDoubleClickMode(true);
			
			// Loads the icon lazily: the cache check and the bitmap build run as a background
			// task, while every texture change is queued with AddTask for the GL thread. A texture
			// cached under the item's unique name is reused; otherwise a bitmap of the large icon
			// size is made, loaded into the cache and set, and a null bitmap falls back to the
			// standard icon.
			final GLControl.GLTask load_image = new GLControl.GLTask() {
				@Override
				public void Run() {
					// The task runs later than it is queued, so a window destroyed in between does
					// no work.
					if (!IsDestroyed()) {
						final Texture cached = GLControl.Instance().GetTextureCache().GetTexture(item.GetUniqueName());
						if (cached != null) {
							GLControl.GLTask reload_from_cache = new GLControl.GLTask() {
								@Override
								public void Run() {
									w_item.ChangeIcon(cached);
								}
							};
							GLControl.Instance().AddTask(reload_from_cache);
						} else {						
							int texture_size = Application.Instance().GetGuiPrefs().GetLargeIconSize().first;
							final Bitmap icon = item.GetIcon(texture_size, texture_size);

							if (icon != null) {
								GLControl.GLTask create_texture = new GLControl.GLTask() {
									@Override
									public void Run() {
										Texture newly_cached = GLControl.Instance().GetTextureCache().LoadTexture(item.GetUniqueName(), icon);
										w_item.ChangeIcon(newly_cached);					
									}
								};
								GLControl.Instance().AddTask(create_texture);
							} else {
								/* fall back to the standard icon, on the GL thread too */
								GLControl.Instance().AddTask(new GLControl.GLTask() {
									@Override
									public void Run() {
										w_item.ReloadStdIcon();
									}
								});
							}
						}
					}
				}
			};

			// Icons live only while an item is visible: showing it queues load_image, hiding it
			// clears the icon, so off-screen items hold no icon.
			w_item.SetOnVisibilityChangedListener(new Listeners.OnVisibilityChangedListener() {
				@Override
				public void OnVisibilityChanged(boolean visible) {
					if (visible)
						GLControl.Instance().AddBackgroundTask(load_image);
					else
						w_item.ClearIcon();
				}
			});

			// Labels are at least as wide as a large icon; with the cut-names flag they are also
			// at most that wide, so each label is exactly icon width.
			w_item.GetTextLabel().SetMinWidth(Application.Instance().GetGuiPrefs().GetLargeIconSize().first);
			if (m_Operator.GetCutNamesFlag()) {
				w_item.GetTextLabel()
				.SetMaxWidth(Application.Instance().GetGuiPrefs().GetLargeIconSize().first);
			}
			
			SetListenersToItem(w_item);
			w_item.SetTag("item");
			
		}

		m_Container.SetMultipleSelectionMode(true);

		if (scroll_percent != 0.0f)
			m_Container.ScrollTo(scroll_percent);
	}

	@Override
	public void OnSizeChanged(int w, int h) {
		super.OnSizeChanged(w, h);

		// Fixed bar heights: 38 + 48 = 86, which is the hard-coded top offset used for the tag
		// panel and the item area below.
		int menu_height = 38;
		int icons_height = 48;

		int width = GetContentLayout().GetWidth();
		int height = GetContentLayout().GetHeight();

		menu_bar.Resize(width, menu_height);
		icons_bar.Resize(width, icons_height);
		// Example: content height 500 with tags off gives an item area 414 high at y 86; with tags
		// on, the panel takes 96 from y 86 and the items get 318 at y 182.
		items_layout.Resize(width, height - menu_height - icons_height - 
				m_TagsPanelHeight);

		tag_layout.Resize(width, m_TagsPanelHeight);
		
		menu_bar.MoveTo(0, 0);
		icons_bar.MoveTo(0, menu_height);
		tag_layout.MoveTo(0, 86);

		items_layout.MoveTo(0, m_TagsPanelHeight + 86);
	}

	@Override
	public boolean OnTouchEvent(TouchEvent event, int x, int y) {
		// Without a container the event is not handled.
		if (m_Container == null)
			return false;
		if (event == TouchEvent.Event_Secondary_Down) {
			/* context menu */
			List<DataItem> selected = GetItemsContainer().GetSelectedItems();
			FileItem window_item = (FileItem) GetDataItem();
			WMenu context_menu = null;
			// An empty selection opens the no-file menu only when the window's item is a
			// directory; a secondary press returns true in every case, so it goes no further.
			if (selected.size() == 0 && window_item.IsDir()) {
				context_menu = Menues.CreateNoFileContextMenu(GetParent(), this, window_item);
				m_Container.RemoveSelectionRect();
				C.MoveContextMenuTo(context_menu, GetRelX() + x, GetRelY() + y);
			} else if (selected.size() > 0) {
				/* files are selected */
				FileItem dir = (FileItem) GetDataItem();
				List<FileItem> items = new ArrayList<FileItem>();
				for (int i=0; i<selected.size(); i++) {
					items.add((FileItem) selected.get(i));
				}

				context_menu = Menues.CreateFileContextMenu(GetParent(), items, dir);
				m_Container.RemoveSelectionRect();
				C.MoveContextMenuTo(context_menu, GetRelX() + x, GetRelY() + y);
			}

			return true;
		} else {		
			// The count shows only during a move with more than one child selected; a new press
			// clears it.
			if (event == TouchEvent.Event_Move) {
				int selected = m_Container.GetSelectedChildren().size();
				if (selected > 1)
					SetBottomText(L._selected.s() + selected);			
			} else if (event == TouchEvent.Event_Down) {
				SetBottomText("");
			}

			return super.OnTouchEvent(event, x, y);
		}
	}

	@Override
	public void RefreshData() {		
		// Attaching the operator again is how content gets refreshed; the window builds no list
		// itself here.
		m_Operator.SetWindow(this);
	}

	public boolean TagsEnabled() {
		return m_TagsPanelHeight > 0;
	}

	/**
	 * Each change of the chosen tags replaces the operator with a FileWindowOperator over a
	 * TaggedListItem of the paths that carry those tags; the up button stays hidden while the
	 * panel shows.
	 */
	public void SetTagsMode(boolean enabled) {
		if (enabled) {
			m_TagsPanelHeight = 96;             
			tag_layout.DestroyAllChildren();
			tag_list = new WTagList(tag_layout, new WTagList.TagsChangedListener() {				
				@Override						
				public void OnTagsChanged(List<String> selected_tags) {
					TagsDbHelper h = new TagsDbHelper();
					List<String> pathes = h.GetForTags(selected_tags);
					TaggedListItem item = new TaggedListItem(pathes, selected_tags);
					SetOperator(new FileWindowOperator(item));
				}
			});

			TagsDbHelper h = new TagsDbHelper();
			List<String> tags = h.GetTagsList();
			tag_list.SetTags(tags);
			tag_list.SetSizeMode(GraphicView.SizeMode.Fill);
			up_button.SetVisible(false);
		} else {
			tag_layout.DestroyAllChildren();
			m_TagsPanelHeight = 0;
			up_button.SetVisible(true);
		}
		// Applies the current size again so that the new m_TagsPanelHeight reaches the layout.
		Resize(GetWidth(), GetHeight());            
	}	
}
