/*
 * Keeps one shared registry of desktop windows, their focus order and the chain of open popup
 * menus, and builds the file, archive, image, text editor, network, services and mines windows.
 * Each builder sizes a window to the default size from the GUI prefs and centres it, then returns
 * it or hands it to a WindowCreatedListener. In this class, only AddWindow puts a window into the
 * registry, and it also adds the window's desktop tab. SetFocused and RemoveWindow reorder the
 * focus list and then run UpdateFocuses to tell windows whether they hold focus. SetDesktop must
 * run before any method that uses the desktop.
 */
package com.torratia.windows.model;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.DesktopInfo;
import com.torratia.windows.EditableValue;
import com.torratia.windows.GLControl;
import com.torratia.windows.HostConnectionDialog;
import com.torratia.windows.L;
import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.graphics.WImageWindow;
import com.torratia.windows.graphics.WItemsWindow;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WMinesWindow;
import com.torratia.windows.graphics.WNetworkWindow;
import com.torratia.windows.graphics.WServicesWindow;
import com.torratia.windows.graphics.WTextEditorWindow;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.physical.ArchiveFileItem;
import com.torratia.windows.physical.FileItem;
import com.torratia.windows.physical.LocalFileItem;
import com.torratia.windows.physical.RemoteFileItem;

import java.util.ArrayList;
import java.util.List;

public class WindowsManager {

	/**
	 * Callback that receives a newly built window; the archive and local file paths pass null when
	 * the file does not exist.
	 */
	public interface WindowCreatedListener {
	
		public void OnWindowCreated( WWindow window );
		
	}
	
	/**
	 * Created on the first call to Instance and shared from then on.
	 */
	private static WindowsManager	s_Manager;
	
	private WDesktop				m_Desktop;
	
	/**
	 * Registered windows in the order they were added; every rearrange method lays them out in
	 * this order.
	 */
	private List<WWindow>	m_Windows	= new ArrayList<WWindow>();
	/**
	 * Focus history whose last entry is the focused window; SetFocused removes before it adds, so
	 * a window appears in it at most once.
	 */
	private List<WWindow>	m_FocusStack	= new ArrayList<WWindow>();
	/**
	 * Open menus from the root menu at index 0 to the deepest submenu at the end.
	 */
	private List<WMenu>		m_MenuesStack	= new ArrayList<WMenu>();
	
	public static WindowsManager Instance() {
		
		if ( null == s_Manager ) {
			s_Manager = new WindowsManager();
		}
		
		return s_Manager;
	}
	
	public void SetDesktop( WDesktop desktop ) {
		
		m_Desktop = desktop;
	}
	
	public List<WWindow> GetAllWindows() {
		// Returns the live list rather than a copy, so changing the result changes the registry.
		return m_Windows;
	}
	
	/**
	 * The first window tagged CONSOLE_OUTPUT is reused; otherwise a read-only editor carrying that
	 * tag is built, and later calls find it only once it is in m_Windows.
	 */
	public WTextEditorWindow GetConsoleOutput() {
		
		// find 'console_out' window
		for ( int i = 0; i < m_Windows.size(); ++i ) {
			
			WWindow wnd = m_Windows.get( i );
			// A window whose GetTag returns null would throw a NullPointerException here.
			if ( wnd.GetTag().equals( "CONSOLE_OUTPUT" ) ) {
				return (WTextEditorWindow) wnd;
			}
		}
		
		WTextEditorWindow window = new WTextEditorWindow( m_Desktop );
		window.Resize( Application.Instance().GetGuiPrefs().window_default_width.value, Application.Instance().GetGuiPrefs().window_default_height.value );
		window.MoveToCenter();
		window.SetTag( "CONSOLE_OUTPUT" );
		window.SetReadOnly();
		window.SetTitle( L._ConsoleOut.s() );
		
		return window;
	}
	
	/**
	 * Linear search that returns the first window with this id, or null if there is none.
	 */
	public WWindow GetWindowWithId( int id ) {
		
		WWindow wnd;
				
		for ( int i = 0; i < m_Windows.size(); ++i ) {
			
			wnd = m_Windows.get( i );
			
			if ( wnd.GetWindowId() == id ) {
				return wnd;
			}
		}
		
		return null;
		
	}
	
	/**
	 * Destroys every window, then ClearAllWindows empties both the window list and the focus list.
	 */
	public void CloseAllWindows() {
		
		for ( int i = 0; i < m_Windows.size(); ++i ) {
			
			WWindow wnd = m_Windows.get( i );
			wnd.Destroy();
		}
		
		ClearAllWindows();
	}
	
