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
		shadowOf(pm).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try
		{
			filter.addDataType(type);
		}
		catch (IntentFilter.MalformedMimeTypeException e)
		{
			throw new RuntimeException(e);
		}
		shadowOf(pm).addIntentFilterForActivity(viewer, filter);
		return viewer;
	}

	public static Intent NextStarted()
	{
		return shadowOf(Application.Instance()).getNextStartedActivity();
	}
}
