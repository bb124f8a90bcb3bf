/*
 * Drives the whole app through AppDriver under Robolectric to check the desktop end to end. It
 * covers desktop icons that open, drag and give menus, the Start menu and its submenus, the back
 * key, keys reaching a focused editor, saving and restoring the desktop, and recent documents.
 * Tests that need files call MountStorage first, then make the files under DesktopDir, and only
 * then call Start, so the desktop sees the files at launch. Files added after the start need a
 * pause and resume or RefreshData before their icons appear. The static helpers are shared with
 * FileOpsTest and FileToolsTest.
 */
package com.torratia.windows;

import android.view.KeyEvent;

import com.torratia.windows.graphics.WFreeIconsView;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WMessageBox;
import com.torratia.windows.graphics.WTextEditorWindow;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.*;

/** Jobs 2 to 8: the desktop, the Start menu, windows, keys, saving the desktop, recent documents. */
@RunWith(RobolectricTestRunner.class)
public class DesktopTest
{
	/**
	 * Makes dir and any missing parents, then writes text into name in the platform's default
	 * charset, replacing any earlier contents; the mkdirs result is ignored, so an existing folder
	 * is fine.
	 */
	static File Make(File dir, String name, String text) throws Exception
	{
		dir.mkdirs();
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/**
	 * Storage is mounted before the folders are made under the desktop folder, and the app starts
	 * last, so the folders are already there when the desktop first reads its items.
	 */
	static AppDriver StartWithFolders(String... names)
	{
		AppDriver.MountStorage();
		for (String name : names)
		{
			new File(AppDriver.DesktopDir(), name).mkdirs();
		}
		return AppDriver.Start();
	}

	/** Opens a desktop folder by double-tap and returns its window. */
	static WWindow OpenFolder(AppDriver app, String name)
	{
		// The folder's window is looked up by the folder's absolute path, and WaitFor polls for up
		// to 2000 ms because the window can appear only after some frames.
		app.DoubleTap(app.Icon(name));
		String path = new File(AppDriver.DesktopDir(), name).getAbsolutePath();
		assertTrue(app.WaitFor(() -> app.Window(path) != null, 2000));
		return app.Window(path);
	}

	static WGraphicButton StartButton(AppDriver app)
	{
		// The Start button is taken to be the first WGraphicButton that FindAll returns under the
		// desktop, so this depends on that order.
		return AppDriver.FindAll(app.Desktop(), WGraphicButton.class).get(0);
	}

	/**
	 * Opens the Start menu and then taps each entry in turn, so path names a chain of submenus,
	 * e.g. Windows then Rearrange desktop icons.
	 */
	static void StartMenu(AppDriver app, String... path)
	{
		app.Tap(StartButton(app));
		for (String entry : path)
		{
			app.Tap(entry);
		}
	}

	@Test
	public void desktopIconsOpenMoveAndGiveMenus() throws Exception
	{
		AppDriver app = StartWithFolders("Photos");
		Make(AppDriver.DesktopDir(), "a.txt", "text");
		// a.txt was written after the app started, so a pause and resume makes the desktop read
		// its folder again, and the frames let the new icon appear.
		app.controller.pause().resume();
		app.Frames(6);
		assertNotNull(app.Icon("a.txt"));

		WWindow wnd = OpenFolder(app, "Photos");
		wnd.Destroy();
		app.Frames(4);

		WWindowItem icon = app.Icon("a.txt");
		// The start position is kept so the drag can be checked as a shift of 200 right and 150
		// down, each within 12 pixels.
		int x = icon.GetRelX(), y = icon.GetRelY();
		app.Wait(500);
		app.Drag(AppDriver.CenterX(icon), AppDriver.CenterY(icon), AppDriver.CenterX(icon) + 200, AppDriver.CenterY(icon) + 150);
		assertEquals(x + 200, icon.GetRelX(), 12);
		assertEquals(y + 150, icon.GetRelY(), 12);

		app.Wait(500);
		app.LongPress(icon);
		assertNotNull(app.Find(L._Properties.s()));
		assertNotNull(app.Find(L._Rename.s()));

		// A second finger on empty desktop: the desktop menu; a tap on empty desktop closes it.
		app.SecondFinger(700, 500, 650, 400);
		for (String entry : new String[] {L._Paste.s(), L._Create_folder.s(), L._CreateTextFile.s(), L._Properties.s()})
		{
			assertNotNull(entry, app.Find(entry));
		}
		app.Tap(750, 80);
		assertTrue(app.Menus().isEmpty());
	}

	@Test
	public void rearrangeDesktopIconsFillsRowsFromTheTopLeftCell() throws Exception
	{
		AppDriver.MountStorage();
		for (int i = 0; i < 12; i++)
		{
			Make(AppDriver.DesktopDir(), "f" + i + ".txt", "");
		}
		AppDriver app = AppDriver.Start();

		StartMenu(app, L._Windows.s(), L._Rearrange_desktop_icons.s());

		WFreeIconsView icons = AppDriver.FindAll(app.Desktop(), WFreeIconsView.class).get(0);
		// Columns are the whole number of 96-pixel cells across the view; e.g. a width of 800
		// gives 8 columns, so icon 9 sits at column 9 % 8 = 1, row 9 / 8 = 1, that is at (96, 96).
		int columns = icons.GetWidth() / 96;
		assertEquals(12, icons.GetChildrenCount());
		for (int i = 0; i < icons.GetChildrenCount(); i++)
		{
			assertEquals((i % columns) * 96, icons.GetChild(i).GetRelX());
			assertEquals((i / columns) * 96, icons.GetChild(i).GetRelY());
		}
	}

	@Test
	public void startMenuAndItsSubmenusOpenBesideTheirRows()
	{
		AppDriver app = AppDriver.Start();
		app.Tap(StartButton(app));
		for (String entry : new String[] {L._My_computer.s(), L._Recent_documents.s(), L._Windows.s(), L._Network.s(), L._More.s(), L._All_programs.s()})
		{
			assertNotNull(entry, app.Find(entry));
		}
		// The first open menu is taken as the Start menu, and its place is the reference for every
		// submenu.
		WMenu start = app.Menus().get(0);

		for (String entry : new String[] {L._Windows.s(), L._More.s(), L._Recent_documents.s()})
		{
			// Each submenu must open flush with the Start menu's right edge and level with the row
			// tapped; exactly two menus stay open each time, so tapping another row closes the
			// previous submenu.
			GraphicView row = app.Need(entry);
			app.Tap(row);
			List<WMenu> menus = app.Menus();
			assertEquals(2, menus.size());
			WMenu sub = menus.get(1);
			assertEquals(start.GetAbsX() + start.GetWidth(), sub.GetAbsX());
			assertEquals(row.GetAbsY(), sub.GetAbsY());
		}
		// More is tapped again because the loop ended with Recent documents open.
		app.Tap(L._More.s());
		for (String entry : new String[] {L._TaskManager.s(), L._MinesGame.s(), L._Settings.s(), L._About.s()})
		{
			assertNotNull(entry, app.Find(entry));
		}
		app.Tap(L._All_programs.s());
		// All programs also opens beside Start in place of More, so two menus remain.
		assertEquals(2, app.Menus().size());
	}

	/** Long-press on a desktop icon, then Actions > Open as text; returns the editor. */
	static WTextEditorWindow OpenAsText(AppDriver app, String name)
	{
		// The editor window is found by the file's bare name, which it shows as its title.
		app.LongPress(app.Icon(name));
		app.Tap(L._MoreActions.s());
		app.Tap(L._OpenAsText.s());
		assertTrue(app.WaitFor(() -> app.Window(name) != null, 2000));
		return (WTextEditorWindow) app.Window(name);
	}

	@Test
	public void backAsksFirstAndYesLeaves()
	{
		AppDriver app = AppDriver.Start();
		// The exit question is expected only when the ask_on_exit preference is 1, so the test
		// first checks that default.
		assertEquals(1, Application.Instance().GetGuiPrefs().ask_on_exit.value);

		// The key goes straight to the activity's onKeyDown, and frames then let the message box
		// appear; the activity must still be running until the answer.
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.Frames(4);
		assertEquals(1, AppDriver.FindAll(app.Desktop(), WMessageBox.class).size());
		assertNotNull(app.Find(L._Want_To_Exit.s()));
		assertFalse(app.activity.isFinishing());

		app.Tap(L._Yes.s());
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void keysReachTheFocusedEditor() throws Exception
	{
		AppDriver.MountStorage();
		Make(AppDriver.DesktopDir(), "note.txt", "");
		AppDriver app = AppDriver.Start();
		WTextEditorWindow editor = OpenAsText(app, "note.txt");
		// The tap 60 pixels below the editor's centre lands in its text area and gives the editor
		// the key focus.
		app.Tap(AppDriver.CenterX(editor), AppDriver.CenterY(editor) + 60);

		for (int code : new int[] {KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I})
		{
			app.activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		}
		app.Frames(4);
		// Typing marks the editor as changed with a star after its title; the fifth WGraphicButton
		// of the editor saves, since the file then holds hi.
		assertEquals("note.txt*", editor.GetTitle());
		app.Tap(AppDriver.FindAll(editor, WGraphicButton.class).get(4));
		assertEquals("hi", new String(java.nio.file.Files.readAllBytes(new File(AppDriver.DesktopDir(), "note.txt").toPath())));

		// A touch on the desktop takes the focus from the editor and a key follows before the next
		// frame: the touch runs first, and the key then finds no editor and types nothing.
		android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 790, 10, 0);
		app.activity.GetView().dispatchTouchEvent(down);
		app.activity.onKeyDown(KeyEvent.KEYCODE_J, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J));
		app.Frames(4);
		// No key listener is left and the title has no star, so the J key changed nothing after
		// the save.
		assertNull(Application.Instance().GetKeyListener());
		assertEquals("note.txt", editor.GetTitle());
	}

