/*
 * Covers the task manager and the All programs menu. A shadow of ActivityManager, registered for
 * the whole class through @Config, answers memory queries from a static map that tests fill per
 * pid. The task manager test seeds a running process, its memory and a running service into
 * Robolectric's activity manager, then reads what the window shows and what it asks the manager to
 * do. The programs test installs twenty apps and walks the paged menu, then launches, uninstalls
 * and makes a desktop shortcut.
 */
package com.torratia.windows;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;

import com.torratia.windows.graphics.WServicesWindow;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.gui.WTextLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.torratia.windows.DesktopTest.StartMenu;
import static com.torratia.windows.FileOpsTest.Read;
import static com.torratia.windows.FileWindowTest.Menu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31 and 32: the task manager and All programs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolsTest.ProcessMemory.class)
public class ToolsTest
{
	/**
	 * The activity manager as Robolectric keeps it, with the memory of running processes, which
	 * Robolectric does not keep, filled in by the test.
	 */
	@Implements(ActivityManager.class)
	public static class ProcessMemory extends ShadowActivityManager
	{
		/**
		 * Keyed by pid; a test puts its entries here before the window asks for memory.
		 */
		static final java.util.Map<Integer, Debug.MemoryInfo> memory = new java.util.HashMap<Integer, Debug.MemoryInfo>();

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
		{
			Debug.MemoryInfo[] res = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++)
			{
				// A pid with no entry gets a default MemoryInfo, so the result always has one
				// element per requested pid.
				res[i] = memory.containsKey(pids[i]) ? memory.get(pids[i]) : new Debug.MemoryInfo();
			}
			return res;
		}
	}

	@Test
	public void taskManagerListsAppsAndServicesShowsMemoryAndStops()
	{
		AppDriver app = AppDriver.Start();
		Apps.Install("org.example.notes", "Notes");
		ActivityManager am = (ActivityManager) Application.Instance().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo("org.example.notes", 4242, null);
		// The process's pid 4242 matches the memory entry put below.
		shadowOf(am).setProcesses(Arrays.asList(proc));
		Debug.MemoryInfo used = new Debug.MemoryInfo();
		used.otherPrivateDirty = 1200;
		used.otherSharedDirty = 300;
		// 1200 private dirty plus 300 shared dirty: the status line checked below expects 1500.
		ProcessMemory.memory.put(4242, used);
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.process = "org.example.sync";
		service.service = new ComponentName("org.example.sync", "org.example.sync.SyncService");
		service.pid = 4343;
		shadowOf(am).setServices(Arrays.asList(service));

		StartMenu(app, L._More.s(), L._TaskManager.s());
		WServicesWindow wnd = AppDriver.FindAll(app.Desktop(), WServicesWindow.class).get(0);
		assertEquals(Arrays.asList("Notes"), AppDriver.ItemNames(wnd));
		// The title is only the failure message; the bottom label must start with the memory
		// total.
		assertTrue(wnd.GetTitle(), ((WTextLabel) AppDriver.Get(wnd, "bottom_text")).GetText().startsWith("MemTotal: "));

		app.Tap(AppDriver.Find(wnd, "Notes"));
		String status = ((WTextLabel) AppDriver.Get(wnd, "app_status")).GetText();
		// Tapping the app fills the status with its pid and memory, 1200 + 300 = 1500, in the Kb
		// unit.
		assertEquals(L._Pid.s() + 4242 + "  " + L._App_mem.s() + 1500 + L._Kb.s(), status);

		app.Wait(450);
		app.LongPress(AppDriver.Find(wnd, "Notes"));
		app.Tap(L._Stop.s());
		// Stop leaves the activity manager asked to kill the package's background processes, which
		// the shadow records.
		assertEquals("org.example.notes", shadowOf(am).getBackgroundPackage());

		Menu(app, wnd, L._view, L._Services.s());
		assertEquals(Arrays.asList("org.example.sync.SyncService"), AppDriver.ItemNames(wnd));
		// With the services emptied, Refresh must rebuild the list from the manager and not keep
		// the old entry.
		shadowOf(am).setServices(Arrays.<ActivityManager.RunningServiceInfo>asList());
		Menu(app, wnd, L._view, L._Refresh.s());
		assertTrue(AppDriver.ItemNames(wnd).isEmpty());
	}

	@Test
	public void allProgramsPagesStartsUninstallsAndMakesShortcuts() throws Exception
	{
		AppDriver app = AppDriver.Start();
		for (int i = 0; i < 20; i++)
		{
			Apps.Install(String.format("org.example.app%02d", i), String.format("App %02d", i));
		}
		// Entries per page come from the GUI prefs, so the checks follow whatever that value is.
		int page = Application.Instance().GetGuiPrefs().program_menu_list_size.value;

		StartMenu(app, L._All_programs.s());
		// Menus index 0 is the start menu and 1 the All programs list; a full page holds page
		// programs with Next page as its last entry.
		List<String> first = AppDriver.ItemNames(app.Menus().get(1));
		assertEquals(page + 1, first.size());
		assertEquals(L._Next_page.s(), first.get(page));
		app.Tap(L._Next_page.s());
		List<String> second = AppDriver.ItemNames(app.Menus().get(app.Menus().size() - 1));
		assertEquals(L._Previous_page.s(), second.get(second.size() - 1));
		// Page two holds the rest, the test counting 21 programs in all, one more than the twenty
		// installed, with Previous page last; no name may appear on both pages.
		assertEquals(21 - page, second.size() - 1);
		for (String name : second.subList(0, second.size() - 1))
		{
			assertFalse(first.contains(name));
		}
		app.Tap(L._Previous_page.s());
		// Previous page brings back exactly the first page.
		assertEquals(first, AppDriver.ItemNames(app.Menus().get(app.Menus().size() - 1)));

		app.Tap("App 03");
		app.Tap(L._Start.s());
		Intent launch = Apps.NextStarted();
		// Start sends an intent for the app's Main component.
		assertEquals(new ComponentName("org.example.app03", "org.example.app03.Main"), launch.getComponent());

		StartMenu(app, L._All_programs.s(), "App 03", L._Uninstall.s());
		Intent uninstall = Apps.NextStarted();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// Uninstalling is left to the system: an ACTION_DELETE intent whose data names the
		// package.
		assertEquals("package:org.example.app03", uninstall.getDataString());

		StartMenu(app, L._All_programs.s(), "App 03", L._Make_shortcut.s());
		File shortcut = new File(AppDriver.DesktopDir(), "App 03.lnk");
		assertTrue(app.WaitFor(() -> shortcut.exists() && app.Icon("App 03.lnk") != null, 3000));
		// The shortcut is a .lnk file in the desktop folder holding "program:" plus the package,
		// and its icon must show on the desktop.
		assertEquals("program:org.example.app03", Read(shortcut));
	}
}
