/*
 * Drives folder windows through taps, drags and menus to check browsing, the status line,
 * thumbnails, the View menu's layouts and sort orders, the Edit menu's selection and copy, and
 * touch selection and scrolling. Each test mounts storage and writes its files before starting the
 * app, so the first listing already holds them. It then opens the SD card window from the Start
 * menu and double taps into a folder, which stays in the same window. Results are read back from
 * the window's views and, through AppDriver.Get, from private fields such as bottom_text.
 */
package com.torratia.windows;

import com.torratia.windows.graphics.ScrollListLayout;
import com.torratia.windows.graphics.WItemsWindow;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WGraphicCheckButton;
import com.torratia.windows.gui.WTextLabel;
import com.torratia.windows.model.WindowOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.torratia.windows.DesktopTest.Make;
import static com.torratia.windows.DesktopTest.StartMenu;
import static org.junit.Assert.*;

/** Jobs 13 to 15: file windows, their View and Edit menus and selection. */
@RunWith(RobolectricTestRunner.class)
public class FileWindowTest
{
	/** Start > My computer: the window on the SD card. */
	static WItemsWindow MyComputer(AppDriver app)
	{
		// The window is found by its title, which is the SD card's absolute path, so the test
		// waits up to 2000 ms for that title to appear.
		StartMenu(app, L._My_computer.s());
		assertTrue(app.WaitFor(() -> app.Window(AppDriver.SdCard().getAbsolutePath()) != null, 2000));
		return (WItemsWindow) app.Window(AppDriver.SdCard().getAbsolutePath());
	}

	/** Taps one of the window's menu bar buttons (File, Edit, View), then the given entries. */
	public static void Menu(AppDriver app, WWindow wnd, L.LangStr button, String... entries)
	{
		// The menu button is found by its text inside this window, then each entry is tapped by
		// text in order, so a path such as Sort by, By size opens one submenu level at a time.
		app.Tap(AppDriver.Find(wnd, button.s()));
		for (String entry : entries)
		{
			app.Tap(entry);
		}
	}

	static ScrollListLayout List(WWindow wnd)
	{
		// The window's first ScrollListLayout holds the items, and selection and scroll position
		// are read from it.
		return AppDriver.FindAll(wnd, ScrollListLayout.class).get(0);
	}

	static String BottomText(WWindow wnd)
	{
		return ((WTextLabel) AppDriver.Get(wnd, "bottom_text")).GetText();
	}

	static File Sized(File dir, String name, int size, long modified) throws Exception
	{
		// A string of size NUL characters with each replaced by 'x' gives exactly size characters
		// of content; for example, 30 gives "xxx…x" of length 30, so sorting by size has known
		// values.
		File f = Make(dir, name, new String(new char[size]).replace('\0', 'x'));
		// setLastModified returns false when it fails, so the change-time order checked later
		// cannot rest on times that were never set.
		assertTrue(f.setLastModified(modified));
		return f;
	}

	static void OpenFolderIn(AppDriver app, WWindow wnd, String name)
	{
		app.DoubleTap(AppDriver.Find(wnd, name));
		assertTrue(app.WaitFor(() -> wnd.GetTitle().endsWith("/" + name), 2000));
		// A few frames let the new folder's items lay out before callers read them.
		app.Frames(4);
	}

	@Test
	public void browseOpensFoldersInTheSameWindowShowsStatusAndThumbnails() throws Exception
	{
		AppDriver.MountStorage();
		File music = new File(AppDriver.SdCard(), "Music");
		Make(music, "song.mp3", "12345");
		Make(AppDriver.SdCard(), "b.txt", "1234567890");
		// A real 40 x 30 PNG gives the thumbnail loader an image to decode.
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(new File(AppDriver.SdCard(), "pic.png"));
		bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = MyComputer(app);
		assertTrue(AppDriver.ItemNames(wnd).containsAll(Arrays.asList("Music", "b.txt", "pic.png")));

		app.Tap(AppDriver.Find(wnd, "b.txt"));
		// b.txt holds ten characters, so selecting it shows its name, the size label and the
		// printed size of 10.
		assertEquals("b.txt " + L._Size.s() + C.PrintSize(10, false), BottomText(wnd));

		app.Wait(450);
		OpenFolderIn(app, wnd, "Music");
		assertEquals(music.getAbsolutePath(), wnd.GetTitle());
		assertEquals(Arrays.asList("song.mp3"), AppDriver.ItemNames(wnd));
		// Opening a folder replaces the window's contents, so there is still exactly one window.
		assertEquals(1, app.Windows().size());

		// The fourth graphic button, by index, takes the window back up to the SD card root.
		app.Tap(AppDriver.FindAll(wnd, WGraphicButton.class).get(3));
		assertTrue(app.WaitFor(() -> wnd.GetTitle().equals(AppDriver.SdCard().getAbsolutePath()), 2000));

		// Large icons show a thumbnail of the image, loaded in the background.
		Menu(app, wnd, L._view, L._Horizontal_icons.s());
		// The texture cache key for a file's thumbnail is "File_" followed by the file's absolute
		// path.
		String thumbnail = "File_" + new File(AppDriver.SdCard(), "pic.png").getAbsolutePath();
		// m_TexCache is private and is read by reflection; the wait is 3000 ms because the
		// thumbnail is loaded in the background.
		assertTrue(app.WaitFor(() -> ((Map<?, ?>) AppDriver.Get(GLControl.Instance().GetTextureCache(), "m_TexCache")).containsKey(thumbnail), 3000));
	}

