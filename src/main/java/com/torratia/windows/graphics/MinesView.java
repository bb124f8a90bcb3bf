/*
 * Draws a minesweeper board held in a WMinesWindow.Game and turns touches into moves, writing
 * every change straight into that shared Game object. OnDraw picks a texture for each cell from
 * the opened, marks and bombs arrays and the game state, then stamps one reused Rectangle at that
 * cell's position. A short press opens a cell, with a flood fill over areas that have no mines
 * nearby. A press held for LONG_CLICK_TIME, detected in OnTick, or a secondary press toggles a
 * mark instead. Pressing an opened cell opens its neighbours when the marks around it match its
 * mine count, and CheckVictory then decides the win and records the best time.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.L;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Rectangle;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.gui.TouchEvent;

import javax.microedition.khronos.opengles.GL10;

class MinesView extends GraphicView
{
  private WMinesWindow.Game m_Game;
  /**
   * Pixel size of one cell, recomputed by UpdateGrid from the view size; it stays zero until
   * UpdateGrid has run.
   */
  private int m_CellW, m_CellH;
  /**
   * m_DownTime and m_Down track a primary press, so that OnTick can turn it into a long press and
   * Event_Up can tell a short press from a long one.
   */
  private long m_DownTime = 0;
  private static final int LONG_CLICK_TIME = 600;
  /**
   * One Rectangle shared by all cells; OnDraw retextures and redraws it for each cell in turn.
   */
  private Rectangle m_CellRect;
  /**
   * Last touch position in view coordinates, kept so OnTick can map a held press to a cell without
   * a new event.
   */
  private int m_CurX, m_CurY;
  private boolean m_Down = false;
  
  public MinesView(GraphicView parent)
  {
    super(parent);
    m_CellRect = new Rectangle();
  }
  
  public void SetGame(WMinesWindow.Game g)
  {
    m_Game = g;
    // UpdateGrid reads m_Game, so SetGame must run before any size change, draw or touch reaches
    // this view.
    UpdateGrid();
  }
  
  private void UpdateGrid()
  {
    int rows = m_Game.rows;
    int cols = m_Game.columns;
    // Integer division drops the remainder: a 100 px wide view with 9 columns gives 11 px cells
    // and leaves 1 px unused at the right.
    m_CellW = GetWidth() / cols;
    m_CellH = GetHeight() / rows;
    
    m_CellRect.UpdateSizes(m_CellW, m_CellH);
  }
  
  @Override
  public void OnDraw(GL10 gl)
  {
    int rows = m_Game.rows;
    int cols = m_Game.columns;

    for (int i = 0; i < rows; ++i)
    {
      for (int j = 0; j < cols; ++j)
      {
        // Cleared first so that no texture from the previous cell carries over when no branch
        // below sets one.
        m_CellRect.SetTexture((Texture)null);
        
        if (m_Game.opened[i][j])
        {
          if (m_Game.bombs[i][j])
          {
            C.Check(false);
          }
          else
          {
            // The count covers this cell and its neighbours, and this cell is not a bomb here, so
            // the result lies in 0..8 as GetMinesNumberTexture requires.
            int mines = GetMinesInArea(i, j);
            String texture = GetMinesNumberTexture(mines);

            m_CellRect.SetTexture(texture);
          }
        }
        else if (m_Game.marks[i][j])
        {
          m_CellRect.SetTexture("TEXTURE_MINE_CELL_MARKED");
        }
        else
        {
          m_CellRect.SetTexture("TEXTURE_MINE_CELL");  
        }
        
        // A mine was hit: reveal all mines and wrong marks
        if (m_Game.state == WMinesWindow.Game.GAME_STATE_FAILED)
        {
          if (m_Game.bombs[i][j])
          {
            if (i == m_Game.last_mine[0] && j == m_Game.last_mine[1])
              m_CellRect.SetTexture("TEXTURE_MINE1");
            else
              m_CellRect.SetTexture("TEXTURE_MINE");
          }
          else if (m_Game.marks[i][j])
          {
            m_CellRect.SetTexture("TEXTURE_MINE2");            
          }
        }
        
	      gl.glPushMatrix();
	      // Cell (i, j) sits j cell widths right of and i cell heights below the view's absolute
	      // origin; the push/pop pair keeps this translation from leaking into the next cell.
	      gl.glTranslatef((float)(GetAbsX() + m_CellW * j), (float)(GetAbsY() + m_CellH * i), 0);
	      m_CellRect.draw(gl);
	      gl.glPopMatrix();
      }
    }
  }
  
  private void OpenCell(int row, int col)
  {
    // Presses on marked or already opened cells are ignored.
    if (!m_Game.opened[row][col] && !m_Game.marks[row][col])
    {
      // The first opening move starts the clock that CheckVictory uses for the elapsed time.
      if (!m_Game.started)
      {
        m_Game.started = true;
        m_Game.start_time = System.currentTimeMillis();
      }
      
      // A hit bomb is not set opened; last_mine records it so OnDraw can draw it apart from the
      // other mines.
      if (m_Game.bombs[row][col])
      {
        m_Game.state = WMinesWindow.Game.GAME_STATE_FAILED;
        
        m_Game.last_mine[0] = row;
        m_Game.last_mine[1] = col;
      }
      else
      {
        m_Game.opened[row][col] = true;
        OpenItem(row, col);
      }
      
      CheckVictory();
    }
  }
  
  /**
   * Flood fill: opens the cell and, when it has no mine nearby, recurses into every unopened
   * neighbour in the 3x3 block. Setting each cell opened before recursing keeps the recursion from
   * visiting it twice, and marked cells stop the spread.
   */
  private void OpenItem(int row, int col)
  {
    if (m_Game.marks[row][col])
    {
      return;  
    }
    
    m_Game.opened[row][col] = true;
    
    if (GetMinesInArea(row, col) == 0)
    {
      for (int i = row - 1; i <= row + 1; ++i)
      {
        if (i >= 0 && i < m_Game.rows)
        {
          for (int j = col - 1; j <= col + 1; ++j)
          {
            if (j >= 0 && j < m_Game.columns)
            {
              if (!m_Game.opened[i][j])
              {
                OpenItem(i, j);
              }
            }
          }
        }
      }
    }
  }
  
  @Override
  public void OnTick(long time_ms)
  {
    if (m_Down)
    {
      long time = System.currentTimeMillis();
      
      // The mark toggles once per press because m_Down is cleared below; the matching Event_Up
      // then falls outside the short-press window and opens nothing.
      if (time - m_DownTime >= LONG_CLICK_TIME)
      {
	      int col = (int)Math.floor((float)m_CurX / (float)m_CellW);
	      int row = (int)Math.floor((float)m_CurY / (float)m_CellH);
	      if (col >= 0 && col < m_Game.columns &&
	          row >= 0 && row < m_Game.rows)
	      {
	        if (!m_Game.opened[row][col])
	        {
	          m_Game.marks[row][col] ^= true;
	          
	          CheckVictory();
	        }
          
	        m_Down = false;
	      }
      }
    }
  }
  
  private void CheckVictory()
  {
    // Once the game is won the check returns early, so the time is not stored and the message is
    // not shown a second time.
    if (m_Game.state == WMinesWindow.Game.GAME_STATE_WON)
      return;
    
    int opened_count = 0;
    
    for (int i = 0; i < m_Game.rows; ++i)
    {
      for (int j = 0; j < m_Game.columns; ++j)
      {
        // Any unmarked mine or marked safe cell means there is no win yet, so every mine must be
        // marked as well as every safe cell opened.
        if (m_Game.bombs[i][j] && !m_Game.marks[i][j] ||
            !m_Game.bombs[i][j] && m_Game.marks[i][j])
          return;
        
        if (m_Game.opened[i][j])
          ++opened_count;
      }
    }
    
    final int cells_count = m_Game.rows * m_Game.columns;
    // Example: a 9x9 board with 10 mines needs 71 opened cells.
    if (opened_count != cells_count - m_Game.bombs_count)
      return;
    
    m_Game.state = WMinesWindow.Game.GAME_STATE_WON;
    
    final long time = System.currentTimeMillis();
    // Elapsed seconds rounded to the nearest whole: 12.6 s gives 13.
    final int dt = (int)(Math.round((time - m_Game.start_time) / 1000.0));
    final long best_time = Application.Instance().GetPreferences().GetBestTimePref(m_Game.game_mode);
    String msg = L._YourTime.s() + dt + " " + L._BestTime.s() + best_time;
    // The stored best time is replaced only by a strictly smaller one, and the message still shows
    // the old best.
    if (dt < best_time)
    {
      Application.Instance().GetPreferences().SetBestTimePref(m_Game.game_mode, dt);
    }
    C.ShowMessage(L._YouWin.s(), msg);
  }
  
  private void CheckArea(int row, int col)
  {
    // Chord move: when the marks around the cell equal its mine count, every neighbour goes
    // through OpenCell, which skips opened and marked cells. If a mark is wrong, an unmarked mine
    // gets opened and the game fails.
    if (GetMarksInArea(row, col) == GetMinesInArea(row, col))
    {
      for (int i = row - 1; i <= row + 1; ++i)
      {
        if (i >= 0 && i < m_Game.rows)
        {
          for (int j = col - 1; j <= col + 1; ++j)
          {
            if (j >= 0 && j < m_Game.columns)
            {
              OpenCell(i, j);
            }
          }
        }
      }
      
      CheckVictory();
    }
  }
  
  @Override
  public boolean OnTouchEvent(TouchEvent event, int x, int y)
  {
    m_CurX = x;
    m_CurY = y;
    
    // Floor division maps the touch to a cell; a touch right of or below the last full cell gives
    // an index out of range, and that press is ignored.
    int col = (int)Math.floor((float)x / (float)m_CellW);
    int row = (int)Math.floor((float)y / (float)m_CellH);
    // Only a ready or running game accepts input
    if ((m_Game.state == WMinesWindow.Game.GAME_STATE_PLAYING || m_Game.state == WMinesWindow.Game.GAME_STATE_READY)
    	  && col >= 0 && col < m_Game.columns &&
        row >= 0 && row < m_Game.rows)
    {
      // A primary press only records the time; OnTick or Event_Up decides later whether it was
      // long or short.
      if (event == TouchEvent.Event_Down)
      {
        m_DownTime = System.currentTimeMillis();
        m_Down = true;
      }
      else if (event == TouchEvent.Event_Secondary_Down)
      {
        if (!m_Game.opened[row][col])
        {
          m_Game.marks[row][col] ^= true;
          
          CheckVictory();
        }
        else
        {
          CheckArea(row, col);
        }
      }
      else if (event == TouchEvent.Event_Up)
      {
        m_Down = false;
        
        final long time = System.currentTimeMillis();
        // Only a short press acts here, because a long one was already handled by OnTick as a
        // mark.
        if (time - m_DownTime < LONG_CLICK_TIME)
        {
        	if (!m_Game.opened[row][col])
        	{
	          OpenCell(row, col);
        	}
	        else
	        {
	          CheckArea(row, col);    
	        }
        }
      }
    }
    
    // The event is consumed even when it was ignored.
    return true;
  }
  
  private int GetMinesInArea(int row, int col)
  {
    int mines = 0;
    for (int i = row - 1; i <= row + 1; ++i)
    {
      if (i >= 0 && i < m_Game.rows)
      {
        for (int j = col - 1; j <= col + 1; ++j)
        {
          if (j >= 0 && j < m_Game.columns)
          {
            if (m_Game.bombs[i][j])
            {
              ++mines;
            }
          }
        }
      }
    }
    
    return mines;
  }
  
  private int GetMarksInArea(int row, int col)
  {
    int marks = 0;
    for (int i = row - 1; i <= row + 1; ++i)
    {
      if (i >= 0 && i < m_Game.rows)
      {
        for (int j = col - 1; j <= col + 1; ++j)
        {
          if (j >= 0 && j < m_Game.columns)
          {
            if (m_Game.marks[i][j])
            {
              ++marks;
            }
          }
        }
      }
    }
    
    return marks;
  }
  
  private String GetMinesNumberTexture(int mines)
  {
    String s;
    
    switch (mines)
    {
      case 0: s = "TEXTURE_MINE_EMPTY"; break;
      case 1: s = "TEXTURE_1"; break;
      case 2: s = "TEXTURE_2"; break;
      case 3: s = "TEXTURE_3"; break;
      case 4: s = "TEXTURE_4"; break;
      case 5: s = "TEXTURE_5"; break;
      case 6: s = "TEXTURE_6"; break;
      case 7: s = "TEXTURE_7"; break;
      case 8: s = "TEXTURE_8"; break;
      // Only counts 0..8 have textures; any other value throws.
      default: throw new RuntimeException();
    }
    
    return s;
  }
  
  @Override
  public void OnSizeChanged(int w, int h)
  {
    UpdateGrid();
  }
  
  @Override
  public void OnDestroy(GL10 gl)
  {
    // Nothing to do
  }
}
