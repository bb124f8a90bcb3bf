/*
 * Wraps a jcifs SmbFile as a FileItem, so remote SMB files and folders can be listed, read,
 * written, renamed and deleted like other file items. The public constructor takes credentials
 * from the application's active remote session. When that session is empty or serves a different
 * server, it first fills the session from the desktop's known hosts. The private constructor wraps
 * SmbFile objects that a listing has already returned, with no session lookup. Most SMB calls
 * catch SmbException, show a message when the cause is authentication, print the trace and return
 * a neutral value such as false, 0, -1 or an empty list.
 */
package com.torratia.windows.physical;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.L;
import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.model.WindowsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class RemoteFileItem extends FileItem implements Serializable {	
	private static final long serialVersionUID = -1776998580893657078L;
	
	private SmbFile m_File;
	
	private RemoteFileItem( SmbFile file ) {
		m_File = file;
	}
	
	public RemoteFileItem( String path ) {
		Application.RemoteSession session = Application.Instance().GetActiveRemoteSession();
		
		// A session is chosen by the path's server, compared whole; a host whose login or
		// password is empty is skipped.
		String server = ServerOf( path );
		// The active session is used as is when it already holds credentials for this exact
		// server. Otherwise SetLoginPassword is called on that same session object, so later
		// readers of the active session, such as GetParentDir, see the new login.
		if( session.Empty() || !server.equals( session.GetIp() ) ) {
			// Try to find a suitable session
			WDesktop desktop = WindowsManager.Instance().GetDesktop();
			// The loop never breaks. If several known hosts match the server, the last one with a
			// login and password is the one left in the session.
			for( int i = 0; i < desktop.GetKnownHostsCount(); ++i ) {
				WDesktop.KnownHost host = desktop.GetKnownHost(i);
				if( server.equals( host.m_Ip ) && !host.m_Pass.equals("") && !host.m_Login.equals("") )
					session.SetLoginPassword( host.m_Login, host.m_Pass, host.m_Ip );
			}
		}
						
		try {
			m_File = new SmbFile( path, session.GetAuth() );
		} catch(MalformedURLException ex) {
			ex.printStackTrace();
			// Falling back to the network root keeps m_File non-null for the other methods when
			// the path is malformed.
			try {
				m_File = new SmbFile( "smb://", session.GetAuth() );
			} catch(MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public String GetServer() {
		return m_File.getServer();
	}
	/**
	 * The server of an smb path, such as "10.0.0.1" of "smb://10.0.0.1/share/".
	 */
	private static String ServerOf( String path ) {
		String rest = path.startsWith( "smb://" ) ? path.substring( 6 ) : path;
		int slash = rest.indexOf( '/' );
		return slash == -1 ? rest : rest.substring( 0, slash );
	}
	
	public SmbFile GetFile() {
		return m_File;
	}
	
	@Override
	public boolean IsDir() {
		try {
			return m_File.isDirectory(); 
		} catch (SmbException e) {
			if( e instanceof SmbAuthException )
				C.ShowMessage("", L._Err15.s());
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String GetName() {
		return m_File.getName();
	}
	
	@Override
	public String GetExt() {
		return C.GetExt( m_File.getPath() );
	}	

	@Override
	public String GetUniqueName() {
		// The "remote_file:" prefix keeps these names apart from other kinds, such as the "host:"
		// names of remote hosts.
		return "remote_file:" + m_File.getCanonicalPath();
	}

	@Override
	public FileLocation GetFileLocation() {
		return FileLocation.File_Remote;
	}

	@Override
	public InputStream GetInputStream() {
		try {
			return m_File.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public OutputStream GetOutputStream() {
		try {
			return m_File.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String GetPath() {
		return m_File.getPath();
	}

	@Override
	public List<FileItem> GetSubItems() {
		List<FileItem> out = new ArrayList<FileItem>();
		
		try {
			// A file, a failed directory check or a null listing all give an empty list. An
			// exception from listFiles also leaves the list empty.
			if( !m_File.isDirectory() )
				return out;
			
			SmbFile[] files = m_File.listFiles();		
			if( files == null )
				return out;				
				
			for( int i = 0; i < files.length; ++i ) {
				FileItem item = new RemoteFileItem( files[i] );
				out.add( item );
			}
		} catch (SmbException e) {
			if( e instanceof SmbAuthException )
				C.ShowMessage("", L._Err15.s());
			e.printStackTrace();
		}
		return out;
	}

	@Override
	public boolean IsLink() {
		return false;
	}

	@Override
	public boolean SupportsOpen() {
		return true;
	}

	@Override
	public boolean SupportsTags() {
		return true;
	}

	@Override
	public Shortcut GetShortcut() {
		return null;
	}

	@Override
	public FileItem GetParentDir() {
		if( m_File.getParent().equals("smb://") )
			return null;
		try {
			// The parent is built with the active session's credentials, not those that opened
			// this file.
			return new RemoteFileItem( new SmbFile( m_File.getParent(), Application.Instance().GetActiveRemoteSession().GetAuth() ) );
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public boolean Exists() {
		try {
			return m_File.exists();
		} catch (SmbException e) {
			if( e instanceof SmbAuthException )
				C.ShowMessage("", L._Err15.s());
			e.printStackTrace();
		}
		return false;	
	}

	@Override
	public long LastModified() {
		long value = 0;
		try {
			value = m_File.lastModified();
		} catch (SmbException e) {
			if( e instanceof SmbAuthException )
				C.ShowMessage("", L._Err15.s());
			e.printStackTrace();
		}		
		return value;
	}

	@Override
	public long Length( boolean with_subdirs ) {
		long length = 0;
		try {
			length = m_File.length();
			// Recurses through GetSubItems, which catches its own errors. For example, a folder
			// whose own length is 0, holding files of 100 and 50 bytes, gives 150.
			if( with_subdirs && IsDir() ) {
				List<FileItem> sub = GetSubItems();
				for( int i = 0; i < sub.size(); ++i )	
					length += sub.get(i).Length( true );
			}			
		} catch (SmbException e) {
			if( e instanceof SmbAuthException )
				C.ShowMessage("", L._Err15.s());
			e.printStackTrace();			
			// Set only when this item's own length call fails; nested failures come back through
			// the children's return values.
			length = -1;
		}
		return length;
	}

	@Override
	public FileItem CreateFileInCurDir(String name, boolean is_dir) {
		// Only builds the item. Nothing is created on the server until its output stream is opened
		// or MkDirs is called. The name is appended directly, so this directory's path must end in
		// a slash.
		if( !IsDir() )
			return null;
		
		// jcifs directory paths end with a slash, so a new folder's path gets one too.
		return new RemoteFileItem( m_File.getPath() + name + ( is_dir ? "/" : "" ) );
	}

	@Override
	public void MkDirs() {
		try {
			m_File.mkdirs();
		} catch (SmbException e) {
			if( e instanceof SmbAuthException )
				C.ShowMessage("", L._Err15.s());
			e.printStackTrace();
		}		
	}

	@Override
	public boolean SupportsDelete() {
		return true;
	}
	
	@Override
	public boolean SupportsRename() {
		return true;
	}

	@Override
	public boolean RenameMe(String new_name) {
		return RenameTo( new RemoteFileItem( m_File.getParent() + new_name ) );
	}

	@Override
	public boolean Delete() {
		try {
			m_File.delete();			
		} catch (SmbException e) {
			if( e instanceof SmbAuthException )
				C.ShowMessage("", L._Err15.s());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean RenameTo( FileItem item ) {
		if( item.GetFileLocation() != FileLocation.File_Remote )
			return false;

		// Relies on every File_Remote item being a RemoteFileItem.
		RemoteFileItem r_item = (RemoteFileItem) item;
		SmbFile new_file;
		try {
			new_file = r_item.GetFile();
			// An existing target stops the rename with an alert, so nothing is overwritten.
			if( new_file.exists() ) {
				C.ShowMessage(L._Alert.s(), L._Err1.s());
				return false;
			}
		} catch (SmbException e) {
			if( e instanceof SmbAuthException )
				C.ShowMessage("", L._Err15.s());
			e.printStackTrace();
			return false;
		}
		
		try {
			m_File.renameTo( new_file );	
		} catch (SmbException e) {
			if( e instanceof SmbAuthException )
				C.ShowMessage("", L._Err15.s());
			e.printStackTrace();
			C.ShowMessage(L._Alert.s(), L._Err2.s());
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean SupportsPaste() {
		return true;
	}
	
	@Override
	public boolean SupportsCreateFolder() { return true; }

	@Override
	public boolean SupportsCreateFile() {
		return true;
	}		
}
