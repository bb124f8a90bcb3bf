package com.torratia.windows;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import static org.robolectric.Shadows.shadowOf;

/** Other apps on the device, as Robolectric's package manager holds them, and the intents sent to them. */
public class Apps
{
	/** An app with an activity that views files of this MIME type. */
	public static ComponentName RegisterViewer(String type)
	{
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
		PackageManager pm = Application.Instance().getPackageManager();
		// The activity is registered before its filter, so the filter has a component in the
		// package manager to attach to.
		shadowOf(pm).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so a filter without it
		// would never match them.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try
		{
			filter.addDataType(type);
		}
		catch (IntentFilter.MalformedMimeTypeException e)
		{
			// A malformed MIME type is a checked exception; rethrowing it unchecked fails the
			// calling test at once, without every caller declaring it.
			throw new RuntimeException(e);
		}
		shadowOf(pm).addIntentFilterForActivity(viewer, filter);
		return viewer;
	}

	public static Intent NextStarted()
	{
		// Started activities queue up; each call takes the oldest one not yet taken, and gives
		// null once none are left.
		return shadowOf(Application.Instance()).getNextStartedActivity();
	}

	/** An installed, non-system app with a launcher activity. */
	public static void Install(String package_name, String label)
	{
		PackageManager pm = Application.Instance().getPackageManager();
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = package_name;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = package_name;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(package_name, package_name + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		// MAIN with LAUNCHER is the pair that launcher queries match.
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}
}
