/*
 * Plays Mines through touch events while reading the game's private grids (bombs, opened, marks)
 * and its state field by reflection, so the test always knows where the mines are. Row and column
 * map to screen points by dividing the board view evenly. Open is a quick down and up, Flag a
 * second finger while the first rests on the bar, and LongPressFlag a 700 ms hold. One test loses
 * on a mine and records every cell texture drawn; the other chords, flags, wins and checks the
 * best time.
 */
package com.torratia.windows;

import com.torratia.windows.graphics.WMessageBox;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Rectangle;
import com.torratia.windows.gui.WGraphicButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.torratia.windows.DesktopTest.StartMenu;
import static com.torratia.windows.FileWindowTest.Menu;
import static org.junit.Assert.*;

/** Job 30: Mines. The test reads where the game put its mines, as a player who knows the board. */
@RunWith(RobolectricTestRunner.class)
public class MinesTest
{
	/** The cell rectangle of the board, recording the texture of each cell it draws. */
	static class RecordingCell extends Rectangle
	{
		/**
		 * Holds one texture name per draw, in draw order.
		 */
		final List<String> drawn = new ArrayList<String>();
		private String m_Name;

		@Override
		public void SetTexture(String name)
		{
			// draw receives only gl, so the name last set is kept for it.
			m_Name = name;
			super.SetTexture(name);
		}

		@Override
		public void draw(javax.microedition.khronos.opengles.GL10 gl)
		{
			drawn.add(m_Name);
			super.draw(gl);
		}
	}

	/**
	 * JUnit 4 makes a new instance for each test method, so each test starts its own app.
	 */
	final AppDriver app = AppDriver.Start();
	WWindow wnd;

	WWindow Open()
	{
		StartMenu(app, L._More.s(), L._MinesGame.s());
		assertTrue(app.WaitFor(() -> app.Window(L._Mines.s()) != null, 2000));
		wnd = app.Window(L._Mines.s());
		return wnd;
	}

	GraphicView Board()
	{
		return (GraphicView) AppDriver.Get(wnd, "m_MinesView");
	}

	Object Game()
	{
		return AppDriver.Get(wnd, "m_Game");
	}

	boolean[][] Grid(String name)
	{
		return (boolean[][]) AppDriver.Get(Game(), name);
	}

	int State()
	{
		return (Integer) AppDriver.Get(Game(), "state");
	}

	int X(int col)
	{
		// Cell width is board width divided by columns, with a 4 px offset into the cell; for
		// example, 360 px over 9 columns gives column 2 at x + 84.
		return Board().GetAbsX() + Board().GetWidth() / Grid("bombs")[0].length * col + 4;
	}

	int Y(int row)
	{
		return Board().GetAbsY() + Board().GetHeight() / Grid("bombs").length * row + 4;
	}

	/** A quick tap on a cell: the board opens it when the finger lifts. */
	void Open(int row, int col)
	{
		app.Down(X(col), Y(row));
		app.Up(X(col), Y(row));
	}

	/** A second finger on the cell while the first rests beside the board. */
	void Flag(int row, int col)
	{
		GraphicView bar = (GraphicView) AppDriver.Get(wnd, "m_Bar");
		// The first finger goes 3 px into the bar, off the board, and the second goes on the cell.
		app.SecondFinger(bar.GetAbsX() + 3, bar.GetAbsY() + 3, X(col), Y(row));
	}

	void LongPressFlag(int row, int col)
	{
		app.Down(X(col), Y(row));
		app.Wait(700);
		app.Up(X(col), Y(row));
	}

