/*
 * Tests zip creation and extraction on real files under the desktop folder, judging results by
 * reading the disk. Tree flattens a folder into relative path and content, so an extracted tree is
 * compared with its source in one equality, and ForeignZip writes an archive with an explicit
 * folder entry. Further tests cancel zipping while it is stuck reading a named pipe, check that
 * same-named entries in different archive folders get separate thumbnails, and browse into an
 * archive to copy an entry out.
 */
package com.torratia.windows;

import com.torratia.windows.graphics.WItemsWindow;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.physical.ArchiveFileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.torratia.windows.DesktopTest.Make;
import static com.torratia.windows.FileOpsTest.ContextMenu;
import static com.torratia.windows.FileOpsTest.Desk;
import static com.torratia.windows.FileOpsTest.Focus;
import static com.torratia.windows.FileOpsTest.Folder;
import static com.torratia.windows.FileOpsTest.Read;
import static com.torratia.windows.FileWindowTest.Menu;
import static org.junit.Assert.*;

/** Jobs 21 and 22: zip archives. */
@RunWith(RobolectricTestRunner.class)
public class ZipTest
{
	/** Every file under dir, by relative path, with its content. */
	static TreeMap<String, String> Tree(File dir) throws Exception
	{
		// TreeMap keeps keys sorted, so equality does not depend on the order listFiles returns.
		TreeMap<String, String> res = new TreeMap<String, String>();
		for (File f : dir.listFiles())
		{
			if (f.isDirectory())
			{
				for (java.util.Map.Entry<String, String> e : Tree(f).entrySet())
				{
					// Nested paths are joined with "/": Sub/b.txt found under Photos becomes
					// Photos/Sub/b.txt one level up.
					res.put(f.getName() + "/" + e.getKey(), e.getValue());
				}
			}
			else
			{
				res.put(f.getName(), Read(f));
			}
		}
		return res;
	}

	/** An archive as other tools write it: a directory entry before the files in it. */
	static void ForeignZip(File zip, String text) throws Exception
	{
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// A folder entry with no data comes before the file inside it; the browse test checks that
		// this pair shows as a single docs folder.
		out.putNextEntry(new ZipEntry("docs/"));
		out.closeEntry();
		out.putNextEntry(new ZipEntry("docs/readme.txt"));
		out.write(text.getBytes("UTF-8"));
		out.closeEntry();
		out.putNextEntry(new ZipEntry("top.txt"));
		out.write("top".getBytes("UTF-8"));
		out.closeEntry();
		out.close();
	}

	@Test
	public void zipAFolderAndFilesThenUnzipToEqualContent() throws Exception
	{
		AppDriver.MountStorage();
		Make(Desk("Work/Photos/Sub"), "b.txt", "bee");
		Make(Desk("Work/Photos"), "a.jpg", "not really a jpeg");
		Make(Desk("Work"), "notes.txt", "some notes");
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = Folder(app, "Work");

		ContextMenu(app, wnd, "Photos", "notes.txt");
		// The menu offers an archive named after the first selected item, Photos.
		app.Tap(L._Create_.s() + "Photos.zip");
		assertTrue(app.WaitFor(() -> AppDriver.Find(wnd, "Photos.zip") != null, 3000));
		// The same archive again: refused, and no progress dialog stays behind.
		ContextMenu(app, wnd, "Photos", "notes.txt");
		app.Tap(L._Create_.s() + "Photos.zip");
		// An archive of that name now exists, so the second try is refused with L._Err1, and its
		// progress dialog must be gone too.
		assertTrue(app.WaitFor(() -> app.Find(L._Err1.s()) != null, 3000));
		assertTrue(app.WaitFor(() -> AppDriver.FindAll(app.Desktop(), com.torratia.windows.graphics.ProgressDialog.class).isEmpty(), 2000));
		app.Tap("Ok");

		ContextMenu(app, wnd, "notes.txt");
		app.Tap(L._Create_zip_archive.s());
		// The typed name gets .zip added.
		app.Answer("single");
		assertTrue(app.WaitFor(() -> AppDriver.Find(wnd, "single.zip") != null, 3000));

		ContextMenu(app, wnd, "Photos.zip");
		app.Tap(L._Unzip.s());
		app.Answer("out");
		assertTrue(app.WaitFor(() -> Desk("Work/out/notes.txt").exists(), 3000));
		// Expected contents: every file under Photos with a Photos/ prefix, plus notes.txt at the
		// top.
		TreeMap<String, String> expected = Tree(Desk("Work/Photos"));
		TreeMap<String, String> original = new TreeMap<String, String>();
		for (java.util.Map.Entry<String, String> e : expected.entrySet())
		{
			original.put("Photos/" + e.getKey(), e.getValue());
		}
		original.put("notes.txt", "some notes");
		// notes.txt existing does not prove every file is written, so a few more frames run before
		// the comparison.
		app.Frames(6);
		assertEquals(original, Tree(Desk("Work/out")));

		ContextMenu(app, wnd, "single.zip");
		// Unzip to plus the archive's name extracts into a folder of that name beside the archive.
		app.Tap(L._Unzip_to_.s() + "single");
		assertTrue(app.WaitFor(() -> Desk("Work/single/notes.txt").exists(), 3000));
		app.Frames(6);
		assertEquals("some notes", Read(Desk("Work/single/notes.txt")));
	}