	@Test
	public void desktopIsSavedOnPauseAndRestoredAtTheNextStart() throws Exception
	{
		AppDriver app = StartWithFolders("A");
		Make(AppDriver.DesktopDir(), "b.txt", "");
		// b.txt was made after the start, so RefreshData has the desktop read it before its icon
		// is used.
		app.Desktop().RefreshData();
		WWindow wnd = OpenFolder(app, "A");
		wnd.Resize(300, 250);
		wnd.MoveTo(400, 300);
		WWindowItem icon = app.Icon("b.txt");
		app.Wait(450);
		app.Drag(AppDriver.CenterX(icon), AppDriver.CenterY(icon), 200, 400);
		int icon_x = icon.GetRelX(), icon_y = icon.GetRelY();

		// Pause saves the desktop; the stop, destroy and new Start give a fresh activity that must
		// read it back.
		app.controller.pause().stop().destroy();
		AppDriver again = AppDriver.Start();
		again.Frames(6);

		// The restored window is found by the old window's title and must keep its size of 300 by
		// 250 and its place at 400, 300, while the icon keeps its dragged place.
		WWindow restored = again.Window(wnd.GetTitle());
		assertNotNull(restored);
		assertEquals(400, restored.GetRelX());
		assertEquals(300, restored.GetRelY());
		assertEquals(300, restored.GetWidth());
		assertEquals(250, restored.GetHeight());
		assertEquals(icon_x, again.Icon("b.txt").GetRelX());
		assertEquals(icon_y, again.Icon("b.txt").GetRelY());
	}