	public void MinimizeAllWindows() {
		
		for ( int i = 0; i < m_Windows.size(); ++i ) {
			
			m_Windows.get( i ).SetVisible( false );
		}
	}
	
	public void RestoreAllWindows() {
		
		for ( int i = 0; i < m_Windows.size(); ++i ) {
			
			m_Windows.get( i ).SetVisible( true );
		
		}
	}
	
	/**
	 * An empty registry also counts as all minimized.
	 */
	public boolean AllMinimized() {
		
		boolean all_hidden = true;
		
		for ( int i = 0; i < m_Windows.size(); ++i ) {
			
			WWindow wnd = m_Windows.get( i );
			if ( wnd.IsVisible() ) {
				all_hidden = false;
				break;
			}
		}
		
		return all_hidden;
	}
	
	public void MaximizeAllWindows() {
		
		for ( int i = 0; i < m_Windows.size(); ++i ) {
			
			WWindow wnd = m_Windows.get( i );
			
			wnd.Maximize();
			
		}
	}
	
	/**
	 * Cascades the windows diagonally. Example: a 1024x768 desktop, 400x300 windows and count 3
	 * give rest 624x468, so the windows sit at (0,0), (208,156) and (416,312). With no windows the
	 * loop never runs.
	 */
	public void RearrangeAllWindows() {
		
		// arrange all windows to windows_default_size list, 
		// and arrange them in rect of screen_size - windows_default_size
		
		final int desktop_w = m_Desktop.GetWidth();
		final int desktop_h = m_Desktop.GetHeight();
		
		int count = m_Windows.size();
		
		int wnd_width = Application.Instance().GetGuiPrefs().window_default_width.value;
		int wnd_height = Application.Instance().GetGuiPrefs().window_default_height.value;
		
		int rest_x = desktop_w - wnd_width;
		int rest_y = desktop_h - wnd_height;
		
		// If a window is larger than the desktop, the rest is clamped to 0 and every window is
		// placed at the origin.
		if ( rest_x < 0 ) rest_x = 0;
		if ( rest_y < 0 ) rest_y = 0;
		
		WWindow wnd;
		
		for ( int i = 0; i < count; ++i ) {
			
			wnd = m_Windows.get( i );
			wnd.Resize( wnd_width, wnd_height );
			wnd.MoveTo( (int) (( (float) rest_x / count ) * i ), (int) (( (float) rest_y / count ) * i ) );
			
		}
		
	}
	
	/**
	 * Stacks windows top to bottom using the desktop height less the start panel. Integer division
	 * leaves up to count-1 px unused at the bottom.
	 */
	public void RearrangeAllWindowsVert() {
		
		// split all windows vertically
		
		final int desktop_w = m_Desktop.GetWidth();
		final int desktop_h = m_Desktop.GetHeight() - WDesktop.START_PANEL_HEIGHT;
		
		int count = m_Windows.size();
		// Returning early avoids dividing by zero when there are no windows.
		if ( count == 0 ) return;
		
		// Example: a usable height of 700 and 3 windows give 233 px each, at y = 0, 233 and 466.
		int h_per_wnd = desktop_h / count;
		
		for ( int i = 0; i < count; ++i ) {
			
			WWindow wnd = m_Windows.get( i );
			wnd.Resize( desktop_w, h_per_wnd );
			wnd.MoveTo( 0, h_per_wnd * i );
			
		}
		
	}
	
	public void RearrangeAllWindowsHor() {
		
		// split all windows horizontally
		
		final int desktop_w = m_Desktop.GetWidth();
		final int desktop_h = m_Desktop.GetHeight() - WDesktop.START_PANEL_HEIGHT;
		
		int count = m_Windows.size();
		if ( count == 0 ) return;
		
		// Example: a width of 1000 and 3 windows give 333 px each, at x = 0, 333 and 666, with 1
		// px left over on the right.
		int w_per_wnd = desktop_w / count;
		
		for ( int i = 0; i < count; ++i ) {
			
			WWindow wnd = m_Windows.get( i );
			wnd.Resize( w_per_wnd, desktop_h );
			wnd.MoveTo( w_per_wnd * i, 0 );
			
		}
		
	}
	
