/*
 * Draws a draggable thumb on a strip along the right edge (vertical) or bottom edge (horizontal)
 * of its view, and turns touches on that strip into a scroll position from 0 to 100 percent. The
 * position is kept in m_ScrollPercent. SetScrollPosition changes it without telling anyone, while
 * drags and size changes go through ScrollTo, which also reports the clamped value to the
 * listener. OnDraw turns that percent into the thumb's pixel offset each frame, and the touch
 * handling reverses the same mapping, so the two formulas must stay in step.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.Application;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Rectangle;
import com.torratia.windows.gui.TouchEvent;

import javax.microedition.khronos.opengles.GL10;

public class ScrollBar extends GraphicView
{
  public interface OnScrollChangedListener
  {
    /**
     * Receives the position after clamping, so it always lies between 0 and 100.
     */
    public void OnScroll(float percent);    
  }
  
  private boolean     m_NeedScroll  = false;
  /**
   * Thickness of the strip, read from the GUI preferences when the object is created.
   */
  private int         m_ScrollMinorSize = Application.Instance().GetGuiPrefs().scroll_bar_size.value;
  /**
   * Length of the thumb along the scroll axis, fixed at twice the thickness.
   */
  private int         m_ScrollMajorSize = m_ScrollMinorSize * 2;
  private boolean     m_Scrolling   = false;

  private Rectangle   m_ScrollRect;
  private float       m_ScrollPercent;
  /**
   * Offset of the grab point from the thumb centre, in percent. It is set on a press and
   * subtracted while dragging, so the thumb keeps its place under the finger.
   */
  private float       m_DPercent;
  private boolean     m_Vertical;
  
  private OnScrollChangedListener m_Listener;
  
  public ScrollBar(GraphicView parent, boolean horizontal)
  {
    super(parent);
    m_Vertical   = !horizontal;
    m_ScrollRect = new Rectangle();
    UpdScrollRectSize();
    m_ScrollRect.SetTexture("TEXTURE_SCROLL");    
  }

  public void SetOnScrollChangedListener(OnScrollChangedListener l)
  {
    m_Listener = l;
  }

  /**
   * When vertical, the thumb is minor wide and major tall; when horizontal, the two sizes swap.
   */
  private void UpdScrollRectSize()
  {
    int scr_w, scr_h;
    scr_w = m_Vertical ? m_ScrollMinorSize : m_ScrollMajorSize;
    scr_h = m_Vertical ? m_ScrollMajorSize : m_ScrollMinorSize;    
    m_ScrollRect.UpdateSizes(scr_w, scr_h);
  }
  
  @Override
  public void DisableStencil(GL10 gl)
  {
    if (Application.Instance().GetGuiPrefs().borders_cut_mode.value == 1)
    {
      gl.glDisable(GL10.GL_STENCIL_TEST);
    }
  }

  @Override
  public void OnDraw(GL10 gl)
  {
    int scroll_x, scroll_y;
    if (m_Vertical)
    {
      // The thumb travels over the view length minus its own length. For example, height 300,
      // major 40 and 50% give y = 130.
      scroll_y = (int) ((GetHeight()-m_ScrollMajorSize) *  m_ScrollPercent / 100.0f); 
      scroll_x = GetWidth() - m_ScrollMinorSize;
    } else
    {
      scroll_y = GetHeight() - m_ScrollMinorSize; 
      scroll_x = (int) ((GetWidth()-m_ScrollMajorSize) * m_ScrollPercent / 100.0f);                
    }
    gl.glPushMatrix();
    gl.glTranslatef(GetAbsX() + scroll_x, GetAbsY() + scroll_y, 0);
    m_ScrollRect.draw(gl);
    gl.glPopMatrix();
  }
  
  /**
   * Clamps to 0..100 but does not call the listener, unlike ScrollTo.
   */
  public void SetScrollPosition(float percent)
  {
    m_ScrollPercent = percent;
    if (m_ScrollPercent > 100.0f)
      m_ScrollPercent = 100.0f;
    else if (m_ScrollPercent < 0.0f)
      m_ScrollPercent = 0.0f;
  }
  
  private void ScrollTo(float percent)
  {
    SetScrollPosition(percent);
    
    if (m_Listener != null)
      m_Listener.OnScroll(m_ScrollPercent);
  }
  
  public float GetPercent()
  {
    return m_ScrollPercent;
  }
    
  @Override
  public void OnTick(long time_ms)
  {
  }

  private boolean ProcessScrollBarEvents(TouchEvent event, int x, int y)
  {
    int scroll_x, scroll_y, scroll_center;
    if (m_Vertical)
    {
      scroll_x = GetWidth() - m_ScrollMinorSize;
      if (x >= scroll_x && x <= scroll_x + m_ScrollMinorSize)
      {
        if (event == TouchEvent.Event_Down)
        {
          // This is the thumb centre in view pixels. For example, at 50% with height 300 and major
          // 40 the centre is 0.5*260+20 = 150.
          scroll_center = (int)((m_ScrollPercent/100.0f) * (GetHeight() - m_ScrollMajorSize) + m_ScrollMajorSize / 2);
          m_DPercent = 0;
          // A press on the strip outside the thumb leaves the offset at 0, so the first move
          // centres the thumb on the finger. For example, a press at y=160 with centre 150 gives
          // 10/260*100 ≈ 3.85.
          if (y >= scroll_center - m_ScrollMajorSize / 2 && y <= scroll_center + m_ScrollMajorSize / 2)
            m_DPercent = (float) (y - scroll_center) / (GetHeight() - m_ScrollMajorSize) * 100.0f;
          m_Scrolling = true;
        }
        // This inverts the mapping used in OnDraw. Continuing the example, a move to y=186 gives
        // (166/260)*100 − 3.85 ≈ 60%, so the thumb follows the finger 26 px down.
        if (event == TouchEvent.Event_Move && m_Scrolling)
          ScrollTo(((float) (y - m_ScrollMajorSize / 2) / (GetHeight() - m_ScrollMajorSize)) * 100.0f - m_DPercent);
      }      
    } else
    {
      scroll_y = GetHeight() - m_ScrollMinorSize;
      // This is the same handling along x for the strip at the bottom edge.
      if (y >= scroll_y && y <= scroll_y + m_ScrollMinorSize)
      {
        if (event == TouchEvent.Event_Down)
        {
          scroll_center = (int)((m_ScrollPercent/100.0f) * (GetWidth() - m_ScrollMajorSize) + m_ScrollMajorSize / 2);
          m_DPercent = 0;
          if (x >= scroll_center - m_ScrollMajorSize / 2 && x <= scroll_center + m_ScrollMajorSize / 2)
            m_DPercent = (float) (x - scroll_center) / (GetWidth() - m_ScrollMajorSize) * 100.0f;
          m_Scrolling = true;
        }
        if (event == TouchEvent.Event_Move && m_Scrolling)
          ScrollTo(((float) (x - m_ScrollMajorSize / 2) / (GetWidth() - m_ScrollMajorSize)) * 100.0f - m_DPercent);
      }
    }
    // A release ends the drag, so later moves scroll only after a new press on the strip.
    if (event == TouchEvent.Event_Up)
      m_Scrolling = false;
    // Returns true for every event, including touches outside the strip.
    return true;
  }
  
  @Override
  public boolean OnTouchEvent(TouchEvent event, int x, int y)
  {
    return ProcessScrollBarEvents(event, x, y); 
  }

  @Override
  public void OnSizeChanged(int w, int h)
  {
    // After a resize, this re-sends the current position to the listener.
    ScrollTo(m_ScrollPercent);
  }

  @Override
  public void OnDestroy(GL10 gl)
  {
    // Releases the thumb texture.
    m_ScrollRect.DestroyTexture(gl); 
  }  
}
