/*
 * Hosts a mines game in a window made of a draggable menu bar with a Game button, a bar with a
 * restart button, and a MinesView. OnNewGame builds a fresh Game from m_GameMode and hands it to
 * the view: 9x9 with 10 mines, or 16x16 with 40. The constructor, the restart button and the menu
 * items all start games through OnNewGame. The menu from CreateMenu sets m_GameMode before
 * starting a game and marks the running game's mode with a check icon. OnSizeChanged gives both
 * bars a fixed height and gives the remaining space to a square mine field.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.L;
import com.torratia.windows.graphics.WWindowItem.Options;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.GraphicView.SizeMode;
import com.torratia.windows.gui.Listeners.OnClickListener;
import com.torratia.windows.gui.Listeners.OnDownListener;
import com.torratia.windows.gui.Listeners.OnMoveListener;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WLayout.Gravity;
import com.torratia.windows.gui.WLayout.Orientation;
import com.torratia.windows.gui.WTextButton;
import com.torratia.windows.model.WindowOperator.Item;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.DataItem;

import java.util.ArrayList;
import java.util.List;

public class WMinesWindow extends WWindow {
	private static final int GAME_SMALL = 0;
	private static final int GAME_MID = 1;
	
	/**
	 * A field initializer runs after the super constructor returns, so GetContentLayout already
	 * exists here and the menu bar is added before the constructor body runs.
	 */
	private WLayout menu_bar = new WLayout(this.GetContentLayout(),"TEXTURE_MENU_BAR");
	private WLayout m_Bar;
	private MinesView m_MinesView;
	private WGraphicButton m_StartBtn;
	private Game m_Game;
	/**
	 * Starts as GAME_SMALL, so the game built in the constructor is 9x9 with 10 mines.
	 */
	private int m_GameMode = GAME_SMALL;

	public WMinesWindow(GraphicView parent) {
		super(parent, "");
		
		menu_bar.SetGravity(Gravity.Begin);
		
		// pressing the menu bar starts dragging the window
		menu_bar.SetOnDownListener(new OnDownListener() {
			@Override
			public void OnDown(GraphicView view, int x, int y, boolean secondary) {
				// The down point is stored in absolute coordinates, and ACTION_MOVE marks a window
				// drag for the base window's move handling.
				m_DownX = menu_bar.GetAbsX() + x;
				m_DownY = menu_bar.GetAbsY() + y;
				m_CurAction = ACTION_MOVE;
				WindowsManager.Instance().GetDesktop().SetActiveWindow(WMinesWindow.this);
			}
		});
		
		WTextButton game_btn = new WTextButton(menu_bar, "FONT_MENUES",C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED);
		game_btn.SetText(L._game.s()); 
		
		OnClickListener game_btn_listener = new OnClickListener() {
			@Override
			public void OnClick(GraphicView view) {
				// Each press builds a new menu on the desktop and places it just under the menu
				// bar, aligned with the Game button's left edge.
				WMenu menu = CreateMenu(WindowsManager.Instance().GetDesktop());
				menu.MoveTo(game_btn.GetAbsX(), menu_bar.GetAbsY() + menu_bar.GetHeight());
			}
		};
		
		game_btn.SetListener(game_btn_listener);
		
		// With vertical orientation, the content holds the menu bar, the start button bar and the
		// mines view, which are created in that order.
		GetContentLayout().SetGravity(Gravity.Center);
		GetContentLayout().SetOrientation(Orientation.Vertical);
		GetContentLayout().SetTexture("TEXTURE_INFO_BACK");
		
		// swallow touches on the game area so they don't move the window
		GetContentLayout().SetOnDownListener(new OnDownListener() {
			@Override
			public void OnDown(GraphicView view, int x, int y, boolean secondary) {
				
			}
		});
		
		GetContentLayout().SetOnMoveListener(new OnMoveListener() {
			@Override
			public void OnMove(int new_x, int new_y, boolean secondary) {
				
			}
		});
		
		m_Bar = new WLayout(GetContentLayout());
		m_Bar.SetGravity(Gravity.Center);
		m_Bar.SetOrientation(Orientation.Horizontal);
		
		m_MinesView = new MinesView(GetContentLayout());
		
		m_StartBtn = new WGraphicButton(m_Bar,"TEXTURE_MINE_BUTTON","TEXTURE_MINE_BUTTON_PUSHED",new OnClickListener() {
			public void OnClick(GraphicView view) {
				OnNewGame();
			}
		});
		
		m_StartBtn.Resize(42, 42);
		
		// This must run after m_MinesView exists, because OnNewGame passes the new game to it.
		OnNewGame();
		
		SetTitle(L._Mines.s());
	}
	
	public WMenu CreateMenu(GraphicView parent) {
		
		List<Item> items = new ArrayList<Item>();
		
		// The menu is final so the local item classes can destroy it after their action.
		final WMenu menu = new WMenu(parent, null);
		
		class NewGame implements Item {

			@Override
			public String GetName() {
				return L._New_Game.s();
			}

			@Override
			public String GetShortName() {
				return GetName();
			}

			@Override
			public Texture GetIcon() {
				return null;
			}

			@Override
			public void OnClick() {
				OnNewGame();
				menu.Destroy();
			}

			@Override
			public Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override
			public boolean Enabled() {
				return true;
			}

			@Override
			public DataItem GetItem() {
				return null;
			}
		};
		
		items.add(new NewGame());
		
		class SmallGame implements Item {

			@Override
			public String GetName() {
				return L._Game_small.s();
			}

			@Override
			public String GetShortName() {
				return GetName();
			}

			@Override
			public Texture GetIcon() {
				// The check reads the mode of the running Game rather than m_GameMode; the two
				// agree because each mode change is followed by OnNewGame.
				return m_Game.game_mode == GAME_SMALL ? GraphicsCollection.Instance().GetTexture("TEXTURE_CHECK") : null;
			}

			@Override
			public void OnClick() {
				// The mode is set before OnNewGame, which reads it to pick the board size.
				m_GameMode = GAME_SMALL;
				OnNewGame();
				menu.Destroy();
			}

			@Override
			public Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override
			public boolean Enabled() {
				return true;
			}

			@Override
			public DataItem GetItem() {
				return null;
			}
		};
		
		items.add(new SmallGame());
		
		class LargeGame implements Item {

			@Override
			public String GetName() {
				return L._Game_large.s();
			}

			@Override
			public String GetShortName() {
				return GetName();
			}

			@Override
			public Texture GetIcon() {
				return m_Game.game_mode == GAME_MID ? GraphicsCollection.Instance().GetTexture("TEXTURE_CHECK") : null;
			}

			@Override
			public void OnClick() {
				m_GameMode = GAME_MID;
				OnNewGame();
				menu.Destroy();
			}

			@Override
			public Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override
			public boolean Enabled() {
				return true;
			}

			@Override
			public DataItem GetItem() {
				return null;
			}
		};
		
		items.add(new LargeGame());
		
		class ResetScore implements Item {

			@Override
			public String GetName() {
				return L._Reset_Score.s();
			}

			@Override
			public String GetShortName() {
				return GetName();
			}

			@Override
			public Texture GetIcon() {
				return null;
			}

			@Override
			public void OnClick() {
				ResetScore();
				menu.Destroy();
			}

			@Override
			public Options GetOptions() {
				return C.context_menu_opts;
			}

			@Override
			public boolean Enabled() {
				return true;
			}

			@Override
			public DataItem GetItem() {
				return null;
			}
		};
		
		items.add(new ResetScore());
		
		// The items appear in the order they were added: new game, small, large, reset score.
		menu.SetContent(items);
		
		menu.SetTexture("TEXTURE_MENU_BACK");
		
		menu.SetSizeMode(SizeMode.Wrap);
		
		return menu;
	}
	
	private void OnNewGame() {
		// Only GAME_SMALL picks the 9x9 board; any other value picks 16x16 with 40 mines.
		if(m_GameMode == GAME_SMALL) {
			m_Game = new Game(9, 9, 10, GAME_SMALL);
		} else {
			m_Game = new Game(16, 16, 40, GAME_MID);
		}
		m_MinesView.SetGame(m_Game);
	}
	
	@Override
	public void OnSizeChanged(int w, int h) {
		super.OnSizeChanged(w, h);
		int cw = GetContentLayout().GetWidth();
		int ch = GetContentLayout().GetHeight();
		int menu_height = 38;
		int bar_height = 42;
		
		menu_bar.Resize(cw, menu_height);
		m_Bar.Resize(cw, bar_height);
		
		// For example, a 400x500 content area leaves 500-80=420 for the field, so the field is
		// 400x400; a 600x400 area leaves 320, so the field is 320x320.
		ch -= menu_height + bar_height;
		
		// keep the mine field square
		if(cw >= ch)
			cw = ch;
		
		m_MinesView.Resize(cw, cw);
	}
	
	public void ResetScore() {
		// Writes 999 as the stored best time for both modes, keyed by the mode constants.
		Application.Instance().GetPreferences().SetBestTimePref(GAME_SMALL, 999);
		Application.Instance().GetPreferences().SetBestTimePref(GAME_MID, 999);
	}
	
	/**
	 * Holds one round's board as three rows-by-columns boolean grids (bombs, marks, opened cells)
	 * plus state fields; it has no methods besides the constructor, so its fields are read and
	 * written directly.
	 */
	class Game {
		
		long start_time;
		boolean started = false;
		public static final int GAME_STATE_FAILED = 0;
		public static final int GAME_STATE_READY = 1;
		public static final int GAME_STATE_PLAYING = 2;
		public static final int GAME_STATE_WON = 3;
		/**
		 * A new board starts in GAME_STATE_READY with started false.
		 */
		int state = GAME_STATE_READY;
		int[] last_mine = new int[2];
		int rows;
		int columns;
		int bombs_count;
		int game_mode;
		boolean[][] bombs;
		boolean[][] marks;
		boolean[][] opened;
		
		public Game(int rows, int columns, int mines, int game_mode) {
			this.rows = rows;
			this.columns = columns;
			this.bombs_count = mines;
			this.game_mode = game_mode;
			bombs = new boolean[rows][columns];
			marks = new boolean[rows][columns];
			opened = new boolean[rows][columns];
			int total_mines = 0;
			// Picks random cells and counts only those not already holding a bomb, so exactly the
			// requested number of distinct bombs is placed. The loop only ends if mines is at most
			// rows*columns. Math.random is below 1, so each index falls in 0..rows-1 or
			// 0..columns-1.
			while(total_mines < mines) {
				int rnd_row = (int)Math.floor(Math.random()*rows);
				int rnd_col = (int)Math.floor(Math.random()*columns);
				if(!bombs[rnd_row][rnd_col]) {
					bombs[rnd_row][rnd_col] = true;
					total_mines++;
				}
			}
		}
	}
}