	public void RearrangeAllWindowsByGrid() {
		
		// arrange all windows in a grid
		
		final int desktop_w = m_Desktop.GetWidth();
		final int desktop_h = m_Desktop.GetHeight() - WDesktop.START_PANEL_HEIGHT;
		
		int count = m_Windows.size();
		if ( count == 0 ) return;
		
		// Columns come first from the square root, then rows are just enough to hold every window.
		// Example: 5 windows give 3 columns and 2 rows, so on 900x600 each cell is 300x300 and the
		// second row holds only 2 windows.
		int cols = (int) Math.ceil( Math.sqrt( count ) );
		int rows = (int) Math.ceil( (float)count / cols );
		
		int wnd_w = (int) ( (float)desktop_w / (float)cols );
		int wnd_h = (int) ( (float)desktop_h/ (float)rows );

		int row = 0;
		int col = 0;
		
		for ( int i = 0; i < m_Windows.size(); ++i ) {
			
			WWindow wnd = m_Windows.get( i );
			
			wnd.Resize( wnd_w, wnd_h );
			wnd.MoveTo( wnd_w * col, wnd_h * row );
			
			// After cols windows the column wraps to 0 and placement moves down one row.
			++col;
			if ( col >= cols ) {
				col = 0;
				row++;
			}
			
		}
		
	}
	
	/**
	 * Only forgets the windows; nothing is destroyed and the menu stack is left as it is.
	 */
	public void ClearAllWindows() {
		
		m_Windows.clear();
		m_FocusStack.clear();
		
	}
	
	public WDesktop GetDesktop() {
		return m_Desktop;
	}
	
	public void RefreshWindows() {
		
		// Every window refreshes before the desktop does.
		for ( int i = 0; i < m_Windows.size(); ++i ) {
			
			WWindow wnd = m_Windows.get( i );
			wnd.RefreshData();			
		}
		
		m_Desktop.RefreshData();
	}
	
	/**
	 * Opening a submenu closes the menus above its parent. Example: with stack [A, B, C],
	 * AddMenu(D, A) finds A at 0, destroys C and then B, and leaves [A, D]. A parent that is not
	 * on the stack fails C.Check.
	 */
	public void AddMenu( WMenu menu, WMenu parent ) {
		
		if ( parent != null ) {
			
			// destroy all menus opened above the parent
			int p_i = m_MenuesStack.indexOf( parent );
			C.Check( p_i != -1 );
			
			// Removing from the top down keeps the lower indices valid while the list shrinks.
			for ( int  i = m_MenuesStack.size() - 1; i >= p_i + 1; --i ) {
				m_MenuesStack.get( i ).Destroy();
				m_MenuesStack.remove( i );
			}
			
			m_MenuesStack.add( menu );
		}else {
			
			// destroy all existing menus, and add a new one
			ClearMenues();
			
			m_MenuesStack.add( menu );
		}
		
	}
	
	/**
	 * Destroys the deepest submenu first and the root last.
	 */
	private void ClearMenues() {
		
		for ( int i = m_MenuesStack.size() - 1; i >= 0; --i ) {
			m_MenuesStack.get( i ).Destroy();
		}
		
		m_MenuesStack.clear();
		
	}
	
	public void AddWindow( WWindow ctrl ) {
		
		m_Windows.add( ctrl );
		m_Desktop.AddWindowToTab( ctrl );
		// Opening a window closes any open menu.
		ClearMenues();
	}
	
	public void RemoveWindow( WWindow ctrl ) {
		
		m_Windows.remove( ctrl );
		m_FocusStack.remove( ctrl );
		m_Desktop.RemoveWindowFromTab( ctrl );
		// Passes focus to the new last entry only if it is visible (force_visible is false), so
		// removing a window never brings back a minimized one.
		UpdateFocuses( false );
	}
	
	public void SetFocused( WWindow ctrl ) {
		
		m_FocusStack.remove( ctrl );
		m_FocusStack.add( ctrl );
		// Forcing makes a minimized window visible again when it is focused.
		UpdateFocuses( true );
		ClearMenues();
	}
	
	public void SetDesktopFocused() {
		ClearMenues();
	}
	
	/**
	 * Each window below the top gets OnFocusChanged(false), including those already unfocused. The
	 * top gets true only if it is visible or forced, so after RemoveWindow no window may hold
	 * focus.
	 */
	private void UpdateFocuses( boolean force_visible ) {
		
		// call windows focus change
		for ( int i = 0; i < m_FocusStack.size() - 1; ++i ) {
			m_FocusStack.get( i ).OnFocusChanged( false );  
		}
		
		if ( m_FocusStack.size() > 0 ) {
			WWindow last_in_stack = m_FocusStack.get( m_FocusStack.size() - 1 );
			if ( last_in_stack.IsVisible() || force_visible ) {
				last_in_stack.SetVisible( true );
				last_in_stack.OnFocusChanged( true );
			}
		}
		
	}
	