	int MinesAround(int row, int col)
	{
		boolean[][] bombs = Grid("bombs");
		int n = 0;
		// Counts mines in the 3 x 3 block; cells past an edge are skipped, and for a safe cell the
		// count equals its neighbours.
		for (int i = row - 1; i <= row + 1; i++)
		{
			for (int j = col - 1; j <= col + 1; j++)
			{
				if (i >= 0 && j >= 0 && i < bombs.length && j < bombs[0].length && bombs[i][j])
				{
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void boardsNewGameAndALossThatShowsEveryMine() throws Exception
	{
		Open();
		assertEquals(9, Grid("bombs").length);
		Menu(app, wnd, L._game, L._Game_large.s());
		assertEquals(16, Grid("bombs").length);
		// The large board has 16 rows and 40 mines.
		assertEquals(40, (int) (Integer) AppDriver.Get(Game(), "bombs_count"));
		Menu(app, wnd, L._game, L._Game_small.s());
		assertEquals(9, Grid("bombs").length);
		Object game = Game();
		app.Tap(AppDriver.FindAll(wnd, WGraphicButton.class).get(3));
		// The button at index 3 replaces the game object.
		assertNotSame(game, Game());

		boolean[][] bombs = Grid("bombs");
		int mine_row = -1, mine_col = -1;
		// Finds the first mine in row-major order, and both loops stop once it is found.
		for (int i = 0; i < 9 && mine_row < 0; i++)
		{
			for (int j = 0; j < 9 && mine_row < 0; j++)
			{
				if (bombs[i][j])
				{
					mine_row = i;
					mine_col = j;
				}
			}
		}
		Open(mine_row, mine_col);
		// Opening a mine leaves the game in state 0.
		assertEquals(0, State());

		RecordingCell cell = new RecordingCell();
		Field f = Board().getClass().getDeclaredField("m_CellRect");
		f.setAccessible(true);
		// Swapping in the recorder for m_CellRect captures the next frame's draws: 81 is 9 x 9, in
		// row-major order at i * 9 + j.
		f.set(Board(), cell);
		app.Frames(1);
		assertEquals(81, cell.drawn.size());
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				// After a loss every mine is drawn; the one opened uses TEXTURE_MINE1.
				String expected = !bombs[i][j] ? "TEXTURE_MINE_CELL" : (i == mine_row && j == mine_col ? "TEXTURE_MINE1" : "TEXTURE_MINE");
				assertEquals(i + "," + j, expected, cell.drawn.get(i * 9 + j));
			}
		}
	}

	@Test
	public void chordingFlagsAndAWinByLongPressKeepTheBestTime()
	{
		Open();
		boolean[][] bombs = Grid("bombs");
		boolean[][] opened = Grid("opened");
		List<int[]> mines = new ArrayList<int[]>();
		int[] numbered = null;
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				if (bombs[i][j])
				{
					mines.add(new int[] {i, j});
				}
				else if (numbered == null && MinesAround(i, j) > 0)
				{
					// Keeps the first safe cell with a nonzero count; any 9 x 9 board with a mine
					// has one.
					numbered = new int[] {i, j};
				}
			}
		}

		// Chording: with the mines around a number flagged, a tap on it opens the rest around it.
		Open(numbered[0], numbered[1]);
		List<int[]> flagged = new ArrayList<int[]>();
		for (int[] m : mines)
		{
			// A mine is a neighbour when it lies within one row and one column.
			if (Math.abs(m[0] - numbered[0]) <= 1 && Math.abs(m[1] - numbered[1]) <= 1)
			{
				Flag(m[0], m[1]);
				flagged.add(m);
			}
		}
		app.Wait(700);
		Open(numbered[0], numbered[1]);
		// The range is clamped to 0–8 at the board's edges.
		for (int i = Math.max(0, numbered[0] - 1); i <= Math.min(8, numbered[0] + 1); i++)
		{
			for (int j = Math.max(0, numbered[1] - 1); j <= Math.min(8, numbered[1] + 1); j++)
			{
				assertTrue(i + "," + j, bombs[i][j] ? Grid("marks")[i][j] : opened[i][j]);
			}
		}

		// Every other safe cell opened, every other mine flagged; the last mine by a long press.
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				if (!bombs[i][j] && !Grid("opened")[i][j])
				{
					Open(i, j);
				}
			}
		}
		List<int[]> rest = new ArrayList<int[]>();
		for (int[] m : mines)
		{
			// int[] has identity equals, which works here because flagged holds the very arrays
			// taken from mines.
			if (!flagged.contains(m))
			{
				rest.add(m);
			}
		}
		// Flagging a flagged cell takes the flag back, so that mine can finish the game.
		if (rest.isEmpty())
		{
			// Only happens when the chord took every mine: take one flag back to finish by a long press.
			int[] m = flagged.get(0);
			Flag(m[0], m[1]);
			rest.add(m);
		}
		for (int[] m : rest.subList(0, rest.size() - 1))
		{
			Flag(m[0], m[1]);
		}
		// State 3 is the win, so it must not come before the last flag.
		assertNotEquals(3, State());
		int[] last = rest.get(rest.size() - 1);
		LongPressFlag(last[0], last[1]);
		assertEquals(3, State());

		assertEquals(1, AppDriver.FindAll(app.Desktop(), WMessageBox.class).size());
		assertNotNull(app.Find(L._YouWin.s()));
		int best = Application.Instance().GetPreferences().GetBestTimePref(0);
		assertTrue(best < 60);
		String message = AppDriver.Texts(AppDriver.FindAll(app.Desktop(), WMessageBox.class).get(0)).toString();
		// The text joins the time with the best-time label and 999.
		assertTrue(message, message.contains(L._YourTime.s() + best + " " + L._BestTime.s() + "999"));

		app.Tap("Ok");
		Menu(app, wnd, L._game, L._Reset_Score.s());
		// Resetting the score sets the best time back to 999.
		assertEquals(999, Application.Instance().GetPreferences().GetBestTimePref(0));
	}
}