	@Test
	public void archivesOfOtherToolsExtractOneOrSeveral() throws Exception
	{
		AppDriver.MountStorage();
		ForeignZip(Desk("Work/x.zip"), "from x");
		ForeignZip(Desk("Work/y.zip"), "from y");
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = Folder(app, "Work");

		ContextMenu(app, wnd, "x.zip", "y.zip");
		// Each archive goes to a folder named after it, and the explicit docs/ entry still yields
		// docs/readme.txt.
		app.Tap(L._Extract_archives_to_own_folders.s());
		assertTrue(app.WaitFor(() -> Desk("Work/x/top.txt").exists() && Desk("Work/y/top.txt").exists(), 3000));
		app.Frames(6);
		assertEquals("from x", Read(Desk("Work/x/docs/readme.txt")));
		assertEquals("from y", Read(Desk("Work/y/docs/readme.txt")));

		ContextMenu(app, wnd, "x.zip", "y.zip");
		app.Tap(L._Extract_archives.s());
		// Extracting several into one named folder still keeps one subfolder per archive.
		app.Answer("all");
		assertTrue(app.WaitFor(() -> Desk("Work/all/x/top.txt").exists() && Desk("Work/all/y/top.txt").exists(), 3000));
		app.Frames(6);
		assertEquals("from y", Read(Desk("Work/all/y/docs/readme.txt")));
	}

	@Test
	public void cancelDuringZippingKeepsNoArchive() throws Exception
	{
		AppDriver.MountStorage();
		File pipe = Desk("Work/a.pipe");
		pipe.getParentFile().mkdirs();
		// mkfifo makes a named pipe; reading it blocks until a writer opens it, so zipping stalls
		// there. The command must exist on the machine running the tests.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getAbsolutePath()).start().waitFor());
		// 20000 z characters: the new array holds only '\0', which replace turns into 'z'.
		Make(Desk("Work"), "z.bin", new String(new char[20000]).replace('\0', 'z'));
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = Folder(app, "Work");

		// Zipping waits on the pipe, its first file, until the test opens it.
		ContextMenu(app, wnd, "a.pipe", "z.bin");
		app.Tap(L._Create_.s() + "a.zip");
		app.Tap(L._Cancel.s());
		// Opening and closing the write end frees the blocked read, so the cancel takes effect;
		// the app then shows L._Err3 and leaves no archive.
		new FileOutputStream(pipe).close();
		assertTrue(app.WaitFor(() -> app.Find(L._Err3.s()) != null, 3000));
		assertFalse(Desk("Work/a.zip").exists());
	}

	@Test
	public void entriesOfTheSameNameKeepTheirOwnThumbnails() throws Exception
	{
		AppDriver.MountStorage();
		File zip = Desk("Work/pics.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String folder : new String[] {"a", "b"})
		{
			// Two 40×30 PNG entries with the same name, one in each folder.
			android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
			out.putNextEntry(new ZipEntry(folder + "/pic.png"));
			bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			out.closeEntry();
		}
		out.close();
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = Folder(app, "Work");
		app.DoubleTap(AppDriver.Find(wnd, "pics.zip"));
		assertTrue(app.WaitFor(() -> app.Windows().size() == 2, 2000));
		WItemsWindow archive = (WItemsWindow) app.Windows().get(1);
		// Icon view, so thumbnails are made and land in the texture cache.
		Menu(app, archive, L._view, L._Horizontal_icons.s());

		// Each pic.png is shown with a thumbnail of its own.
		java.util.Map<?, ?> cache = (java.util.Map<?, ?>) AppDriver.Get(GLControl.Instance().GetTextureCache(), "m_TexCache");
		for (String folder : new String[] {"a", "b"})
		{
			app.Wait(450);
			app.DoubleTap(AppDriver.Find(archive, folder));
			assertTrue(app.WaitFor(() -> AppDriver.ItemNames(archive).equals(Arrays.asList("pic.png")), 2000));
			long thumbnails = folder.equals("a") ? 1 : 2;
			// Cache keys starting with "zip" are archive thumbnails; one after folder a and two
			// after b means b's pic.png did not reuse a's.
			assertTrue(app.WaitFor(() -> cache.keySet().stream().filter(k -> k.toString().startsWith("zip")).count() == thumbnails, 3000));
			// The fourth button in the window goes back up to the archive root, where b is listed.
			app.Tap(AppDriver.FindAll(archive, com.torratia.windows.gui.WGraphicButton.class).get(3));
			assertTrue(app.WaitFor(() -> AppDriver.ItemNames(archive).contains("b"), 2000));
		}
	}

	@Test
	public void browseInsideAZipAndCopyAnEntryOut() throws Exception
	{
		AppDriver.MountStorage();
		ForeignZip(Desk("Work/x.zip"), "inside");
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = Folder(app, "Work");

		app.DoubleTap(AppDriver.Find(wnd, "x.zip"));
		assertTrue(app.WaitFor(() -> app.Windows().size() == 2, 2000));
		WItemsWindow zip = (WItemsWindow) app.Windows().get(1);
		// Double-tapping the zip opens a second window whose operator works on an ArchiveFileItem.
		assertTrue(zip.GetOperator().GetDataItem() instanceof ArchiveFileItem);
		// The docs/ entry and docs/readme.txt together show as one docs folder next to top.txt.
		assertTrue(app.WaitFor(() -> AppDriver.ItemNames(zip).equals(Arrays.asList("docs", "top.txt")), 2000));

		app.Wait(450);
		app.DoubleTap(AppDriver.Find(zip, "docs"));
		assertTrue(app.WaitFor(() -> AppDriver.ItemNames(zip).equals(Arrays.asList("readme.txt")), 2000));

		app.Wait(450);
		app.Tap(AppDriver.Find(zip, "readme.txt"));
		Menu(app, zip, L._edit, L._Copy.s());
		Focus(app, wnd);
		Menu(app, wnd, L._edit, L._Paste.s());
		// 6 bytes is the whole of "inside".
		assertTrue(app.WaitFor(() -> Desk("Work/readme.txt").length() == 6, 3000));
		assertEquals("inside", Read(Desk("Work/readme.txt")));
	}
}