	public void MinimizeWindow( WWindow ctrl ) {
		// Only hides the window; it stays in the focus list and keeps its place there.
		ctrl.SetVisible( false );
	}
	
	public void CreateFileWindow( final FileItem parent, final WindowCreatedListener l ) {
		
		// Archives are checked before anything else, for both local and remote files. A location
		// that is neither local nor remote gets no window and no callback.
		if ( parent.GetFileLocation() == FileItem.FileLocation.File_Local ) {
			
			if ( parent.IsArchiveFile() ) {
				
				// create zip file window
				CreateZipFileWindow( parent, l );
				
			}else {
				CreateLocalFileWindow( parent, l );
			}
			
		}else if ( parent.GetFileLocation() == FileItem.FileLocation.File_Remote ) {
			
			if ( parent.IsArchiveFile() ) {
				
				// create unzip window of remote zip file
				CreateZipFileWindow( parent, l );
				
			}else {
				CreateRemoteFileWindow( (RemoteFileItem) parent, l );
			}
		}
	}
	
	public void CreateTextEditorWindow( final FileItem item, final WindowCreatedListener l ) {
		
		DoCreateTextEditorWindow( item, l );
	}
	
	/**
	 * The window is built inside a task queued on GLControl, so this returns before the window
	 * exists. The listener is optional here and is called before the path is added to recent
	 * documents.
	 */
	private void DoCreateTextEditorWindow( final FileItem item, final WindowCreatedListener l ) {
		
		GLControl.Instance().AddTask( new GLControl.GLTask() {
			
			public void Run() {
			
				WTextEditorWindow window = new WTextEditorWindow( m_Desktop );
				window.Resize( Application.Instance().GetGuiPrefs().window_default_width.value, Application.Instance().GetGuiPrefs().window_default_height.value );
				window.MoveToCenter();
				window.SetFile( item );

				if ( l != null ) {
					l.OnWindowCreated( window );
				}
				
				GetDesktop().GetDesktopParams().AddRecentDocument( item.GetPath() );
			}
			
		} );
		
	} 
	
	private void CreateZipFileWindow( FileItem zip_file, WindowCreatedListener l  ) {
		
		// Here the listener must not be null, since it is called on both the missing-file path and
		// the success path.
		if ( !zip_file.Exists() ) {
			l.OnWindowCreated( null );
			return;
		}
				
		GetDesktop().GetDesktopParams().AddRecentDocument( zip_file.GetPath() );
		
		WindowOperator oper = new FileWindowOperator( new ArchiveFileItem( zip_file ) );
		WWindow window = new WItemsWindow( m_Desktop, oper );
		window.Resize( Application.Instance().GetGuiPrefs().window_default_width.value, Application.Instance().GetGuiPrefs().window_default_height.value );
		window.MoveToCenter();
		
		l.OnWindowCreated( window );
	}
	
	/**
	 * A directory gets an items window and an image gets an image window. Any other file is still
	 * added to recent documents, but the method then returns without calling the listener.
	 */
	private void CreateLocalFileWindow( FileItem file, WindowCreatedListener l  ) {
		
		if ( !file.Exists() ) {
			l.OnWindowCreated( null );
			return;
		}
				
		GetDesktop().GetDesktopParams().AddRecentDocument( file.GetPath() );
		
		WWindow window;
		
		if ( file.IsDir() ) {
			
			WindowOperator oper = new FileWindowOperator( (LocalFileItem) file );
			window = new WItemsWindow( m_Desktop, oper );
			
		}else {
			
			if ( !file.IsImageFile() ) {
				return; 
			}
			window = new WImageWindow( m_Desktop, file );
			
		}
		
		window.Resize( Application.Instance().GetGuiPrefs().window_default_width.value, Application.Instance().GetGuiPrefs().window_default_height.value );
		window.MoveToCenter();
		
		l.OnWindowCreated( window );
	}
	
	/**
	 * The network, tasks and mines builders return the window without registering it through
	 * AddWindow.
	 */
	public WWindow CreateNetworkWindow() {
		
		NetworkWindowOperator oper = new NetworkWindowOperator( this );
		WWindow window = new WNetworkWindow( m_Desktop, oper );
		
		window.Resize( Application.Instance().GetGuiPrefs().window_default_width.value, Application.Instance().GetGuiPrefs().window_default_height.value );
		window.MoveToCenter();
		return window;
	}
	
