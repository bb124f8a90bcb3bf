/*
 * Process-wide singleton holding the app's shared state: preferences, the GUI preferences and
 * database helper built in onCreate, the current activity, a text clipboard, the active keyboard
 * listener, the active network session and a host handed to the connection dialog. It also saves
 * and restores the desktop as a serialized object. Its edit, connection and settings screens are
 * started from the application context.
 */
package com.torratia.windows;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.torratia.windows.graphics.WDesktop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;

public class Application extends android.app.Application {
	/**
	 * Credentials and address for the current network share connection.
	 */
	public static class RemoteSession {
		/**
		 * Starts with null domain, user and password; the constructor leaves it that way, and only
		 * SetLoginPassword rebuilds it from the stored login and password.
		 */
		private NtlmPasswordAuthentication m_Auth = new NtlmPasswordAuthentication(null, null, null);
		private String m_Login;
		private String m_Pass;
		private String m_Ip;
		
		public RemoteSession(String login, String password, String ip) {
			m_Login = login;
			m_Pass = password;
			m_Ip = ip;
		}
		public String GetIp() {
			return m_Ip;
		}
		public void SetLoginPassword(String login, String password, String ip) {
			m_Login = login;
			m_Pass = password;
			m_Ip = ip;
			m_Auth = new NtlmPasswordAuthentication(null, m_Login, m_Pass);
		}		
		/**
		 * True only when both login and password are empty; the address is not checked.
		 */
		public boolean Empty() {
			return m_Login.equals("") && m_Pass.equals("");
		}
		public NtlmPasswordAuthentication GetAuth() {
			return m_Auth;
		}
	}
	
	private RemoteSession m_ActiveSession = new RemoteSession("", "", "");
	private static Application s_Instance;
	private Preferences m_Prefs;
	private String m_TextClipbuffer;
	private KeyboardListener m_KeyListener;
	private MainActivity mActivity = null;
	private WDesktop.KnownHost m_EditedHost;
	private Preferences.GUIPrefs m_GuiPrefs;
	private ApplicationHelper m_AppHelper;
	/**
	 * The classes that a saved desktop holds; Desktop.dat lies on shared storage, so nothing else
	 * is read from it.
	 */
	private static final List<String> DESKTOP_CLASSES = Arrays.asList(DesktopInfo.class.getName(),
			DesktopInfo.DesktopWindowItem.class.getName(), DesktopInfo.DesktopFileItem.class.getName(),
			WDesktop.DesktopParams.class.getName(), Color.class.getName(), ArrayList.class.getName(),
			LinkedList.class.getName());
	
	/**
	 * Clears the field only when the given listener is still the current one, so an old listener
	 * removing itself cannot drop one set after it.
	 */
	public void RemoveKeyListener(KeyboardListener listener) {
		if (m_KeyListener == listener) m_KeyListener = null;
	}
	
	public void SetKeyListener(KeyboardListener listener) {
		m_KeyListener = listener;		
	}
	
	
	
	public KeyboardListener GetKeyListener() {
		return m_KeyListener;		
	}

	/**
	 * The instance is set here rather than in onCreate, so Instance() returns it from the moment
	 * the framework builds the application object.
	 */
	public Application()  { 
		 m_Prefs = new Preferences(this);
		 s_Instance = this;
	}
	
	public void SetTextClipbuffer(String text) { m_TextClipbuffer = text; }
	public String GetTextClipbuffer() { return m_TextClipbuffer; }
	
	public MainActivity GetActivity() { return mActivity; }
	public void SetActivity(MainActivity activity) { mActivity = activity; }

	public RemoteSession GetActiveRemoteSession() { return m_ActiveSession; }
	public Preferences.GUIPrefs GetGuiPrefs() { return m_GuiPrefs; }
	