	@Test
	public void aDesktopFileHoldingOtherClassesIsNotRead() throws Exception
	{
		// A saved desktop whose window list is another kind of list than the app writes.
		AppDriver.MountStorage();
		File folder = new File(AppDriver.DesktopDir(), "A");
		folder.mkdirs();
		// The private m_Windows is replaced by reflection, so the serialized object carries a
		// Vector, and it is written to the file the app reads at start.
		DesktopInfo info = new DesktopInfo();
		java.util.Vector<DesktopInfo.DesktopWindowItem> windows = new java.util.Vector<DesktopInfo.DesktopWindowItem>();
		windows.add(new DesktopInfo.DesktopWindowItem(folder.getAbsolutePath(), 300, 250, 400, 300));
		java.lang.reflect.Field list = DesktopInfo.class.getDeclaredField("m_Windows");
		list.setAccessible(true);
		list.set(info, windows);
		File saved = C.GetDesktopFile(Application.Instance());
		saved.getParentFile().mkdirs();
		java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(saved));
		out.writeObject(info);
		out.close();

		AppDriver app = AppDriver.Start();
		// The file is rejected as a whole: LoadDesktopInfo gives null and the folder window is not
		// restored, yet the desktop still shows its icons.
		assertNull(Application.Instance().LoadDesktopInfo());
		assertNull(app.Window(folder.getAbsolutePath()));
		assertNotNull(app.Icon("A"));
	}

	@Test
	public void recentDocumentsListsOpenedFilesAndOpensThem() throws Exception
	{
		AppDriver.MountStorage();
		File doc = Make(AppDriver.DesktopDir(), "letter.txt", "Dear");
		AppDriver app = AppDriver.Start();
		// Opening the file as text puts it in the recent list; the editor is closed so that the
		// later open shows up as a new window.
		OpenAsText(app, "letter.txt").Destroy();
		app.Frames(4);
		assertNull(app.Window("letter.txt"));

		StartMenu(app, L._Recent_documents.s());
		// Recent entries are listed by absolute path, and tapping one closes every menu and opens
		// the file again.
		app.Tap(app.Need(doc.getAbsolutePath()));
		assertTrue(app.Menus().isEmpty());
		assertTrue(app.WaitFor(() -> app.Window("letter.txt") != null, 2000));
	}
}
