/*
 * Checks that the wallpaper service's engine runs the same desktop as the app. The engine is
 * created, attached to its surface and made visible. GLDriver then draws four frames on its
 * private GL view, and the desktop is read back from WindowsManager's singleton.
 */
package com.torratia.windows;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.model.WindowsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import glstub.GLDriver;

import static org.junit.Assert.*;

/** Job 36: the desktop as the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest
{
	@Test
	public void theWallpaperEngineDrawsADesktop() throws Exception
	{
		AppDriver.MountStorage();
		DesktopTest.Make(AppDriver.DesktopDir(), "on the wallpaper.txt", "");
		// Robolectric builds and creates the service.
		MyWallpaperService2 service = Robolectric.buildService(MyWallpaperService2.class).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		// The system attaches the engine to the wallpaper's surface.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);

		// Frames are what bring the desktop to Ready with its Start button and icons.
		new GLDriver((GLSurfaceView) AppDriver.Get(engine, "m_GLView")).DrawFrames(4);

		WDesktop desktop = WindowsManager.Instance().GetDesktop();
		assertTrue(desktop.Ready());
		assertNotNull(AppDriver.Find(desktop, L._Start.s()));
		assertTrue(AppDriver.ItemNames(desktop).contains("on the wallpaper.txt"));
		engine.onDestroy();
	}
}
