/*
 * Checks start-up in three ways: that a full start builds the desktop with textures that got ids,
 * a title font, the start button, the free icons view and the files of the desktop folder; that
 * tasks queued for the GL thread from other threads while it drains the queue all run, none lost;
 * and that with external storage removed the activity shows a message and finishes at once.
 */
package com.torratia.windows;

import android.os.Environment;

import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.gui.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.*;

/** Job 1: start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startBuildsTheDesktopWithItsTexturesFontAndIcons() throws Exception
	{
		// Storage is mounted and a file placed in the desktop folder before starting, so the built
		// desktop must list it.
		AppDriver.MountStorage();
		AppDriver.DesktopDir().mkdirs();
		assertTrue(new File(AppDriver.DesktopDir(), "notes.txt").createNewFile());

		AppDriver app = AppDriver.Start();

		assertTrue(app.Desktop().Ready());
		@SuppressWarnings("unchecked")
		Map<String, Texture> textures = (Map<String, Texture>) AppDriver.Get(GraphicsCollection.Instance(), "m_Textures");
		// The texture map is read through its field m_Textures; every entry's textureId must be
		// non-zero, and the key is passed as the message so a failure names the texture.
		assertTrue(textures.size() > 100);
		for (Map.Entry<String, Texture> e : textures.entrySet())
		{
			assertNotEquals(e.getKey(), 0, AppDriver.Get(e.getValue(), "textureId"));
		}
		assertTrue(GraphicsCollection.Instance().GetFont("FONT_TITLE").GetHeight() > 10);
		assertNotNull(app.Find("Start"));
		assertEquals(1, AppDriver.FindAll(app.Desktop(), com.torratia.windows.graphics.WFreeIconsView.class).size());
		assertTrue(AppDriver.ItemNames(app.Desktop()).contains("notes.txt"));
	}

	@Test
	public void tasksQueuedFromOtherThreadsAllRun() throws Exception
	{
		// Two threads queue tasks for the GL thread while it runs them, as touches and loaders do.
		final GLControl control = GLControl.Instance();
		final java.util.concurrent.atomic.AtomicInteger ran = new java.util.concurrent.atomic.AtomicInteger();
		Thread[] queuers = new Thread[2];
		for (int i = 0; i < queuers.length; i++)
		{
			queuers[i] = new Thread(() -> {
				for (int j = 0; j < 50000; j++)
				{
					control.AddTask(() -> ran.incrementAndGet());
				}
			});
			queuers[i].start();
		}
		for (Thread t : queuers)
		{
			// While a queuer is still adding, the main thread keeps draining, so adds and runs
			// overlap.
			while (t.isAlive())
			{
				control.PerformTasks();
			}
		}
		// Tasks may still be queued after both threads end; up to 100 more rounds drain them,
		// stopping early once all 100000 (2 × 50000) have run.
		for (int i = 0; i < 100 && ran.get() < 100000; i++)
		{
			control.PerformTasks();
		}
		assertEquals(100000, ran.get());
	}

	@Test
	public void withoutStorageTheActivityTellsAndFinishes()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SD Card not found"));
	}
}
