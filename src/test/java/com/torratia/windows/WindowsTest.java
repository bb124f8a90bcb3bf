/*
 * Exercises window management on two folder windows. The helpers find a window's title buttons by
 * position, its task bar tab by the window id kept as the tab's tag, and focus by the top z-order
 * value. The first test minimises, maximises, restores, drags, resizes, hides all and closes
 * through those controls; the second uses the start menu's Windows entries to minimise, maximise,
 * arrange and close every window at once.
 */
package com.torratia.windows;

import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.torratia.windows.DesktopTest.OpenFolder;
import static com.torratia.windows.DesktopTest.StartMenu;
import static com.torratia.windows.DesktopTest.StartWithFolders;
import static org.junit.Assert.*;

/** Job 4: windows. */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest
{
	static WGraphicButton TitleButton(WWindow w, int index)
	{
		// Found in tree order; as the tests use them, index 0 minimises, 1 maximises or restores
		// and 2 closes.
		return AppDriver.FindAll(w, WGraphicButton.class).get(index);
	}

	static WWindowItem Tab(AppDriver app, WWindow w)
	{
		for (WWindowItem item : AppDriver.Items(app.Desktop()))
		{
			// Desktop items serve as task bar tabs, and the one whose tag is the window's id
			// belongs to it; null comes back once the window is closed.
			if (item.GetTag().equals(String.valueOf(w.GetWindowId())))
			{
				return item;
			}
		}
		return null;
	}

	static boolean Focused(WWindow w)
	{
		// 255 is the z-order the focused window holds; any other value means it is behind.
		return (Integer) AppDriver.Get(w, "m_ZOrder") == 255;
	}

	static WWindow[] TwoWindows(AppDriver app)
	{
		WWindow a = OpenFolder(app, "A");
		// The pause keeps the second opening apart from the gesture of the first.
		app.Wait(450);
		WWindow b = OpenFolder(app, "B");
		app.Wait(450);
		return new WWindow[] {a, b};
	}

	@Test
	public void tabsTitleButtonsDragResizeAndHideAll()
	{
		AppDriver app = StartWithFolders("A", "B");
		WWindow[] w = TwoWindows(app);
		WWindow a = w[0], b = w[1];
		// A maximised window's height is the desktop height less this panel.
		int panel = app.Desktop().GetPanelHeight();

		assertNotNull(Tab(app, a));
		app.Tap(Tab(app, a));
		assertTrue(Focused(a));
		assertFalse(Focused(b));

		app.Tap(Tab(app, b));
		assertTrue(Focused(b));
		// Button 0 hides the window; its tab then brings it back and focuses it.
		app.Tap(TitleButton(b, 0));
		assertFalse(b.IsVisible());
		app.Tap(Tab(app, b));
		assertTrue(b.IsVisible());
		assertTrue(Focused(b));

		int width = b.GetWidth(), height = b.GetHeight(), x = b.GetRelX(), y = b.GetRelY();
		// Button 1 toggles: first to the desktop width and height less the panel, then back to the
		// saved size and x position.
		app.Tap(TitleButton(b, 1));
		assertEquals(app.Desktop().GetWidth(), b.GetWidth());
		assertEquals(app.Desktop().GetHeight() - panel, b.GetHeight());
		app.Tap(TitleButton(b, 1));
		assertEquals(width, b.GetWidth());
		assertEquals(height, b.GetHeight());
		assertEquals(x, b.GetRelX());

		// Title bar: drag moves, a double tap maximises.
		app.Drag(b.GetAbsX() + 20, b.GetAbsY() + 10, b.GetAbsX() + 70, b.GetAbsY() + 50);
		// The window moves by the same 50 and 40 as the pointer.
		assertEquals(x + 50, b.GetRelX());
		assertEquals(y + 40, b.GetRelY());
		// The pause keeps the drag's release from counting as the first tap of the double tap that
		// follows.
		app.Wait(300);
		app.Down(b.GetAbsX() + 20, b.GetAbsY() + 10);
		app.Up(b.GetAbsX() + 20, b.GetAbsY() + 10);
		app.Down(b.GetAbsX() + 20, b.GetAbsY() + 10);
		app.Up(b.GetAbsX() + 20, b.GetAbsY() + 10);
		assertEquals(app.Desktop().GetWidth(), b.GetWidth());
		app.Tap(TitleButton(b, 1));
		assertEquals(width, b.GetWidth());

		// The resize handle in the bottom-right corner.
		WIcon handle = AppDriver.FindAll(b, WIcon.class).get(AppDriver.FindAll(b, WIcon.class).size() - 1);
		// The last icon in the window is the corner handle; dragging it 60 by 40 grows the window
		// by about that, within 10 pixels.
		app.Drag(AppDriver.CenterX(handle), AppDriver.CenterY(handle), AppDriver.CenterX(handle) + 60, AppDriver.CenterY(handle) + 40);
		assertEquals(width + 60, b.GetWidth(), 10);
		assertEquals(height + 40, b.GetHeight(), 10);

		// Hide all, then restore all.
		GraphicView hide_all = AppDriver.FindAll(app.Desktop(), WGraphicButton.class).get(1);
		app.Tap(hide_all);
		assertFalse(a.IsVisible() || b.IsVisible());
		app.Tap(hide_all);
		assertTrue(a.IsVisible() && b.IsVisible());

		// Button 2 closes: the window, its tab and its place in the window list all go.
		app.Tap(TitleButton(a, 2));
		assertNull(app.Window(a.GetTitle()));
		assertNull(Tab(app, a));
		assertEquals(1, app.Windows().size());
	}

	@Test
	public void startWindowsMenuArrangesAllWindows()
	{
		AppDriver app = StartWithFolders("A", "B");
		WWindow[] w = TwoWindows(app);
		// The usable height here takes the panel as 48 pixels.
		int dw = app.Desktop().GetWidth(), dh = app.Desktop().GetHeight() - 48;

		StartMenu(app, L._Windows.s(), L._Minimize_all.s());
		assertFalse(w[0].IsVisible() || w[1].IsVisible());

		StartMenu(app, L._Windows.s(), L._Maximize_all.s());
		// Both windows are raised from their tabs before their sizes are read.
		app.Tap(Tab(app, w[0]));
		app.Tap(Tab(app, w[1]));
		for (WWindow wnd : w)
		{
			assertEquals(dw, wnd.GetWidth());
			assertEquals(dh, wnd.GetHeight());
		}

		StartMenu(app, L._Windows.s(), L._Rearrange_vertically.s());
		for (int i = 0; i < 2; i++)
		{
			assertEquals(dw, w[i].GetWidth());
			// Stacked one above the other: with a usable height of 600, each is 300 tall, at y 0
			// and y 300.
			assertEquals(dh / 2, w[i].GetHeight());
			assertEquals(dh / 2 * i, w[i].GetRelY());
		}
		// Full width but not full height: Maximise maximises it.
		app.Tap(TitleButton(w[1], 1));
		assertEquals(dh, w[1].GetHeight());
		assertEquals(0, w[1].GetRelY());

		StartMenu(app, L._Windows.s(), L._Rearrange_horizontally.s());
		for (int i = 0; i < 2; i++)
		{
			// Side by side: each half the width, at x 0 and x dw / 2.
			assertEquals(dw / 2, w[i].GetWidth());
			assertEquals(dh, w[i].GetHeight());
			assertEquals(dw / 2 * i, w[i].GetRelX());
		}

		StartMenu(app, L._Windows.s(), L._Rearrange_by_grid.s());
		// With two windows the grid puts the second in the right half, at the top.
		assertEquals(dw / 2, w[1].GetWidth());
		assertEquals(dw / 2, w[1].GetRelX());
		assertEquals(0, w[1].GetRelY());

		StartMenu(app, L._Windows.s(), L._Rearrange_windows.s());
		int ww = Application.Instance().GetGuiPrefs().window_default_width.value;
		// Windows go back to the default width from the GUI prefs; the first sits at x 0 and the
		// second at half the spare width, so dw 1000 with ww 600 gives x 200.
		assertEquals(ww, w[0].GetWidth());
		assertEquals(0, w[0].GetRelX());
		assertEquals((dw - ww) / 2, w[1].GetRelX());

		StartMenu(app, L._Windows.s(), L._Close_all.s());
		assertTrue(app.Windows().isEmpty());
	}
}
