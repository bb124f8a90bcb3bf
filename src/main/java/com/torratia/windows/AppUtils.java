/*
 * Helpers around the package manager, all reached through the Application singleton. They list and
 * look up installed apps, and open files, launch apps or uninstall them by firing intents. Each
 * intent they start carries FLAG_ACTIVITY_NEW_TASK because it is started from the application
 * context rather than from an activity.
 */
package com.torratia.windows;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	/**
	 * Pairs a package name with the label shown for it.
	 */
	public static class AppInfo {
		public String package_name;
		public String app_name;
		public AppInfo(String package_name, String app_name) {
			this.package_name = package_name;
			this.app_name = app_name;
		}
	}
	
	/**
	 * Returns the installed packages that lack the system flag, each labelled with its app name,
	 * or with the package name when that label is empty.
	 */
	public static List<AppInfo> GetAppsList() {
		PackageManager pm = Application.Instance().getPackageManager();
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo p = packages.get(i);
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				continue;
			String pack_name = packages.get(i).packageName; 
			String application_name = p.applicationInfo != null ? (String) pm.getApplicationLabel(p.applicationInfo) : "";
			if (application_name.equals("")) application_name = pack_name;
			apps.add(new AppInfo(pack_name, application_name));		
		}		
		return apps;
	}
	
	/**
	 * Returns null when no package of that name is installed.
	 */
	public static AppInfo GetAppInfo(String package_name) {
		AppInfo info = null;
		PackageManager pm = Application.Instance().getPackageManager();
		
		ApplicationInfo application_info;
		try {
			application_info = pm.getApplicationInfo(package_name, 0);
			if (application_info == null) {
				return info;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return info;
		}
		String application_name = (String) pm.getApplicationLabel(application_info);
		info = new AppInfo(package_name, application_name);
			
		return info;
	}
	
    /**
     * Returns the text before the first slash, so "image/png" gives "image"; with no slash the
     * index stays 0 and the result is empty.
     */
    private static String getTypeAction(String s)
    {
    	int slashIndex = 0;
    	for (int i = 0; i < s.length(); ++i) {
    		if ( s.charAt(i) == '/') {
    			slashIndex = i;
    			break;
    		}
    	}
    	
    	return s.substring(0, slashIndex);
    }
	
	public static boolean OpenFile(java.io.File file) {
		boolean result = false;

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String ext = C.GetFileExt(file.getName());

		ext = ext.toLowerCase();
		String type = mime.getMimeTypeFromExtension(ext);

		if (type != null) {
	        Intent intent = new Intent();
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	        intent.setAction(android.content.Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(file), getTypeAction(type) + "/*");
	        PackageManager pm = Application.Instance().getPackageManager();
	        // Checked first so that startActivity is only called when some activity can take the
	        // intent.
	        List<ResolveInfo> info = pm.queryIntentActivities(intent, 0); 
	        if (info.size() != 0) {
	            Application.Instance().startActivity(intent);
	            result = true;
	        }
		}
		
					
		return result;
	}
	
	/**
	 * Does nothing when the package has no launchable activity.
	 */
	public static void LaunchApp(String app_package) {
		Intent launch_intent = Application.Instance().getPackageManager().getLaunchIntentForPackage(app_package);
		if (launch_intent != null) {
			Application.Instance().startActivity(launch_intent);
		}
	}
	
	public static void UninstallApp(String app_package) {
		// Hands the package to the system uninstall screen; whether the user confirms is not
		// reported back.
		Uri uri = Uri.parse("package:"+ app_package);
		Intent intent = new Intent( Intent.ACTION_DELETE, uri );
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		Application.Instance().startActivity(intent);
	}
}