	@Test
	public void viewMenuLaysOutSortsCutsRefreshesAndShowsTags() throws Exception
	{
		AppDriver.MountStorage();
		File dir = new File(AppDriver.SdCard(), "Sorted");
		// The times are relative to now: b.dat is newest, then a.mp3 20 s older, c.txt 40 s older
		// and the long name 60 s older.
		long now = System.currentTimeMillis();
		Sized(dir, "a.mp3", 30, now - 20000);
		Sized(dir, "b.dat", 10, now);
		Sized(dir, "c.txt", 20, now - 40000);
		Sized(dir, "a rather long file name.txt", 0, now - 60000);
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = MyComputer(app);
		OpenFolderIn(app, wnd, "Sorted");
		// By name, "a rather…" comes before "a.mp3" because a space sorts before a dot.
		assertEquals(Arrays.asList("a rather long file name.txt", "a.mp3", "b.dat", "c.txt"), AppDriver.ItemNames(wnd));

		Menu(app, wnd, L._view, L._Sort_by.s(), L._By_size.s());
		app.Frames(4);
		// Ascending size gives 0, 10, 20 and 30 characters.
		assertEquals(Arrays.asList("a rather long file name.txt", "b.dat", "c.txt", "a.mp3"), AppDriver.ItemNames(wnd));
		Menu(app, wnd, L._view, L._Sort_by.s(), L._By_type.s());
		app.Frames(4);
		// Only the first two places are checked: the .dat extension sorts before .mp3.
		assertEquals(Arrays.asList("b.dat", "a.mp3"), AppDriver.ItemNames(wnd).subList(0, 2));
		Menu(app, wnd, L._view, L._Sort_by.s(), L._By_change_time.s());
		app.Frames(4);
		// Ascending change time puts the oldest file (60 s back) first and the newest (now) last.
		assertEquals(Arrays.asList("a rather long file name.txt", "c.txt", "a.mp3", "b.dat"), AppDriver.ItemNames(wnd));
		Menu(app, wnd, L._view, L._Sort_by.s(), L._By_name.s());
		app.Frames(4);
		assertEquals("a rather long file name.txt", AppDriver.ItemNames(wnd).get(0));

		Menu(app, wnd, L._view, L._Horizontal_icons.s());
		assertEquals(WindowOperator.ViewType.HorizontalIcons, wnd.GetViewType());
		int large = Application.Instance().GetGuiPrefs().large_icons_size.value;
		WWindowItem first = AppDriver.Items(wnd).get(0);
		WWindowItem second = AppDriver.Items(wnd).get(1);
		// In horizontal icons the first two items share a row, and a label is cut to at most the
		// large icon size.
		assertEquals(first.GetAbsY(), second.GetAbsY());
		assertTrue(first.GetTextLabel().GetWidth() <= large);
		Menu(app, wnd, L._view, L._Show_full_names.s());
		app.Frames(4);
		// Full names let the long name's label grow wider than the icon size; cut names bring it
		// back within it.
		assertTrue(AppDriver.Items(wnd).get(0).GetTextLabel().GetWidth() > large);
		Menu(app, wnd, L._view, L._Show_cut_names.s());
		app.Frames(4);
		assertTrue(AppDriver.Items(wnd).get(0).GetTextLabel().GetWidth() <= large);
		Menu(app, wnd, L._view, L._Vertical_list.s());
		assertEquals(WindowOperator.ViewType.VerticalList, wnd.GetViewType());
		// In the vertical list the items share a column.
		assertEquals(AppDriver.Items(wnd).get(0).GetAbsX(), AppDriver.Items(wnd).get(1).GetAbsX());

		Make(dir, "d.new", "");
		// A file made after the listing is not shown until Refresh reads the folder again.
		assertFalse(AppDriver.ItemNames(wnd).contains("d.new"));
		Menu(app, wnd, L._view, L._Refresh.s());
		app.Frames(4);
		assertTrue(AppDriver.ItemNames(wnd).contains("d.new"));

		Menu(app, wnd, L._view, L._Tags.s());
		assertTrue(wnd.TagsEnabled());
		// Tags adds one WTagList; the second tap turns tags off again.
		assertEquals(1, AppDriver.FindAll(wnd, com.torratia.windows.graphics.WTagList.class).size());
		Menu(app, wnd, L._view, L._Tags.s());
		assertFalse(wnd.TagsEnabled());
	}

