/*
 * Checks the tools that work on files from folder windows. These are the properties dialog with
 * sizes, counts, MIME type, change time and a localized title; tags made through menus and browsed
 * in the tags panel; files handed to other apps by intents; and scripts run with their output in a
 * console window. It builds on the helpers of DesktopTest and FileOpsTest, while Apps registers
 * fake activities in Robolectric's package manager and reads back the intents the app starts.
 * Properties and Console wait for their dialog or window, since both appear only after background
 * work.
 */
package com.torratia.windows;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.torratia.windows.graphics.PropertiesDialog;
import com.torratia.windows.graphics.WItemsWindow;
import com.torratia.windows.graphics.WTextEditorWindow;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.gui.MultiLineText;
import com.torratia.windows.physical.TaggedListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.torratia.windows.DesktopTest.Make;
import static com.torratia.windows.FileOpsTest.ContextMenu;
import static com.torratia.windows.FileOpsTest.Desk;
import static com.torratia.windows.FileOpsTest.Focus;
import static com.torratia.windows.FileOpsTest.Folder;
import static com.torratia.windows.FileWindowTest.Menu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23 to 26: properties, tags, opening files in other apps, shell scripts. */
@RunWith(RobolectricTestRunner.class)
public class FileToolsTest
{
	/** The texts of the properties dialog once its rows are in. */
	static List<String> Properties(AppDriver app)
	{
		// Because && binds before ||, the wait ends when the first PropertiesDialog shows a
		// Modified row, as for a file, or when any text on the desktop is Contains, as for a
		// folder; labels are compared after trimming.
		assertTrue(app.WaitFor(() -> !AppDriver.FindAll(app.Desktop(), PropertiesDialog.class).isEmpty()
				&& AppDriver.Texts(AppDriver.FindAll(app.Desktop(), PropertiesDialog.class).get(0)).contains(L._Modified.s().trim())
				|| AppDriver.Texts(app.Desktop()).contains(L._Contains.s().trim()), 3000));
		// The extra frames let the remaining rows come in before the texts are read.
		app.Frames(6);
		PropertiesDialog dlg = AppDriver.FindAll(app.Desktop(), PropertiesDialog.class).get(0);
		List<String> texts = AppDriver.Texts(dlg);
		// The dialog is closed, so the next call finds only its own dialog at index 0.
		dlg.Destroy();
		app.Frames(4);
		return texts;
	}

