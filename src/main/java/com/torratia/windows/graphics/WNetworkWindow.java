/*
 * Shows a NetworkWindowOperator's items in a window made of a draggable menu bar, an icons bar
 * with an add button, and an items area. SetContent stores the items, refreshes the title and data
 * item, and rebuilds the list: UpdateContent clears items_layout and ConstructList creates a new
 * ScrollListLayout with one WWindowItem per item. The add button opens a message box that offers
 * manual IP entry or an autoscan run on a new thread. The constructor and RefreshData both
 * register this window with the operator through SetWindow.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.EditableValue;
import com.torratia.windows.GLControl;
import com.torratia.windows.L;
import com.torratia.windows.graphics.WWindowItem.ItemsPlacement;
import com.torratia.windows.graphics.WWindowItem.Options;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.GraphicView.SizeMode;
import com.torratia.windows.gui.Listeners.OnClickListener;
import com.torratia.windows.gui.Listeners.OnDownListener;
import com.torratia.windows.gui.Listeners.OnLongClickListener;
import com.torratia.windows.gui.Listeners.OnUpListener;
import com.torratia.windows.gui.TouchEvent;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WLayout.Gravity;
import com.torratia.windows.menues.Menues;
import com.torratia.windows.model.NetworkWindowOperator;
import com.torratia.windows.model.NetworkWindowOperator.NetworkWindowItem;
import com.torratia.windows.model.WindowOperator;
import com.torratia.windows.model.WindowOperator.Item;
import com.torratia.windows.model.WindowsManager;

import java.util.ArrayList;
import java.util.List;

public class WNetworkWindow extends WWindow {

	private WLayout menu_bar;
	private WLayout icons_bar;
	private WLayout items_layout;
	private WGraphicButton add_button;
	/**
	 * Starts empty, so a list built before any SetContent call has no items.
	 */
	private List<Item> m_Items = new ArrayList<Item>();
	private GraphicView m_Container;
	private NetworkWindowOperator m_Operator;
	
	public WNetworkWindow(GraphicView parent, NetworkWindowOperator operator) {
		// The operator is dereferenced right away, so a null operator throws here.
		super(parent, operator.GetTitleString());
		m_Operator = operator;
		
		SetDataItem(m_Operator.GetDataItem());

		menu_bar = new WLayout(GetContentLayout(),"TEXTURE_MENU_BAR");
		menu_bar.SetGravity(Gravity.Begin);

		// pressing the bars starts dragging the window
		menu_bar.SetOnDownListener(new OnDownListener() {
			@Override
			public void OnDown(GraphicView view, int x, int y, boolean secondary) {
				m_DownX = menu_bar.GetAbsX() + x;
				m_DownY = menu_bar.GetAbsY() + y;
				m_CurAction = ACTION_MOVE;
				WindowsManager.Instance().GetDesktop().SetActiveWindow(WNetworkWindow.this);
			}
		});

		icons_bar = new WLayout(GetContentLayout(),"TEXTURE_MENU_BAR");
		icons_bar.SetGravity(Gravity.Begin);

		icons_bar.SetOnDownListener(new OnDownListener() {
			@Override
			public void OnDown(GraphicView view, int x, int y, boolean secondary) {
				m_DownX = icons_bar.GetAbsX() + x;
				m_DownY = icons_bar.GetAbsY() + y;
				m_CurAction = ACTION_MOVE;
				WindowsManager.Instance().GetDesktop().SetActiveWindow(WNetworkWindow.this);
			}
		});

		add_button = new WGraphicButton(icons_bar,"TEXTURE_ADD","TEXTURE_ADD",new OnClickListener() {
			@Override
			public void OnClick(GraphicView view) {
				// The message box's OK slot is used for IP entry and its cancel slot for autoscan;
				// WMessageBox destroys the box before either action runs.
				final WMessageBox msgbox = new WMessageBox(WindowsManager.Instance().GetDesktop(),"",L._Add_remote_host.s(),L._Enter_ip.s(),new OnClickListener() {
					@Override
					public void OnClick(GraphicView view) {
						// Starts from an empty value; its OnEditCompleted adds the host and
						// refreshes only when ValidIp accepts the text, and otherwise shows an
						// error message.
						EditableValue value = new EditableValue("") {
							@Override
							public void OnEditCompleted(String value) {
								if(m_Operator.ValidIp(value)) {
									m_Operator.AddHost(value);
									RefreshData();
								} else {
									C.ShowMessage("", L._Err13.s());
								}
							}
						};
						GLControl.Instance().AddObservableValue(value);
						Application.Instance().OpenEditDialog(L._Edit_ip.s());
					}
				},
				L._Autoscan.s(),new OnClickListener() {
					@Override
					public void OnClick(GraphicView view) {
						// The dialog cannot be cancelled and is handed to ExecuteAutoscan, then
						// destroyed at the end of the runnable.
						final ProgressDialog dlg = new ProgressDialog(WindowsManager.Instance().GetDesktop(), "");
						dlg.SetCancellable(false);
						dlg.MoveToCenter();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								m_Operator.ExecuteAutoscan(dlg);
								// The no-hosts check reads the desktop's known-host count, not the
								// operator.
								if(WindowsManager.Instance().GetDesktop().GetKnownHostsCount() == 0) {
									C.ShowMessage("", L._No_hosts_found.s());
								}
								RefreshData();
								dlg.Destroy();
							}
						};
						// The scan runs on a new thread, so RefreshData, ShowMessage and
						// dlg.Destroy are called off the thread that handled the click.
						Thread t = new Thread(r);
						t.start();
					}
				});
				msgbox.MoveToCenter();
			}
		});
		add_button.Resize(48, 48);
		
		
		items_layout = new WLayout(GetContentLayout(),"TEXTURE_FILES_BACK");
		
		// Registration with the operator comes after items_layout is built, because SetContent's
		// rebuild needs it.
		m_Operator.SetWindow(this);
	}

	private GraphicView GetItemsContainer() {
		return m_Container;
	}
	
	public void RemoveItem(NetworkWindowItem item) {
		m_Operator.RemoveItem(item);
		RefreshData();
	}
	
	 public WindowOperator GetOperator() {
		 return m_Operator;
	 }
	 
	@Override
	public void SetContent(List<Item> items) {
		m_Items = items;
		SetTitle(m_Operator.GetTitleString());
		SetDataItem(m_Operator.GetDataItem());
		UpdateContent();
	}
	
	private void UpdateContent() {
		items_layout.DestroyAllChildren();
		ConstructList();
	}
	
		
	private void ConstructList() {
		// m_Container is null only before the first list is built.
		if(m_Container != null)
			items_layout.DestroyChild(m_Container);
		m_Container = new ScrollListLayout(items_layout,true);
		m_Container.SetDragDropMode(false);
		m_Container.SetDataItem(m_Operator.GetDataItem());

		m_Container.SetSizeMode(SizeMode.Fill);
		
		for(int i = 0; i < m_Items.size(); i++) {
			Options opts = m_Items.get(i).GetOptions();
			// Items without options get defaults: the small icon size from the GUI prefs, the
			// files text color and a vertical icon-and-text placement.
			if(opts == null) {
				opts = new Options();
				opts.icon_size = Application.Instance().GetGuiPrefs().small_icons_size.value;
				opts.text_color = C.CLR_FILES_TEXT;
				opts.placement = ItemsPlacement.Vertical_Icon_Text;
			}
			WWindowItem w_item = new WWindowItem(m_Container, m_Items.get(i), opts);
			w_item.SetDoubleClickMode(true);
			w_item.SetTag("item");
			
			SetListenersToItem(w_item);
		}
		
		// Single selection means the secondary-down handler only has one selected item to read.
		m_Container.SetMultipleSelectionMode(false);
	}
	
	private void SetListenersToItem(final WWindowItem w_item) {
		w_item.SetOnDownListener(new OnDownListener() {
			@Override
			public void OnDown(GraphicView view, int x, int y, boolean secondary) {
				// Pressing any item focuses this window.
				WindowsManager.Instance().SetFocused(WNetworkWindow.this);
			}
		});
		
		w_item.SetOnUpListener(new OnUpListener() {
			@Override
			public void OnUp(boolean secondary) {
			}
		});
		
		w_item.SetOnLongClickListener(new OnLongClickListener() {
			@Override
			public void OnLongClick(GraphicView view) {
				// The context menu opens on a long press only while no desktop drag is running,
				// and it is placed at the item's absolute position.
				if(!WindowsManager.Instance().GetDesktop().DragInProcess()) {
					WDesktop d = WindowsManager.Instance().GetDesktop();
					WMenu context_menu = Menues.CreateNetworkWindowContextMenu(d, WNetworkWindow.this, w_item);
					C.MoveContextMenuTo(context_menu, w_item.GetAbsX(), w_item.GetAbsY());		
				}
			}
		});
	}
	
	@Override
	public void OnSizeChanged(int w, int h) {
		super.OnSizeChanged(w, h);
	
		int menu_height = 38;
		int icons_height = 48;
		int width = GetContentLayout().GetWidth();
		int height = GetContentLayout().GetHeight();
	
		menu_bar.Resize(width, menu_height);
		icons_bar.Resize(width, icons_height);
		// For example, a 400-high content area gives the items area 400-38-48=314 pixels, placed
		// at y=86 under both bars.
		items_layout.Resize(width, height - menu_height - icons_height);
	
		menu_bar.MoveTo(0, 0);
		icons_bar.MoveTo(0, menu_height);
		items_layout.MoveTo(0, menu_height + icons_height);
	}
	
	@Override
	public boolean OnTouchEvent(TouchEvent event, int x, int y) {
		boolean handled = false;
		// Until the list exists, every touch is unhandled and returns false.
		if(m_Container != null) {
			if(event == TouchEvent.Event_Secondary_Down) {
				List<GraphicView> selected = GetItemsContainer().GetSelectedChildren();
				if(selected.size() > 0) {
					// ConstructList puts only WWindowItem objects into the container; the menu
					// opens at the touch point offset by this window's relative position.
					WWindowItem item = (WWindowItem)selected.get(0);
					WDesktop d = WindowsManager.Instance().GetDesktop();
					WMenu context_menu = Menues.CreateNetworkWindowContextMenu(d, this, item);
					C.MoveContextMenuTo(context_menu, GetRelX() + x, GetRelY() + y);
				}
				// A secondary press counts as handled even when nothing is selected.
				handled = true;
			} else {
				handled = super.OnTouchEvent(event, x, y);
			}
		}
		return handled;
	}

	@Override
	public void RefreshData() {
		// Refreshing re-registers with the operator instead of rebuilding the list here.
		m_Operator.SetWindow(this);
	}
	

}