	public WWindow CreateTasksWindow() {
		
		WWindow window = new WServicesWindow( m_Desktop );
		
		window.Resize( Application.Instance().GetGuiPrefs().window_default_width.value, Application.Instance().GetGuiPrefs().window_default_height.value );
		window.MoveToCenter();
		return window;
	}
	
	public WWindow CreateMinesWindow() {
		
		WMinesWindow window = new WMinesWindow( m_Desktop );
		
		window.Resize( Application.Instance().GetGuiPrefs().window_default_width.value, Application.Instance().GetGuiPrefs().window_default_height.value );
		window.MoveToCenter();
		return window;
	}
	
	/**
	 * No existence check is made here; as on the local path, a non-image file returns without a
	 * callback after it is added to recent documents.
	 */
	private void OpenRemoteFileWindow( RemoteFileItem root, WindowCreatedListener l ) {
			
		GetDesktop().GetDesktopParams().AddRecentDocument( root.GetPath() );
		
		WWindow window;
		
		if ( root.IsDir() ) {
			
			FileWindowOperator oper = new FileWindowOperator( root  );
			window = new WItemsWindow( m_Desktop, oper );
			
		}else {
			
			if ( !root.IsImageFile() ) {
				return; 
			}
			window = new WImageWindow( m_Desktop, root );
			
		}
		
		window.Resize( Application.Instance().GetGuiPrefs().window_default_width.value, Application.Instance().GetGuiPrefs().window_default_height.value );
		window.MoveToCenter();
		
		l.OnWindowCreated( window );
	}
	
	/**
	 * Without an active session, the known host whose IP is the server name is used. Once login
	 * data is stored, the method calls itself with an smb URL, expecting the
	 * session to be non-empty so that it reaches OpenRemoteFileWindow.
	 */
	public void CreateRemoteFileWindow( final RemoteFileItem root, final WindowCreatedListener l ) {
		
		if ( Application.Instance().GetActiveRemoteSession().Empty() ) {
			
			// no active session: look up the server among the known hosts
			String server_name = root.GetServer();
			
			WDesktop d = Instance().GetDesktop();
			for ( int j = 0; j < d.GetKnownHostsCount(); j++ ) {
					
				WDesktop.KnownHost h = d.GetKnownHost( j );
				// The first known host whose IP equals the server name is used.
				if ( server_name.equals( h.m_Ip ) ) {
					
					if ( !h.m_Pass.equals( "" ) ) {
						Application.Instance().GetActiveRemoteSession().SetLoginPassword( h.m_Login, h.m_Pass, h.m_Ip );
						// The item is made again under the session, at the path that was asked for.
						String url = root.GetFile().getPath();
						Instance().CreateRemoteFileWindow( new RemoteFileItem( url ), l );
					}else {
						AskPassword( h, l );
					}
					
					return;
				}
			}
			
			// With no matching host, only a message is shown and the listener is never called.
			C.ShowMessage( "", L._Err14.s() );
			return;
		}else {
			OpenRemoteFileWindow( root, l );
		}
	}
	
	private void AskPassword( WDesktop.KnownHost host, final WindowCreatedListener l ) {
		
		EditableValue value = new EditableValue( "" ) { //$NON-NLS-1$
			
			public void OnEditCompleted( String value ) {
				
				WDesktop.KnownHost h = Application.Instance().GetEditedHost();
				
				Application.Instance().GetActiveRemoteSession().SetLoginPassword( h.m_Login, h.m_Pass, h.m_Ip );
				
				String url = "smb://" + h.m_Ip;
				
				// RES_SAVE_PASS leaves the password stored on the host; any result other than the
				// two named ones falls through unchanged.
				if ( value.equals( HostConnectionDialog.RES_SAVE_PASS ) ) {
					
				}else if ( value.equals( HostConnectionDialog.RES_SKIP_PASS ) ) {
					
					// With RES_SKIP_PASS, the password is cleared only after the session has
					// received it, so it is used for this connection but not kept on the host.
					h.m_Pass = ""; //$NON-NLS-1$
					
				}
				
				Instance().CreateRemoteFileWindow( new RemoteFileItem( url ), l );
				
			}
			
		};
		
		GLControl.Instance().AddObservableValue( value );
		
		Application.Instance().OpenHostConnectionDialog( host );
	}
	
	public void RestoreDesktop( DesktopInfo info ) {
	}
	
	public DesktopInfo CreateDesktopInfo() {
		
		return new DesktopInfo();
	}
	
}