	/**
	 * Reads the current desktop file, falling back to the file under the legacy name on the SD
	 * card when the current one is missing. Returns null when neither file exists or when reading
	 * fails.
	 */
	public DesktopInfo LoadDesktopInfo() {
		DesktopInfo result = null;
		FileInputStream fis = null;
		try {
			File desktop_file = C.GetDesktopFile(this);
			if (desktop_file == null || !desktop_file.exists()) {
				desktop_file = C.GetSDCardFile(C.OLD_DESKTOP_FILE);			
			}
			if ( desktop_file == null ) return result;
			if ( !desktop_file.exists() ) return result;
		    fis = new FileInputStream(desktop_file);
		    // Refuses to build any class outside DESKTOP_CLASSES. The InvalidClassException it
		    // throws is an IOException, so it lands in the IOException handler and the method
		    // returns null.
		    ObjectInputStream ois = new ObjectInputStream(fis) {
		    	@Override
		    	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		    		if (!DESKTOP_CLASSES.contains(desc.getName()))
		    			throw new InvalidClassException(desc.getName(), "not desktop data");
		    		return super.resolveClass(desc);
		    	}
		    };
		    result = (DesktopInfo) ois.readObject();
		    ois.close();
		    Log.i("Application", "Load success");
		} catch (FileNotFoundException e) {
			Log.e("Application", "Serialization error, FileNotFoundException:" + e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.e("Application", "Serialization error, ClassNotFoundException:" + e.getMessage());
		} catch (IOException e) {		
			Log.e("Application", "Serialization error, IOException:" + e.getMessage());
		} finally {
			C.CloseStream(fis);
		}
		return result;		
	}
	
	public void OpenEditDialog(String dialog_title) {
        Intent n = new Intent(this, EditDialog.class);
        // The screen receives its title through the EXTRA_NAME extra.
        n.putExtra("EXTRA_NAME", dialog_title);
        n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(n);		
	}
	
	public void OpenHostConnectionDialog(WDesktop.KnownHost host) {
		// The host travels through this field, read back by GetEditedHost, instead of through the
		// intent.
		m_EditedHost = host;
        Intent n = new Intent(this, HostConnectionDialog.class);
        n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(n);	
	}
	
	public WDesktop.KnownHost GetEditedHost() {
		return m_EditedHost;
	}
	
	public void OpenSettings() {
		 Intent n = new Intent(this, SettingsActivity.class);
         n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(n);
	}
	
	// Saves desktop info.
	public boolean Save(DesktopInfo info) {
		// Stays false when there is no desktop file location or when writing fails. Only the
		// current file is ever written, never the legacy one, so later loads prefer it.
		boolean result = false;
		FileOutputStream fos = null;
		try {
			File desktop_file = C.GetDesktopFile(this);
			if (desktop_file != null) {
			    fos = new FileOutputStream(desktop_file);
			    ObjectOutputStream oos = new ObjectOutputStream(fos);
			    oos.writeObject(info);
			    oos.close();
			    Log.i("Application", "Save success");
			    result = true;
			}
		} catch (FileNotFoundException e) {
			Log.e("Application", "Serialization error, FileNotFoundException:" + e.getMessage());
		} catch (IOException e) {
			Log.e("Application", "Serialization error, IOException:" + e.getMessage());
		} finally {
			C.CloseStream(fos);
		}		
		return result;
	}
	
	public void onCreate() {
		super.onCreate();
		
		// Cache and temp directories are created when absent, then the temp directory's entries
		// are deleted at each process start.
		File dir = C.GetCacheDir(this);
		if (dir != null && !dir.exists()) dir.mkdirs();
		File temp_dir = C.GetTempDir(this);
		if (temp_dir != null && !temp_dir.exists()) temp_dir.mkdirs();
		if (temp_dir != null) {
		  File[] temp_files = temp_dir.listFiles();		
			if (temp_files != null) {
				for (int i = 0; i < temp_files.length; ++i) {
					temp_files[i].delete();
				}
			}
		}
		// The GUI preferences and the database helper exist only from this point on, so
		// GetGuiPrefs returns null and GetWritableDB and GetReadableDB cannot be used before
		// onCreate runs.
		m_GuiPrefs = Preferences.GUIPrefs.Load(m_Prefs);		
		
		m_AppHelper = new ApplicationHelper(this);
		m_AppHelper.init();
	}
	
	public SQLiteDatabase GetWritableDB() {
		return m_AppHelper.getWritableDatabase();
	}
	
	public SQLiteDatabase GetReadableDB() {
		return m_AppHelper.getReadableDatabase();
	}
	
	public static Application Instance() { 
		return s_Instance;
	}
	
	public Preferences GetPreferences() {
		return m_Prefs;
	}
	
	public void alert(Context context, int title, int message) {
		// Shows nothing when either resource id is 0.
		if (message == 0 || title == 0) return;
		new android.app.AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Ok", null).setCancelable(true).show();
	}

	
	public void Notify(int message) {
		Toast toast = Toast.makeText(this, getString(message), 1000);
		toast.show();
	}
	
	public void Notify(String text) {
		Toast toast = Toast.makeText(this, text, 1000);
		toast.show();
	}	
}
