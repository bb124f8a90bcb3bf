/*
 * Tests the image viewer and the desktop wallpaper through the running app: stepping, swiping, the
 * slideshow, GIF animation, deletion, a decode that finishes too late to matter, and a wallpaper
 * that is set, kept across restarts and removed. PNGs are written with Android's Bitmap, and the
 * GIF comes from GifDecoderTest's helpers. Folders and context menus come from FileOpsTest. The
 * viewer's state is read through reflection on private fields such as m_Text, m_ImgInfoText and
 * m_Image.
 */
package com.torratia.windows;

import android.graphics.Bitmap;

import com.torratia.windows.graphics.WImageWindow;
import com.torratia.windows.graphics.WItemsWindow;
import com.torratia.windows.graphics.WallpaperDialog;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Rectangle;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WIcon;
import com.torratia.windows.gui.WTextLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.torratia.windows.FileOpsTest.ContextMenu;
import static com.torratia.windows.FileOpsTest.Desk;
import static com.torratia.windows.FileOpsTest.Folder;
import static org.junit.Assert.*;

/** Jobs 28 and 29: the image viewer and the wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest
{
	static File Png(File dir, String name, int w, int h, int color) throws Exception
	{
		// The folder is created first so the output stream can make the file inside it.
		dir.mkdirs();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	static String Counter(WImageWindow wnd)
	{
		// The counter label shows position/total, or the Loading text while an image decodes.
		return ((WTextLabel) AppDriver.Get(wnd, "m_Text")).GetText();
	}

	static String Info(WImageWindow wnd)
	{
		return ((WTextLabel) AppDriver.Get(wnd, "m_ImgInfoText")).GetText();
	}

	/** View image from the file's context menu; the viewer that opens, focused. */
	static WImageWindow OpenViewer(AppDriver app, WItemsWindow folder, String name)
	{
		ContextMenu(app, folder, name);
		app.Tap(L._View_image.s());
		// The viewer opens asynchronously; its title is the name of the file shown, and it is
		// focused so later taps reach it.
		assertTrue(app.WaitFor(() -> !AppDriver.FindAll(app.Desktop(), WImageWindow.class).isEmpty(), 2000));
		WImageWindow wnd = AppDriver.FindAll(app.Desktop(), WImageWindow.class).get(0);
		assertTrue(app.WaitFor(() -> wnd.GetTitle().equals(name), 2000));
		FileOpsTest.Focus(app, wnd);
		return wnd;
	}

	static WGraphicButton Button(WImageWindow wnd, String field)
	{
		return (WGraphicButton) AppDriver.Get(wnd, field);
	}

	/** Next until the viewer shows this file. */
	static void ShowFile(AppDriver app, WImageWindow wnd, String name)
	{
		// At most three taps, each waiting until loading ends, then the title must match.
		for (int i = 0; i < 3 && !wnd.GetTitle().equals(name); i++)
		{
			app.Tap(Button(wnd, "next_image"));
			app.WaitFor(() -> !Counter(wnd).equals(L._Loading.s()), 2000);
		}
		assertEquals(name, wnd.GetTitle());
	}

	@Test
	public void viewerStepsThroughImagesPlaysAnimationsAndDeletes() throws Exception
	{
		AppDriver.MountStorage();
		Png(Desk("Pics"), "red.png", 420, 300, 0xffff0000);
		Png(Desk("Pics"), "blue.png", 400, 200, 0xff0000ff);
		// Two 16 x 16 frames at 10 hundredths each: red with a blue square, then blue with a red
		// square.
		byte[] gif = GifDecoderTest.Gif(new BufferedImage[] {GifDecoderTest.Frame(16, 16, 0, 1), GifDecoderTest.Frame(16, 16, 1, 0)},
				new int[] {10, 10}, new String[] {"none", "none"}, false);
		FileOutputStream out = new FileOutputStream(Desk("Pics/anim.gif"));
		out.write(gif);
		out.close();
		AppDriver app = AppDriver.Start();
		// The interval is shortened so the slideshow step comes within the 3000 ms wait below.
		Application.Instance().GetGuiPrefs().slideshow_interval.value = 1;
		WItemsWindow pics = Folder(app, "Pics");

		WImageWindow wnd = OpenViewer(app, pics, "red.png");
		String first = Counter(wnd);
		// The test does not fix the viewer's order, so red.png may be any of the three.
		assertTrue(first, first.matches("[123]/3"));
		// The info line is width x height followed by the printed size of the file.
		assertEquals("420 x 300 " + C.PrintSize(Desk("Pics/red.png").length(), true), Info(wnd));

		// Next and previous by button, next by a swipe.
		app.Tap(Button(wnd, "next_image"));
		assertTrue(app.WaitFor(() -> !wnd.GetTitle().equals("red.png"), 2000));
		app.Tap(Button(wnd, "previous_image"));
		assertTrue(app.WaitFor(() -> wnd.GetTitle().equals("red.png") && Counter(wnd).equals(first), 2000));
		GraphicView image = (GraphicView) AppDriver.Get(wnd, "m_Image");
		// A swipe from 90% to 10% of the window width at the image's vertical centre moves to the
		// next image.
		app.Drag(wnd.GetAbsX() + wnd.GetWidth() * 9 / 10, AppDriver.CenterY(image), wnd.GetAbsX() + wnd.GetWidth() / 10, AppDriver.CenterY(image));
		assertTrue(app.WaitFor(() -> !wnd.GetTitle().equals("red.png"), 2000));
		app.Wait(300);

		// The slideshow moves on by itself.
		app.Tap(Button(wnd, "settings_btn"));
		app.Tap(L._Slideshow.s());
		String shown = wnd.GetTitle();
		assertTrue(app.WaitFor(() -> !wnd.GetTitle().equals(shown), 3000));
		app.Tap(Button(wnd, "settings_btn"));
		app.Tap(L._Slideshow.s());

		// The animated GIF advances its frames.
		ShowFile(app, wnd, "anim.gif");
		GifImage.GifTexture animation = (GifImage.GifTexture) AppDriver.Get(wnd, "m_CurGif");
		// m_CurFrame must reach 1 and then 0 again, so the animation loops rather than stopping on
		// its last frame.
		assertTrue(app.WaitFor(() -> (Integer) AppDriver.Get(animation, "m_CurFrame") == 1, 2000));
		assertTrue(app.WaitFor(() -> (Integer) AppDriver.Get(animation, "m_CurFrame") == 0, 2000));

		// Delete: after the confirmation the file is gone and another image shows.
		ShowFile(app, wnd, "blue.png");
		app.Tap(Button(wnd, "trashbox"));
		app.Tap(L._Delete2.s());
		// Delete asks for confirmation; afterwards the file is gone, another title shows and the
		// total drops to 2.
		assertTrue(app.WaitFor(() -> !Desk("Pics/blue.png").exists() && !wnd.GetTitle().equals("blue.png"), 3000));
		assertTrue(app.WaitFor(() -> Counter(wnd).endsWith("/2"), 2000));
	}

	@Test
	public void aDecodeThatEndsLateDoesNotReplaceTheImageShown() throws Exception
	{
		AppDriver.MountStorage();
		Png(Desk("Slow"), "c.png", 420, 300, 0xff0000ff);
		// A green PNG is written on the SD card and its bytes are kept for the pipe to serve.
		byte[] png = java.nio.file.Files.readAllBytes(Png(AppDriver.SdCard(), "b.png", 400, 200, 0xff00ff00).toPath());
		File pipe = Desk("Slow/b.png");
		// mkfifo makes a named pipe at the path the viewer will read; a nonzero exit fails the
		// test.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getAbsolutePath()).start().waitFor());
		// A pipe serves b.png to its readers in turn: the viewer's size check, the loader's size
		// check, and then, once the test lets it, the loader's decode.
		java.util.concurrent.Semaphore decode = new java.util.concurrent.Semaphore(0);
		// Opening a FIFO for writing blocks until a reader opens it, so each of the three writes
		// goes to one reader in turn.
		Thread server = new Thread(() -> {
			for (int i = 0; i < 3; i++)
			{
				if (i == 2)
				{
					try
					{
						// The third write waits for the test's release, or at most 20 s.
						decode.tryAcquire(20, java.util.concurrent.TimeUnit.SECONDS);
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				try (FileOutputStream out = new FileOutputStream(pipe))
				{
					out.write(png);
				}
				catch (java.io.IOException e)
				{
					// The reader may stop once it has the size.
				}
				AppDriver.Sleep(300);
			}
		});
		// As a daemon, a writer still blocked on the pipe does not keep the JVM alive.
		server.setDaemon(true);
		server.start();
		AppDriver app = AppDriver.Start();
		WItemsWindow pics = Folder(app, "Slow");
		WImageWindow wnd = OpenViewer(app, pics, "c.png");

		// On to b.png, whose decode waits, and back to c.png, which shows.
		app.Tap(Button(wnd, "next_image"));
		// The folder holds two images, so two nexts go c.png, then b.png (whose decode stalls),
		// then c.png again.
		app.Tap(Button(wnd, "next_image"));
		assertTrue(app.WaitFor(() -> wnd.GetTitle().equals("c.png") && !Counter(wnd).equals(L._Loading.s()), 2000));
		// This is the texture object the image's rectangle draws now.
		Object shown = AppDriver.Get(AppDriver.Get(AppDriver.Get(wnd, "m_Image"), "m_Rect"), "m_Texture");
		decode.release();
		server.join(5000);
		app.Wait(500);
		// assertSame compares identity: b.png's decode finishing after release must not swap in
		// its texture.
		assertSame(shown, AppDriver.Get(AppDriver.Get(AppDriver.Get(wnd, "m_Image"), "m_Rect"), "m_Texture"));
	}

	@Test
	public void wallpaperIsSetDrawnKeptAcrossStartsAndRemoved() throws Exception
	{
		AppDriver.MountStorage();
		Png(AppDriver.DesktopDir(), "sky.png", 100, 50, 0xff3366cc);
		AppDriver app = AppDriver.Start();
		// There is no wallpaper rectangle until one is set.
		assertNull(AppDriver.Get(app.Desktop(), "m_WallpaperRect"));

		app.LongPress(app.Icon("sky.png"));
		app.Tap(L._Set_wallpaper.s());
		WallpaperDialog dlg = AppDriver.FindAll(app.Desktop(), WallpaperDialog.class).get(0);
		// The dialog offers two icon choices; stretching is chosen before setting.
		assertEquals(2, AppDriver.FindAll(dlg, WIcon.class).size());
		app.Tap(AppDriver.Find(dlg, L._Stretch_wallpaper.s()));
		app.Tap(AppDriver.Find(dlg, L._Set_wallpaper.s()));
		assertTrue(AppDriver.FindAll(app.Desktop(), WallpaperDialog.class).isEmpty());
		Rectangle wallpaper = (Rectangle) AppDriver.Get(app.Desktop(), "m_WallpaperRect");
		assertTrue(wallpaper.HasTexture());
		assertEquals(app.Desktop().GetWidth(), wallpaper.GetWidth());
		// A stretched wallpaper takes the desktop's full size.
		assertEquals(app.Desktop().GetHeight(), wallpaper.GetHeight());

		// The first app is taken through pause, stop and destroy, and a fresh start must rebuild
		// the wallpaper from saved state.
		app.controller.pause().stop().destroy();
		AppDriver again = AppDriver.Start();
		Rectangle restored = (Rectangle) AppDriver.Get(again.Desktop(), "m_WallpaperRect");
		assertNotNull(restored);
		assertEquals(again.Desktop().GetWidth(), restored.GetWidth());

		again.LongPress(again.Icon("sky.png"));
		again.Tap(L._Set_wallpaper.s());
		again.Tap(L._Remove_wallpaper.s());
		// Removing the wallpaper clears the rectangle again.
		assertNull(AppDriver.Get(again.Desktop(), "m_WallpaperRect"));
	}
}