	@Test
	public void propertiesShowSizeCountMimeTypeAndChangeTime() throws Exception
	{
		AppDriver.MountStorage();
		Make(Desk("Work/Sub"), "d.bin", "4444");
		Make(Desk("Work"), "a.txt", "1");
		Make(Desk("Work"), "b.txt", "22");
		RandomAccessFile big = new RandomAccessFile(Desk("Work/Sub/big.iso"), "rw");
		// 3L << 30 sets a length of 3 GiB without writing any data.
		big.setLength(3L << 30);
		big.close();
		File pic = Make(Desk("Work"), "pic.png", "");
		Calendar at = Calendar.getInstance();
		at.set(2024, Calendar.MAY, 17, 15, 30, 0);
		// Calendar.getInstance keeps the current milliseconds, but the dialog shows the time only
		// to the second, as 17-05-2024 15:30:00.
		assertTrue(pic.setLastModified(at.getTimeInMillis()));
		AppDriver app = AppDriver.Start();

		app.LongPress(app.Icon("Work"));
		app.Tap(L._Properties.s());
		List<String> folder = Properties(app);
		assertTrue(folder.toString(), folder.contains(L._Path.s().trim()));
		// The folder holds five files (d.bin, big.iso, a.txt, b.txt, pic.png) and one subfolder,
		// Sub, and its size is 3 GiB plus 4 + 1 + 2 + 0 bytes, that is (3L << 30) + 7.
		assertTrue(folder.toString(), folder.contains((L._files.s() + ":5, " + L._folders.s() + ":1").trim()));
		assertTrue(folder.toString(), folder.contains(C.PrintSize((3L << 30) + 7, false)));

		WItemsWindow wnd = Folder(app, "Work");
		ContextMenu(app, wnd, "pic.png");
		app.Tap(L._Properties.s());
		List<String> file = Properties(app);
		assertTrue(file.toString(), file.contains("image/png"));
		assertTrue(file.toString(), file.contains("17-05-2024 15:30:00"));

		// In Russian the file name follows the title after a space too.
		java.util.Locale locale = java.util.Locale.getDefault();
		// Russian is set only inside try and the old default is put back in finally, so later
		// tests keep their locale.
		java.util.Locale.setDefault(new java.util.Locale("ru"));
		try
		{
			ContextMenu(app, wnd, "pic.png");
			app.Tap(L._Properties.s());
			// The first text of the dialog is its title.
			assertEquals("Свойства: pic.png", Properties(app).get(0));
		}
		finally
		{
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	public void tagsAreAddedListedDeletedAndBrowsed() throws Exception
	{
		AppDriver.MountStorage();
		Make(Desk("Work/In"), "one.txt", "1");
		Make(Desk("Work"), "two.txt", "2");
		Make(Desk("Work"), "three.txt", "3");
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = Folder(app, "Work");
		TagsDbHelper db = new TagsDbHelper();

		// A new tag on two files, an existing one on one of them and on a third.
		ContextMenu(app, wnd, "two.txt", "three.txt");
		app.Tap(L._Tags.s());
		app.Tap(L._NewTag.s());
		app.Tap(L._NewName.s());
		// New tag, New name and then Answer give every selected file the tag red.
		app.Answer("red");
		ContextMenu(app, wnd, "two.txt");
		app.Tap(L._Tags.s());
		app.Tap(L._NewTag.s());
		app.Tap(L._NewName.s());
		app.Answer("blue");
		// blue is also added to one.txt straight in the database, yet GetTagsList holds each tag
		// once, and the two selected files together give red, then blue.
		db.AddTag(Desk("Work/In/one.txt").getAbsolutePath(), "blue");
		assertEquals(Arrays.asList("blue", "red"), db.GetTagsList());
		assertEquals(Arrays.asList("red", "blue"), db.GetForPaths(Arrays.asList(Desk("Work/two.txt").getAbsolutePath(), Desk("Work/three.txt").getAbsolutePath())));

		// Deleting the tag from one file.
		ContextMenu(app, wnd, "three.txt");
		app.Tap(L._Tags.s());
		app.Tap("red");
		app.Tap(L._DeleteTag.s());
		// After red is deleted from three.txt, two.txt is the only path that still has it.
		assertEquals(Arrays.asList(Desk("Work/two.txt").getAbsolutePath()), db.GetForTags(Arrays.asList("red")));

		// The tags panel: picking both tags lists each tagged file once.
		Menu(app, wnd, L._view, L._Tags.s());
		// The View menu's Tags entry turns on the tags panel, whose rows are the tag names.
		assertTrue(wnd.TagsEnabled());
		app.Tap(AppDriver.Find(wnd, "red"));
		app.Tap(AppDriver.Find(wnd, "blue"));
		// The wait needs the tagged list as the data item with both files in it; once the two tag
		// rows are taken out exactly two names remain, so two.txt, tagged red and blue, is listed
		// once.
		assertTrue(app.WaitFor(() -> wnd.GetOperator().GetDataItem() instanceof TaggedListItem
				&& AppDriver.ItemNames(wnd).containsAll(Arrays.asList("one.txt", "two.txt")), 2000));
		List<String> names = new ArrayList<String>(AppDriver.ItemNames(wnd));
		names.removeAll(Arrays.asList("red", "blue"));
		assertEquals(2, names.size());

		ContextMenu(app, wnd, "one.txt");
		// Open dir on a tagged result opens the folder that holds it, here In.
		app.Tap(L._OpenDir.s());
		assertTrue(app.WaitFor(() -> app.Window(Desk("Work/In").getAbsolutePath()) != null, 2000));
	}

	@Test
	public void filesOpenInOtherAppsAndAreSent() throws Exception
	{
		AppDriver.MountStorage();
		File song = Make(Desk("Work"), "song.mp3", "la");
		File apk = Make(Desk("Work"), "game.apk", "PK");
		AppDriver app = AppDriver.Start();
		// The fake viewer accepts only views of audio/mpeg.
		ComponentName player = Apps.RegisterViewer("audio/mpeg");
		WItemsWindow wnd = Folder(app, "Work");

		app.DoubleTap(AppDriver.Find(wnd, "song.mp3"));
		Intent view = Apps.NextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(song), view.getData());
		assertEquals("audio/*", view.getType());

		ContextMenu(app, wnd, "song.mp3");
		app.Tap(L._Open_with.s());
		// The Open with list shows apps by package name, and the chosen one becomes the intent's
		// package.
		app.Tap(player.getPackageName());
		Intent with = Apps.NextStarted();
		assertEquals(player.getPackageName(), with.getPackage());
		assertEquals(Uri.fromFile(song), with.getData());

		ContextMenu(app, wnd, "game.apk");
		// Installing sends a VIEW intent with the package archive MIME type.
		app.Tap(L._Install_apk.s());
		Intent install = Apps.NextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());

		ContextMenu(app, wnd, "song.mp3");
		app.Tap(L._MoreActions.s());
		app.Tap(L._SendByMail.s());
		// The chooser is read from the activity's started intents, not the application's; it wraps
		// a SEND_MULTIPLE whose stream list holds only the song.
		Intent chooser = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(Arrays.asList(Uri.fromFile(song)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aFileRunsAsAShellScriptIntoTheConsole() throws Exception
	{
		AppDriver.MountStorage();
		// hello.sh prints the name of its working folder, and noisy.sh writes 100000 bytes to
		// standard error before one line to standard output.
		Make(Desk("Work"), "hello.sh", "echo hello from \"$(basename \"$(pwd)\")\"\necho second line\n");
		Make(Desk("Work"), "noisy.sh", "head -c 100000 /dev/zero >&2\necho after the errors\n");
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = Folder(app, "Work");

		ContextMenu(app, wnd, "hello.sh");
		app.Tap(L._MoreActions.s());
		app.Tap(L._ExecuteAsShell.s());
		WTextEditorWindow console = Console(app);
		// The console's text view is read from the editor's m_TextView field by name.
		MultiLineText text = (MultiLineText) AppDriver.Get(console, "m_TextView");
		assertTrue(app.WaitFor(() -> text.GetText().contains("second line"), 5000));
		// hello from Work shows that the script ran in the folder that holds it.
		assertTrue(text.GetText().contains("hello from Work\n"));

		// Much error output does not stop the script.
		Focus(app, wnd);
		ContextMenu(app, wnd, "noisy.sh");
		app.Tap(L._MoreActions.s());
		app.Tap(L._ExecuteAsShell.s());
		// An earlier console may still be open, so any window tagged CONSOLE_OUTPUT whose text
		// shows the last line counts; that line appears only if the error output did not hold the
		// script up.
		assertTrue(app.WaitFor(() -> app.Windows().stream().anyMatch(w -> w.GetTag().equals("CONSOLE_OUTPUT")
				&& ((MultiLineText) AppDriver.Get(w, "m_TextView")).GetText().contains("after the errors")), 5000));
	}

	public static WTextEditorWindow Console(AppDriver app)
	{
		// The console is the first window tagged CONSOLE_OUTPUT, awaited for up to 2000 ms, and
		// its title must start with the ConsoleOut text.
		assertTrue(app.WaitFor(() -> app.Windows().stream().anyMatch(w -> w.GetTag().equals("CONSOLE_OUTPUT")), 2000));
		WTextEditorWindow console = (WTextEditorWindow) app.Windows().stream().filter(w -> w.GetTag().equals("CONSOLE_OUTPUT")).findFirst().get();
		assertTrue(console.GetTitle().startsWith(L._ConsoleOut.s()));
		return console;
	}
}
