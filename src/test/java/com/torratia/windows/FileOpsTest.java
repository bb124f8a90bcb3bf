/*
 * Exercises file operations through the folder windows and the desktop of the running app,
 * checking each step on the real files under the desktop folder and, for copy and cut, in the tags
 * database. The helpers here are shared with FileToolsTest: Desk maps a relative path into the
 * desktop folder, Folder opens a desktop folder's window, ContextMenu selects items and opens a
 * context menu, and Focus taps a window's tab. Much of the work finishes later in the background,
 * so the checks poll with WaitFor for up to a few seconds.
 */
package com.torratia.windows;

import android.widget.EditText;

import com.torratia.awm.R;
import com.torratia.windows.graphics.WItemsWindow;
import com.torratia.windows.graphics.WMessageBox;
import com.torratia.windows.graphics.WTextEditorWindow;
import com.torratia.windows.gui.WGraphicCheckButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.torratia.windows.DesktopTest.Make;
import static com.torratia.windows.DesktopTest.OpenFolder;
import static com.torratia.windows.FileWindowTest.Menu;
import static org.junit.Assert.*;

/** Jobs 16 to 20: new folder and file, rename, delete, copy, cut and paste, drag and drop, shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest
{
	/**
	 * Paths are resolved under the desktop folder, so Desk("Work/a.txt") is a.txt in the desktop's
	 * Work folder.
	 */
	static File Desk(String path)
	{
		return new File(AppDriver.DesktopDir(), path);
	}

	static String Read(File f) throws Exception
	{
		// Reads the whole file at once and decodes it as UTF-8.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/**
	 * Long-presses the last named item of the window for its context menu; the others are selected
	 * first in ctrl mode, which stays on until a context menu for one item.
	 */
	static void ContextMenu(AppDriver app, WItemsWindow wnd, String... names)
	{
		app.Wait(450);
		// The second WGraphicCheckButton of the window is taken as the ctrl toggle, and it is
		// tapped only when its state differs from what is needed: on for more than one name, off
		// for one. E.g. with names Tree and a.txt and ctrl off, ctrl is turned on, Tree is tapped
		// into the selection and a.txt is long-pressed.
		WGraphicCheckButton ctrl = AppDriver.FindAll(wnd, WGraphicCheckButton.class).get(1);
		if (ctrl.IsChecked() != names.length > 1)
		{
			app.Tap(ctrl);
		}
		if (names.length > 1)
		{
			for (int i = 0; i < names.length - 1; i++)
			{
				app.Tap(AppDriver.Find(wnd, names[i]));
			}
		}
		// The last name always gets the long-press, so names must hold at least one entry, and the
		// menu opens on that item.
		app.LongPress(AppDriver.Find(wnd, names[names.length - 1]));
	}

	static WItemsWindow Folder(AppDriver app, String name)
	{
		// The cast holds only when the folder's window is a WItemsWindow; otherwise it throws
		// ClassCastException.
		return (WItemsWindow) OpenFolder(app, name);
	}

	@Test
	public void newFolderNewTextFileAndRenameGoThroughThePrompt() throws Exception
	{
		AppDriver.MountStorage();
		Make(Desk("Work"), "old.txt", "x");
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = Folder(app, "Work");

		Menu(app, wnd, L._file, L._Create_folder.s());
		// The prompt is its own EditDialog activity, and it offers new folder as the default name.
		ActivityController<EditDialog> prompt = app.Prompt();
		EditText field = prompt.get().findViewById(R.id.edit_field);
		assertEquals("new folder", field.getText().toString());
		// An empty name is refused and the Ready button leaves the prompt open. A real name closes
		// it, and the prompt activity is then torn down by hand.
		field.setText("");
		prompt.get().findViewById(R.id.button_ready).performClick();
		assertFalse(prompt.get().isFinishing());
		field.setText("Projects");
		prompt.get().findViewById(R.id.button_ready).performClick();
		assertTrue(prompt.get().isFinishing());
		prompt.pause().stop().destroy();
		assertTrue(app.WaitFor(() -> AppDriver.Find(wnd, "Projects") != null, 2000));
		assertTrue(Desk("Work/Projects").isDirectory());

		Menu(app, wnd, L._file, L._CreateTextFile.s());
		// Answer fills in and confirms the prompt; .txt is added to memo, and the new file opens
		// at once in an editor.
		app.Answer("memo");
		assertTrue(Desk("Work/memo.txt").isFile());
		assertTrue(app.WaitFor(() -> app.Window("memo.txt") instanceof WTextEditorWindow, 2000));

		// The new editor took the focus, so the folder window is focused again before old.txt is
		// selected for the rename.
		Focus(app, wnd);
		app.Tap(AppDriver.Find(wnd, "old.txt"));
		Menu(app, wnd, L._file, L._Rename.s());
		app.Answer("new.txt");
		assertTrue(app.WaitFor(() -> AppDriver.Find(wnd, "new.txt") != null, 2000));
		// The rename keeps the contents and leaves no file under the old name.
		assertEquals("x", Read(Desk("Work/new.txt")));
		assertFalse(Desk("Work/old.txt").exists());

		// Leaving the prompt cancels: nothing is made.
		Menu(app, wnd, L._file, L._Create_folder.s());
		app.Prompt().pause().stop().destroy();
		app.Frames(4);
		assertFalse(Desk("Work/new folder").exists());
	}

	@Test
	public void deleteAsksThenRemovesFilesAndAFolderTree() throws Exception
	{
		AppDriver.MountStorage();
		Make(Desk("Work/Tree/Deep"), "leaf.txt", "1");
		Make(Desk("Work"), "a.txt", "2");
		Make(Desk("Work"), "keep.txt", "3");
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = Folder(app, "Work");

		// Tree and a.txt are selected together; Delete asks first in one message box, and nothing
		// is removed until Delete2 confirms.
		ContextMenu(app, wnd, "Tree", "a.txt");
		app.Tap(L._Delete.s());
		assertEquals(1, AppDriver.FindAll(app.Desktop(), WMessageBox.class).size());
		assertTrue(Desk("Work/a.txt").exists());
		app.Tap(L._Delete2.s());
		// The whole tree goes, down to Tree/Deep/leaf.txt, within 3000 ms. keep.txt was not
		// selected, so it must stay and be the only item the window lists.
		assertTrue(app.WaitFor(() -> !Desk("Work/Tree").exists() && !Desk("Work/a.txt").exists(), 3000));
		assertTrue(Desk("Work/keep.txt").exists());
		assertTrue(app.WaitFor(() -> AppDriver.ItemNames(wnd).equals(Arrays.asList("keep.txt")), 2000));
	}

	@Test
	public void copyAndCutPasteIntoAnotherFolderTakeTheTagsAlong() throws Exception
	{
		AppDriver.MountStorage();
		Make(Desk("Music"), "song.mp3", "la la");
		Make(Desk("Docs"), "cv.txt", "me");
		Desk("Music backup").mkdirs();
		AppDriver app = AppDriver.Start();
		// Tags are set straight in the database after the start, keyed by absolute path.
		TagsDbHelper tags = new TagsDbHelper();
		tags.AddTag(Desk("Music/song.mp3").getAbsolutePath(), "fun");
		tags.AddTag(Desk("Docs/cv.txt").getAbsolutePath(), "work");

		// A folder copied into a folder whose name starts with its own.
		app.LongPress(app.Icon("Music"));
		app.Tap(L._Copy.s());
		WItemsWindow backup = Folder(app, "Music backup");
		Menu(app, backup, L._edit, L._Paste.s());
		assertTrue(app.WaitFor(() -> Desk("Music backup/Music/song.mp3").exists(), 3000));
		// The copy leaves the source in place and gives the new file the source file's tag.
		assertTrue(Desk("Music/song.mp3").exists());
		assertEquals(Arrays.asList("fun"), tags.GetForPaths(Arrays.asList(Desk("Music backup/Music/song.mp3").getAbsolutePath())));

		WItemsWindow docs = Folder(app, "Docs");
		ContextMenu(app, docs, "cv.txt");
		app.Tap(L._Cut.s());
		// Docs was opened on top of Music backup, so Music backup is focused again before its menu
		// is used.
		Focus(app, backup);
		Menu(app, backup, L._edit, L._Paste.s());
		// Cut moves the file together with its tag: the new path has work and the old path has no
		// tags at all.
		assertTrue(app.WaitFor(() -> Desk("Music backup/cv.txt").exists() && !Desk("Docs/cv.txt").exists(), 3000));
		assertEquals(Arrays.asList("work"), tags.GetForPaths(Arrays.asList(Desk("Music backup/cv.txt").getAbsolutePath())));
		assertTrue(tags.GetForPaths(Arrays.asList(Desk("Docs/cv.txt").getAbsolutePath())).isEmpty());
	}

	@Test
	public void aCancelledCopyLeavesNeitherFileNorTags() throws Exception
	{
		AppDriver.MountStorage();
		File pipe = Desk("In/a.pipe");
		pipe.getParentFile().mkdirs();
		// mkfifo makes a named pipe on the host and must exit with 0; a read from the pipe blocks
		// until a writer sends data, which keeps the copy waiting.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getAbsolutePath()).start().waitFor());
		Desk("Out").mkdirs();
		AppDriver app = AppDriver.Start();
		TagsDbHelper tags = new TagsDbHelper();
		tags.AddTag(pipe.getAbsolutePath(), "fun");

		// The copy waits on the pipe until the test writes to it, after the cancel.
		WItemsWindow in = Folder(app, "In");
		ContextMenu(app, in, "a.pipe");
		app.Tap(L._Copy.s());
		WItemsWindow out = Folder(app, "Out");
		Menu(app, out, L._edit, L._Paste.s());
		// Cancel is tapped while the copy is still blocked on the pipe.
		app.Tap(L._Cancel.s());
		// Opening the pipe for writing waits for the copy's reader, and the 100 zero bytes release
		// its blocked read so it can see the cancel.
		java.io.FileOutputStream writer = new java.io.FileOutputStream(pipe);
		writer.write(new byte[100]);
		writer.close();
		// Once the progress dialog is gone, no partial file may remain at the target, the target
		// path has no tags, and no message box shows.
		assertTrue(app.WaitFor(() -> AppDriver.FindAll(app.Desktop(), com.torratia.windows.graphics.ProgressDialog.class).isEmpty(), 3000));
		assertFalse(Desk("Out/a.pipe").exists());
		assertTrue(tags.GetForPaths(Arrays.asList(Desk("Out/a.pipe").getAbsolutePath())).isEmpty());
		assertTrue(AppDriver.FindAll(app.Desktop(), WMessageBox.class).isEmpty());
	}

	@Test
	public void cutThatCannotRenameCopiesThenRemovesTheSource() throws Exception
	{
		// The target already holds a non-empty folder of the same name, so the rename fails.
		AppDriver.MountStorage();
		// Each Stuff folder holds a different file, so the result shows which of them survive.
		Make(Desk("A/Stuff"), "mine.txt", "1");
		Make(Desk("B/Stuff"), "theirs.txt", "2");
		AppDriver app = AppDriver.Start();

		WItemsWindow a = Folder(app, "A");
		ContextMenu(app, a, "Stuff");
		app.Tap(L._Cut.s());
		app.Wait(450);
		WItemsWindow b = Folder(app, "B");
		Menu(app, b, L._edit, L._Paste.s());
		// The paste ends with mine.txt inside B/Stuff and A/Stuff gone, while theirs.txt stays, so
		// the copy is merged into the existing folder.
		assertTrue(app.WaitFor(() -> Desk("B/Stuff/mine.txt").exists() && !Desk("A/Stuff").exists(), 3000));
		assertTrue(Desk("B/Stuff/theirs.txt").exists());
	}

	@Test
	public void dragOntoTheDesktopAsksThenMoves() throws Exception
	{
		AppDriver.MountStorage();
		Make(Desk("Inbox"), "mail.txt", "hello");
		AppDriver app = AppDriver.Start();
		WItemsWindow inbox = Folder(app, "Inbox");

		com.torratia.windows.gui.GraphicView item = AppDriver.Find(inbox, "mail.txt");
		app.Wait(450);
		// The drop point 700, 520 is on the desktop; nothing moves before the Really move question
		// is answered with Move.
		app.Drag(AppDriver.CenterX(item), AppDriver.CenterY(item), 700, 520);
		assertNotNull(app.Find(L._Really_move.s()));
		assertTrue(Desk("Inbox/mail.txt").exists());
		app.Tap(L._Move.s());
		// After the move the file lies at the top of the desktop folder and gets a desktop icon.
		assertTrue(app.WaitFor(() -> Desk("mail.txt").exists() && !Desk("Inbox/mail.txt").exists(), 3000));
		assertTrue(app.WaitFor(() -> app.Icon("mail.txt") != null, 2000));
	}

	@Test
	public void pasteShortcutMakesLinksThatOpenTheirTarget() throws Exception
	{
		AppDriver.MountStorage();
		Desk("Projects").mkdirs();
		Desk("Links").mkdirs();
		AppDriver app = AppDriver.Start();

		app.LongPress(app.Icon("Projects"));
		app.Tap(L._Copy.s());
		WItemsWindow links = Folder(app, "Links");
		Menu(app, links, L._edit, L._Paste_Shortcut.s());
		assertTrue(app.WaitFor(() -> Desk("Links/Projects.lnk").exists(), 3000));
		// A shortcut is a .lnk file whose text is file: followed by the target's absolute path.
		assertEquals("file:" + Desk("Projects").getAbsolutePath(), Read(Desk("Links/Projects.lnk")));
		Menu(app, links, L._edit, L._Paste_Shortcut.s());
		// A second paste does not overwrite: Projects.lnk exists, so the new one is Projects0.lnk
		// and the first keeps its text.
		assertTrue(app.WaitFor(() -> Desk("Links/Projects0.lnk").exists(), 3000));
		assertEquals("file:" + Desk("Projects").getAbsolutePath(), Read(Desk("Links/Projects.lnk")));

		app.Frames(4);
		app.Wait(450);
		// Double-tapping the shortcut opens the window of its target folder, found by that
		// folder's path.
		app.DoubleTap(AppDriver.Find(links, "Projects.lnk"));
		assertTrue(app.WaitFor(() -> app.Window(Desk("Projects").getAbsolutePath()) != null, 2000));
	}

	static void Focus(AppDriver app, com.torratia.windows.graphics.WWindow wnd)
	{
		// Tapping the window's tab brings it into focus before its menus or items are used.
		app.Tap(WindowsTest.Tab(app, wnd));
	}
}
