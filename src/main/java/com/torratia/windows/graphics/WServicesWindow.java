/*
 * Shows a task-manager window that lists either running app processes or running services, as
 * chosen by m_ContentType, below two bars that also drag the window. UpdateContent rebuilds the
 * whole view. It first writes the first two lines of /proc/meminfo to the bottom text. It then
 * builds a ServiceInfo list from ActivityManager and replaces the scroll list with one WWindowItem
 * per entry. Each ServiceInfo holds a ServiceCanceller closure that calls killBackgroundProcesses
 * for its package. Pressing an item shows its pid and memory in app_status, and a long press or
 * secondary press opens the app context menu for it.
 */
package com.torratia.windows.graphics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.torratia.windows.AppUtils;
import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.L;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.gui.TouchEvent;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WTextButton;
import com.torratia.windows.gui.WTextLabel;
import com.torratia.windows.menues.Menues;
import com.torratia.windows.model.WindowsManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class WServicesWindow extends WWindow {

	
	/**
	 * Decides which builder UpdateContent calls; it starts as Applications, so the window first
	 * opens on running app processes.
	 */
	private ContentType m_ContentType = ContentType.Applications;
	/**
	 * A field initializer, so it runs before the constructor body and menu_bar already exists when
	 * the constructor attaches its listener.
	 */
	private WLayout menu_bar = new WLayout(GetContentLayout(),"TEXTURE_MENU_BAR"); 
	private WLayout icons_bar;
	
	private WGraphicButton add_button;
	private WTextLabel app_status;
	private WLayout items_layout;
	
	
	/**
	 * The current scroll list; it is null until the first ConstructList and is replaced, with the
	 * old one destroyed, on every rebuild.
	 */
	private GraphicView m_Container;
	private GraphicView GetItemsContainer(){ return m_Container;}
	
	public WServicesWindow(GraphicView parent) {
		super(parent,L._TaskManager.s());
		menu_bar.SetGravity(WLayout.Gravity.Begin);
		menu_bar.SetOnDownListener(new Listeners.OnDownListener(){
			@Override
			public void OnDown(GraphicView view, int x, int y,boolean secondary) {
				// Stores the press point in absolute coordinates and sets m_CurAction to ACTION_MOVE, so
				// dragging the menu bar is handled the same way as dragging the window.
				m_DownX = menu_bar.GetAbsX()+x;
				m_DownY = menu_bar.GetAbsY()+y;
				m_CurAction = ACTION_MOVE;
				WindowsManager.Instance().GetDesktop().SetActiveWindow(WServicesWindow.this);				
			}
		});
		
		// Final so the click listener can read the button's position and open the View menu
		// directly below it.
		final WTextButton view_btn = new WTextButton(menu_bar, "FONT_MENUES",C.CLR_MENU_LABEL_IDLE,C.CLR_MENU_LABEL_PUSHED);
		
		Listeners.OnClickListener view_btn_listener = new Listeners.OnClickListener(){
			@Override
			public void OnClick(GraphicView v_item) {
				WMenu menu = Menues.CreateTaskWindowViewMenu(WindowsManager.Instance().GetDesktop(),WServicesWindow.this);
				// The menu's left edge lines up with the button and its top with the bottom of
				// menu_bar; for example, a bar at y 100 with height 38 puts the menu at y 138.
				menu.MoveTo(view_btn.GetAbsX(),
						WServicesWindow.this.menu_bar.GetAbsY()+WServicesWindow.this.menu_bar.GetHeight());
			}
		};
		view_btn.SetText(L._view.s());
		
		view_btn.SetListener(view_btn_listener);
		
		
		icons_bar = new WLayout(GetContentLayout(),"TEXTURE_MENU_BAR");
		
		icons_bar.SetGravity(WLayout.Gravity.Begin);
		icons_bar.SetOnDownListener(new Listeners.OnDownListener(){
			@Override
			public void OnDown(GraphicView view, int x, int y,boolean secondary) {
				// Starts the same drag as menu_bar, so pressing either bar moves the window.
				m_DownX = icons_bar.GetAbsX()+x;
				m_DownY = icons_bar.GetAbsY()+y;
				m_CurAction = ACTION_MOVE;
				WindowsManager.Instance().GetDesktop().SetActiveWindow(WServicesWindow.this);				
			}
		});
		 // The status line for the pressed item; it stays empty until UpdateAppInfo fills it.
		 app_status = new WTextLabel(icons_bar, "FONT_MENUES",1024);
		
		
		items_layout = new WLayout(GetContentLayout(),"TEXTURE_FILES_BACK");
		
		// Runs only after all three layouts exist, because UpdateContent clears items_layout and
		// fills the list.
		UpdateContent();
		
	}
	
	public ContentType GetContentType(){ return m_ContentType;}
	
	/**
	 * Switching the type rebuilds at once, so the list always matches the returned type.
	 */
	public void SetContentType(ContentType type){
		m_ContentType = type;
		UpdateContent();
	}

	public enum ContentType{
		Applications,
		Services
	}
	
	
	
	
	/**
	 * Reports memory as private dirty plus shared dirty, both in kilobytes; for example, 12000 +
	 * 3000 is shown as 15000 followed by the Kb label.
	 */
	private void UpdateAppInfo(ServiceInfo info){
		ActivityManager am = (ActivityManager)Application.Instance().getSystemService(Context.ACTIVITY_SERVICE);

		// One pid is passed in, so index 0 is the only entry returned.
		Debug.MemoryInfo[] mem_info = am.getProcessMemoryInfo(new int[] { info.pid });
		long mem_usage = mem_info[0].getTotalPrivateDirty()+mem_info[0].getTotalSharedDirty();
		String status = L._Pid.s()+info.pid+"  "+L._App_mem.s()+mem_usage+L._Kb.s();
		app_status.SetText(status);
		app_status.SetTextColor(C.CLR_BLACK);
		
	}
	
	private void UpdateSystemInfo(){
		ActivityManager am = (ActivityManager)Application.Instance().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
		am.getMemoryInfo(mi);
		
		
		// first two lines of /proc/meminfo (total and free memory)
		String total_mem =getTotalRAM();
		SetBottomText(total_mem);	
		
		
		
	}
	/**
	 * Collapses whitespace in two lines and joins them with four spaces; if an IOException occurs,
	 * the stack trace is printed and null is returned.
	 */
	private static String getTotalRAM() {
	    RandomAccessFile reader = null;
	    String load = null;

	    try {
	        reader = new RandomAccessFile("/proc/meminfo", "r");

	        load =SkipSpaces(reader.readLine())+"    "+SkipSpaces(reader.readLine());
	    } catch (IOException ex) {
	        ex.printStackTrace();
	    } finally {
	    	// reader stays null when opening the file failed, so close is only attempted on a file
	    	// that was opened.
	    	if (reader!=null)
	    		try {
					reader.close();
				} catch (IOException e) {
	    			e.printStackTrace();
				}
	    }
	    return load;
	}
	
	/**
	 * Collapses every run of whitespace to one space; for example, "MemTotal:      2048 kB"
	 * becomes "MemTotal: 2048 kB".
	 */
	private static String SkipSpaces(String src){
        return src.replaceAll("\\s+", " ");
	}
	
	private void UpdateContent(){
	
		// Empties the old list before anything is rebuilt.
		items_layout.DestroyAllChildren();
		UpdateSystemInfo();
		

		// The two enum values each select one builder; both return a new list.
		List<ServiceInfo> items=null;
		if (m_ContentType == ContentType.Applications)
			items = ConstructAppsList();
		else if (m_ContentType == ContentType.Services)
			items = ConstructServicesList();
		
		ConstructList(items);
	}
	
	private List<ServiceInfo> ConstructServicesList(){
		List<ServiceInfo> items = new ArrayList<ServiceInfo>();
		
		final ActivityManager am = (ActivityManager)Application.Instance().getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most 50 services, so any beyond that are left out.
		final List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(50);
		
		for (int i=0;i<rs.size();i++){
			final ActivityManager.RunningServiceInfo rsi = rs.get(i);
			
			// The display name is the service class name and the first field is its process name;
			// rsi is final so the canceller closure can capture it.
			ServiceInfo info = new ServiceInfo(rsi.process, rsi.service.getClassName(), new ServiceCanceller(){
				@Override 
				public void OnServiceCancel(){
					// Only processes of this app could be killed by pid, so the service's package
					// is stopped as a background process, as applications are.
					am.killBackgroundProcesses(rsi.service.getPackageName());
				}
			},
					m_ContentType,rsi.pid);
			
			items.add(info);
		}
		
		
		return items;
	}
	
	/**
	 * One list row: a process name, a display name, a canceller that stops it, the list kind it
	 * came from, and its pid.
	 */
	public static class ServiceInfo{
		String package_name;
		String name;
		public ServiceCanceller canceller;
		public ContentType type;
		public int pid;
		
		public ServiceInfo(String package_name,String component_name,ServiceCanceller canceller,ContentType type,int pid){
			this.package_name = package_name;
			name = component_name;
			this.canceller = canceller;
			this.type = type;
			this.pid = pid;
		}
	}
	
	/**
	 * A callback each row carries to stop what it shows, invoked through the ServiceInfo it sits
	 * in.
	 */
	public interface ServiceCanceller{
		public void OnServiceCancel();
	}
	
	/**
	 * Builds one row per running app process, labelled with the app name from AppUtils when it
	 * knows the process name, otherwise with the process name itself.
	 */
	public List<ServiceInfo> ConstructAppsList(){
		
		List<ServiceInfo> items = new ArrayList<ServiceInfo>();
		
		final ActivityManager am = (ActivityManager) Application.Instance().getSystemService(Context.ACTIVITY_SERVICE);
		
		final List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		
		for (int i=0;i<procInfos.size();i++){
			final ActivityManager.RunningAppProcessInfo app_info = procInfos.get(i);
			String package_name = app_info.processName;
			AppUtils.AppInfo my_info = AppUtils.GetAppInfo(package_name);
			String app_name = my_info==null? package_name:my_info.app_name;
			ServiceInfo info = new ServiceInfo(package_name, app_name, new ServiceCanceller(){
				@Override 
				public void OnServiceCancel(){
					// Passes the process name as the package name that killBackgroundProcesses
					// takes.
					am.killBackgroundProcesses(app_info.processName);
				}
			},
			m_ContentType,app_info.pid);
			
			items.add(info);
		}
		return items;
	}
	/**
	 * Drops the previous container and fills a new one, so repeated refreshes never stack lists.
	 */
	private void ConstructList(List<ServiceInfo> items){
		if (m_Container!=null)
			items_layout.DestroyChild(m_Container);
		m_Container = new ScrollListLayout(items_layout,false);	
		m_Container.SetDragDropMode(false);
		// Fill makes the new list take all of items_layout, whose size OnSizeChanged sets.
		m_Container.SetSizeMode(GraphicView.SizeMode.Fill);
		
		for (int i=0;i<items.size();i++){
		
			WWindowItem.Options opts = new WWindowItem.Options();
			opts.icon_size = Application.Instance().GetGuiPrefs().small_icons_size.value;
			opts.text_color = C.CLR_FILES_TEXT;
			opts.placement = WWindowItem.ItemsPlacement.Horizontal_Icon_Text;
			// Wrapping the info in a ServiceItem lets the handlers recover it later through
			// GetDataItem.
			WWindowItem w_item = new WWindowItem(m_Container,new ServiceItem(items.get(i)), opts);
			w_item.SetDoubleClickMode(true);
			
			w_item.SetTag("item");
			SetListenersToItem(w_item);
		}
		// Single selection means the first selected child that OnTouchEvent reads is the only one.
		m_Container.SetMultipleSelectionMode(false);

	}
	
	/**
	 * Sets press and long-press handlers on each row; the up handler does nothing.
	 */
	private void SetListenersToItem(final WWindowItem w_item){
		
		w_item.SetOnDownListener(new Listeners.OnDownListener(){
			@Override
			public void OnDown(GraphicView view, int x, int y,boolean secondary) {
				WindowsManager.Instance().SetFocused(WServicesWindow.this);

				// This cast holds because every row built in ConstructList wraps a ServiceItem.
				ServiceItem s_item = (ServiceItem)w_item.GetDataItem();
				UpdateAppInfo(s_item.GetInfo());
			}
		});
		
		w_item.SetOnUpListener(new Listeners.OnUpListener(){
			@Override
			public void OnUp(boolean secondaryAction) {
			}
		});

		w_item.SetOnLongClickListener(new Listeners.OnLongClickListener(){
			@Override
			public void OnLongClick(GraphicView view) {
		    	// The context menu is skipped while the desktop reports a drag in progress.
		    	if (!WindowsManager.Instance().GetDesktop().DragInProcess()){
					ServiceItem s_item = (ServiceItem)w_item.GetDataItem();
					WDesktop d = WindowsManager.Instance().GetDesktop();
					WMenu context_menu = Menues.CreateAppContextMenu(d,WServicesWindow.this,s_item.GetInfo());
					C.MoveContextMenuTo(context_menu,w_item.GetAbsX(),w_item.GetAbsY());
		    	}

			}
		});		
	}
	@Override
	public void OnSizeChanged(int w,int h){
		super.OnSizeChanged(w,h);
		
		// The bars have fixed heights and the list takes the rest; for example, a content height
		// of 400 leaves 400 - 38 - 48 = 314 for items_layout.
		int menu_height = 38;
		int icons_height = 48;
		
		int width = GetContentLayout().GetWidth();
		int height = GetContentLayout().GetHeight();

		menu_bar.Resize(width, menu_height);
		icons_bar.Resize(width, icons_height);
		
		items_layout.Resize(width, height-menu_height-icons_height);
		
		menu_bar.MoveTo(0, 0);
		icons_bar.MoveTo(0,menu_height);
		items_layout.MoveTo(0,menu_height+icons_height);
		
		// Limits the status text to the current content width.
		app_status.SetMaxWidth(width);
		

		
	}
	
	/**
	 * A secondary press opens the context menu for the selected row at the press point, offset by
	 * the window position, and is consumed even when nothing is selected. Other events go to
	 * WWindow only once m_Container exists; otherwise false is returned.
	 */
	@Override 
	public boolean OnTouchEvent(TouchEvent event, int x, int y){

		boolean gotit = false;
		if (m_Container!=null){
			if (event == TouchEvent.Event_Secondary_Down){
				List<GraphicView> selected = GetItemsContainer().GetSelectedChildren();
				if (selected.size()>0){
					WWindowItem item = (WWindowItem)selected.get(0);
					ServiceItem s_item = (ServiceItem)item.GetDataItem();
					WDesktop d = WindowsManager.Instance().GetDesktop();
					WMenu context_menu = Menues.CreateAppContextMenu(d,this,s_item.GetInfo());
					C.MoveContextMenuTo(context_menu,GetRelX()+x,GetRelY()+y);
				}
				gotit = true;
			}else{
				gotit = super.OnTouchEvent(event,x,y);
			}
		}
		
		
		return gotit;
	}

	/**
	 * Refreshing rebuilds both the memory line and the list for the current type.
	 */
	@Override
	public void RefreshData() {
		UpdateContent();
		
	}

}