	@Test
	public void editMenuSelectsAllInvertsAndCopies() throws Exception
	{
		AppDriver.MountStorage();
		File dir = new File(AppDriver.SdCard(), "Work");
		// The folder holds Sub and two files, so Select All selects three items.
		new File(dir, "Sub").mkdirs();
		Make(dir, "one.txt", "1");
		Make(dir, "two.txt", "22");
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = MyComputer(app);
		OpenFolderIn(app, wnd, "Work");

		Menu(app, wnd, L._edit, L._Select_All.s());
		assertEquals(3, List(wnd).GetSelectedChildren().size());

		app.Tap(AppDriver.Find(wnd, "two.txt"));
		Menu(app, wnd, L._edit, L._Invert_Selection.s());
		List<GraphicView> selected = List(wnd).GetSelectedChildren();
		// The tap leaves two.txt as the only selection, so inverting selects the other two.
		assertEquals(2, selected.size());
		assertFalse(selected.contains(AppDriver.Find(wnd, "two.txt")));

		app.Wait(450);
		app.Tap(AppDriver.Find(wnd, "two.txt"));
		Menu(app, wnd, L._edit, L._Copy.s());
		app.Wait(450);
		OpenFolderIn(app, wnd, "Sub");
		Menu(app, wnd, L._edit, L._Paste.s());
		File copy = new File(dir, "Sub/two.txt");
		// The copy is done once it holds "22", which is 2 characters; the source must still exist,
		// so the operation copied rather than moved.
		assertTrue(app.WaitFor(() -> copy.length() == 2, 3000));
		assertTrue(new File(dir, "two.txt").exists());
	}

	@Test
	public void ctrlModeRubberBandAndAreaScroll() throws Exception
	{
		AppDriver.MountStorage();
		File dir = new File(AppDriver.SdCard(), "Many");
		// Forty files make the list long enough to scroll, and %02d pads the numbers so name order
		// matches the index (file00 to file39).
		for (int i = 0; i < 40; i++)
		{
			Make(dir, String.format("file%02d.txt", i), "");
		}
		AppDriver app = AppDriver.Start();
		WItemsWindow wnd = MyComputer(app);
		OpenFolderIn(app, wnd, "Many");
		List<WWindowItem> items = AppDriver.Items(wnd);
		// The two check buttons are taken by index: the first is select mode and the second is
		// ctrl mode.
		WGraphicCheckButton select = AppDriver.FindAll(wnd, WGraphicCheckButton.class).get(0);
		WGraphicCheckButton ctrl = AppDriver.FindAll(wnd, WGraphicCheckButton.class).get(1);

		app.Tap(ctrl);
		app.Tap(items.get(0));
		app.Tap(items.get(2));
		// In ctrl mode each tap adds to the selection, which is reported in list order; the second
		// tap on ctrl leaves the mode.
		assertEquals(Arrays.asList(items.get(0), items.get(2)), List(wnd).GetSelectedChildren());
		app.Tap(ctrl);

		// Rubber band from the gap above item 1 to the gap below item 3.
		int x = items.get(1).GetAbsX() + 5;
		app.Wait(450);
		app.Drag(x, items.get(1).GetAbsY() - 2, x, items.get(4).GetAbsY() - 2);
		// The drag starts 2 px above item 1 and ends 2 px above item 4, so it covers items 1 to 3
		// and the status line shows three selected.
		assertEquals(Arrays.asList(items.get(1), items.get(2), items.get(3)), List(wnd).GetSelectedChildren());
		assertEquals(L._selected.s() + 3, BottomText(wnd));

		// Area scroll: the same kind of drag on free space scrolls the list instead.
		assertEquals(0f, List(wnd).GetScrollPercent(), 0f);
		app.Tap(select);
		// After select is tapped, a 300 px right-to-left drag along the same row moves the list's
		// scroll position above zero.
		app.Drag(x + 300, items.get(1).GetAbsY() - 2, x, items.get(1).GetAbsY() - 2);
		assertTrue(List(wnd).GetScrollPercent() > 0);

		// The thumb dragged and let go; a later touch that begins in the list and ends on the bar
		// strip leaves the list where it is.
		app.Tap(select);
		ScrollListLayout list = List(wnd);
		// The strip is the band 3 px above the list's bottom edge, where a drag moves the scroll
		// thumb.
		int strip_y = list.GetAbsY() + list.GetHeight() - 3;
		app.Drag(list.GetAbsX() + 5, strip_y, list.GetAbsX() + list.GetWidth() - 5, strip_y);
		float scrolled = list.GetScrollPercent();
		app.Wait(450);
		app.Drag(x, items.get(1).GetAbsY() - 2, x, strip_y);
		// The scroll percent recorded after the thumb drag must be unchanged by a drag that only
		// ends on the strip.
		assertEquals(scrolled, list.GetScrollPercent(), 0f);
	}
}
