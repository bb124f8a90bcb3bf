package com.torratia.windows;

import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.WGraphicButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does (README: "Start the app") and prints what the desktop shows.
 * Not a test: surefire leaves it out unless it is named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void run()
	{
		AppDriver app = AppDriver.Start();
		// Half a second for the desktop to finish building before it is listed.
		app.Wait(500);
		StringBuilder out = new StringBuilder("\n=== Desktop " + app.Desktop().GetWidth() + "x" + app.Desktop().GetHeight() + "\n");
		for (WGraphicButton b : AppDriver.FindAll(app.Desktop(), WGraphicButton.class))
		{
			out.append("button: ").append(Describe(b)).append("\n");
		}
		out.append("label: ").append(AppDriver.Text(app.Find("Start"))).append("\n");
		for (WWindowItem icon : AppDriver.Items(app.Desktop()))
		{
			// Only items tagged "desktop_item" are icons; other desktop items, such as window
			// tabs, are left out.
			if ("desktop_item".equals(icon.GetTag()))
			{
				out.append("icon: ").append(icon.GetItem().GetName()).append("\n");
			}
		}
		for (WWindow w : app.Windows())
		{
			out.append("window: ").append(w.GetTitle()).append("\n");
		}
		System.out.println(out);
	}

	/**
	 * Shows the button's idle texture, its absolute position and its size.
	 */
	private static String Describe(GraphicView b)
	{
		return AppDriver.Get(b, "m_IdleTex") + " at " + b.GetAbsX() + "," + b.GetAbsY() + " " + b.GetWidth() + "x" + b.GetHeight();
	}
}
