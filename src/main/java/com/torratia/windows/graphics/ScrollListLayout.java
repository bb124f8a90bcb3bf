/*
 * Lays child views out in wrapped lines and scrolls them as a group, either by dragging a thumb on
 * an edge strip or, in whole-area mode, by dragging anywhere in the view. With m_Horizontal set,
 * children flow along x, wrap into rows stacked along y, and the strip sits at the right edge;
 * otherwise the axes swap. AlignChildren rebuilds the metrics in a fixed order (line pitch, line
 * count, thumb length, overflow) and then places the children. ScrollTo and ScrollBy clamp the
 * percent and hand it to ScrollChildren, which shifts every line by that share of the overflow. A
 * stencil mask the size of the view can clip drawing to the layout's rectangle.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Rectangle;
import com.torratia.windows.gui.TouchEvent;

import javax.microedition.khronos.opengles.GL10;

public class ScrollListLayout extends GraphicView
{
  /**
   * This is set by CalculateScrollValue when the lines overflow the view, and OnDraw draws the
   * thumb only while it is true.
   */
  private boolean     m_NeedScroll  = false;
  private int         m_ScrollMinorSize = Application.Instance().GetGuiPrefs().scroll_bar_size.value;
  /**
   * The starting thumb length; CalculateScrollSize replaces it with a length proportional to the
   * visible share of lines.
   */
  private int         m_ScrollMajorSize = m_ScrollMinorSize * 2;
  private boolean     m_Scrolling   = false;
  /**
   * Chooses between dragging only the thumb strip and dragging anywhere in the view.
   */
  private boolean     m_WholeAreaScrolling   = false;
  
  /**
   * The index of the last line, that is, the number of wraps, not the number of lines.
   */
  private int         m_LinesCount;
  private float       m_VisibleLinesCount;
  /**
   * The line pitch: the largest child size across the flow axis, plus 20.
   */
  private int         m_MaxSize;
  /**
   * The last touch position in whole-area mode, reset to -1 on release so that later moves do
   * nothing.
   */
  private int         m_DownX     = 0;
  private int         m_DownY     = 0;
  private int         m_ItemPadding    = 0;
  
  private Rectangle   m_ScrollRect;
  private Rectangle   m_WndImageRect;
  private Rectangle   m_MaskRect;
  private float       m_ScrollPercent;
  /**
   * Pixels of content shift per percent of scroll.
   */
  private float       m_ScrollPercentLength;
  private float       m_DPercent;
  
  /**
   * The selection mode the caller asked for, kept so it can be restored after a thumb drag turns
   * it off.
   */
  private boolean     m_MultipleSelectionEnabled;
  
  private boolean     m_Horizontal;
  
  public ScrollListLayout(GraphicView parent, boolean horizontal)
  {
    super(parent);
    m_Horizontal = horizontal;
    m_ScrollRect = new Rectangle();
    UpdScrollRectSize();
    m_ScrollRect.SetTexture("TEXTURE_SCROLL");    

    m_WndImageRect = new Rectangle();
    // A window image texture is picked only when the preference index is not 0; otherwise the
    // rectangle stays without a texture and OnDraw skips it.
    if (Application.Instance().GetGuiPrefs().window_picture_index.value != 0)
    {
      int tex_index = Application.Instance().GetGuiPrefs().window_picture_index.value;
      m_WndImageRect.SetTexture(C.GetWindowImageTextures().get(tex_index));
    }
    m_MaskRect = new Rectangle();
    m_MaskRect.SetTexture("TEXTURE_INFO_BACK");
  }

  /**
   * Re-aligns at once, because padding changes where lines wrap.
   */
  public void SetItemsPadding(int padding)
  {
    m_ItemPadding = padding;
    AlignChildren();
  }
  
  /**
   * When m_Horizontal is set the thumb is thin and tall, sitting in the right-edge strip;
   * otherwise it is wide and short.
   */
  private void UpdScrollRectSize()
  {
    int scr_w, scr_h;
    scr_w = m_Horizontal ? m_ScrollMinorSize : m_ScrollMajorSize;
    scr_h = m_Horizontal ? m_ScrollMajorSize : m_ScrollMinorSize;    
    m_ScrollRect.UpdateSizes(scr_w, scr_h);
  }

  private void CalculateScrollSize()
  {
    // Both operands are converted to float, so a zero line count gives infinity (clamped to 0.8)
    // rather than an exception.
    float part = m_VisibleLinesCount / m_LinesCount;
    if (part > 0.8f)
      part = 0.8f;
    // The thumb covers between 10% and 80% of the view. For example, 3 visible lines of 10 and
    // height 400 give a 120 px thumb.
    if (part < 0.1f)
      part = 0.1f;
    
    m_ScrollMajorSize = (int) ((m_Horizontal ? this.GetHeight() : this.GetWidth()) * part);
    UpdScrollRectSize();
  }
  
  public void SetScrollingMode(boolean area_scroll)
  {
    m_WholeAreaScrolling = area_scroll;
  }
    
  /**
   * In borders cut mode this writes 1 into the stencil buffer over the mask rectangle, with colour
   * and depth writes off. Drawing is then restricted to pixels where the stencil equals 1, so
   * anything drawn before DisableStencil is clipped to the layout's own rectangle.
   */
  @Override
  public void DrawStencilMask(GL10 gl) 
  {
    if (Application.Instance().GetGuiPrefs().borders_cut_mode.value == 1)
    {
      gl.glEnable(GL10.GL_STENCIL_TEST);
      gl.glClearStencil(0);
      gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);
      gl.glColorMask(false, false, false, false);
      gl.glDepthMask(false);
      gl.glStencilFunc(GL10.GL_ALWAYS, 1, 1);
      gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);
      gl.glPushMatrix();
      gl.glTranslatef(GetAbsX(), GetAbsY(), 0);
      gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
      m_MaskRect.draw(gl);
      gl.glPopMatrix();
      gl.glColorMask(true, true, true, true);
      gl.glDepthMask(true);
      gl.glStencilFunc(GL10.GL_EQUAL, 1, 1);
      gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
    }    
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
  public boolean ChildInRect(GraphicView child)
  {
    boolean result = false;
    // In borders cut mode a child counts if either edge lies within the layout on both axes,
    // because the stencil clips the rest. A child whose edges both fall outside, such as one wider
    // than the layout and overhanging both sides, does not count.
    if (Application.Instance().GetGuiPrefs().borders_cut_mode.value == 1)
    {
      int child_x, child_y;
      child_x = child.GetRelX();
      child_y = child.GetRelY();
      if ((child_x >= 0 && child_x <= this.GetWidth()) || (child.GetWidth() + child_x >= 0 && child.GetWidth() + child_x <= this.GetWidth()))
      {
        if ((child_y >= 0 && child_y <= this.GetHeight()) || (child.GetHeight() + child_y >= 0 && child.GetHeight() + child_y <= this.GetHeight()))
          result = true;
      }
    } else
    {
      // Without clipping, only children lying fully inside the layout count.
      if ((child.GetRelX() >= 0 && child.GetRelX() + child.GetWidth() <= this.GetWidth()) &&
          (child.GetRelY() >= 0 && child.GetRelY() + child.GetHeight() <= this.GetHeight()))
        result = true;
    }
    return result;
  }
  
  private void CalculteMaxSize()
  {
    // With no children the pitch is just the 20 px margin.
    m_MaxSize = 0;
    for (int i = 0; i < m_Children.size(); i++)
    {
      GraphicView view = m_Children.get(i);
      int view_size;
      if (m_Horizontal)
        view_size = view.GetHeight();
      else
        view_size = view.GetWidth();
      if (view_size > m_MaxSize)
        m_MaxSize = view_size;
    }
    m_MaxSize += 20;
  }
  
  private void CalculateScrollValue(int lines_count)
  {
    m_NeedScroll = false;
    // Because m_LinesCount is the last line index, the total is lines_count+1 lines. For example,
    // 4 and pitch 60 need 300 px; with height 200 the 100 px overflow gives 1 px per percent, so
    // 100% shifts the content by 100 px.
    int required_size = (lines_count + 1) * m_MaxSize;
    int our_size;
    if (m_Horizontal)
      our_size = GetHeight();
    else
      our_size = GetWidth();
    if (required_size > our_size)
    {
      m_NeedScroll = true;
      m_ScrollPercentLength = ((float) (required_size - our_size)) / 100.0f;
    }
  }
  
  @Override
  protected void AlignChildren()
  {
    CalculteMaxSize();
    CalculateLinesCount();
    CalculateScrollSize();
    CalculateScrollValue(m_LinesCount);
    // The children are placed at once, so a new padding or child shows without a scroll.
    ScrollChildren(m_ScrollPercent);
  }

  private int ScrollChildren(float new_percent)
  {
    int work_size, layout_size;
    if (m_Horizontal)
      work_size = GetWidth();
    else
      work_size = GetHeight();
    // The flow stops short of the scroll strip's thickness, so items don't sit under the thumb.
    layout_size = work_size - m_ScrollMinorSize;
    int line = 0;
    int cur_pos = 0;
    for (int i = 0; i < m_Children.size(); i++)
    {
      GraphicView view = m_Children.get(i);
      int item_size;
      if (m_Horizontal)
        item_size = view.GetWidth() + m_ItemPadding;
      else
        item_size = view.GetHeight() + m_ItemPadding;
      // Each child is placed first on the current line. Its coordinate along the line axis is the
      // pitch times the line index, minus the scroll shift.
      if (m_Horizontal)
        view.MoveTo(cur_pos, (int) (m_MaxSize * line - m_ScrollPercentLength * new_percent));
      else
        view.MoveTo((int)(m_MaxSize * line - m_ScrollPercentLength * new_percent), cur_pos);
      // An item that would reach or pass the strip, even by ending exactly at layout_size, moves
      // to the start of the next line. For example, layout_size 280 with 100 px items fits two per
      // line, and the third wraps.
      if (cur_pos + item_size >= layout_size)
      {
        line++;
        cur_pos = 0;
        if (m_Horizontal)
          view.MoveTo(cur_pos, (int) (m_MaxSize * line - m_ScrollPercentLength * new_percent));
        else
          view.MoveTo((int)(m_MaxSize * line - m_ScrollPercentLength * new_percent), cur_pos);
      }
      cur_pos += item_size; 
    }
    m_LinesCount = line;
    // Counts whole lines that fit across the view, rounding down.
    m_VisibleLinesCount = (float) Math.floor(((float) (m_Horizontal ? GetHeight() : GetWidth())) / m_MaxSize);
    return line;
  }
  
  /**
   * This is the same wrap walk as ScrollChildren but without moving any child, so the counts are
   * known before the thumb and overflow are computed.
   */
  private void CalculateLinesCount()
  {
    int work_size, layout_size;
    if (m_Horizontal)
      work_size = GetWidth();
    else
      work_size = GetHeight();
    layout_size = work_size - m_ScrollMinorSize;
    int line = 0;
    int cur_pos = 0;
    for (int i = 0; i < m_Children.size(); i++)
    {
      GraphicView view = m_Children.get(i);
      int item_size;
      if (m_Horizontal)
        item_size = view.GetWidth() + m_ItemPadding;
      else
        item_size = view.GetHeight() + m_ItemPadding;
      if (cur_pos + item_size >= layout_size)
      {
        line++;
        cur_pos = 0;
      }
      cur_pos += item_size; 
    }
    m_LinesCount = line;
    m_VisibleLinesCount = (float) Math.floor(((float) (m_Horizontal ? GetHeight() : GetWidth())) / m_MaxSize);
  }
  
  @Override
  public void OnDraw(GL10 gl)
  {
    //draw window image if has
    if (m_WndImageRect.HasTexture())
    {
      gl.glPushMatrix();
      // The window image sits in the bottom-right corner of the layout.
      gl.glTranslatef(GetAbsX() + GetWidth() - m_WndImageRect.GetWidth(),
                      GetAbsY() + GetHeight() - m_WndImageRect.GetHeight(), 0);
      m_WndImageRect.draw(gl);
      gl.glPopMatrix();
    }
    
    if (m_NeedScroll)
    {
      int scroll_x, scroll_y;
      if (m_Horizontal)
      {
        // The thumb's offset along its strip is the percent of the travel left after subtracting
        // the thumb length, as in ScrollBar.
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
  }
  
  /**
   * Clamps to 0..100 and repositions the children immediately; no listener is called.
   */
  public void ScrollTo(float percent)
  {
    m_ScrollPercent = percent;
    if (m_ScrollPercent > 100.0f)
      m_ScrollPercent = 100.0f;
    else if (m_ScrollPercent < 0.0f)
      m_ScrollPercent = 0.0f;
    
    ScrollChildren(m_ScrollPercent);
  }
  
  /**
   * This is relative, and clamps the sum so that repeated drags stop at the ends.
   */
  public void ScrollBy(float d_percent)
  {
    m_ScrollPercent += d_percent;
    if (m_ScrollPercent > 100.0f)
      m_ScrollPercent = 100.0f;
    else if (m_ScrollPercent < 0.0f)
      m_ScrollPercent = 0.0f;
    
    ScrollChildren(m_ScrollPercent);
  }
  
  public float GetScrollPercent()
  {
    return m_ScrollPercent;
  }
  
  @Override
  public void OnTick(long time_ms)
  {
  }
  
  @Override
  public void SetMultipleSelectionMode(boolean mode)
  {
    super.SetMultipleSelectionMode(mode);
    m_MultipleSelectionEnabled = mode;
  }

  private void RestoreMultipleSelectionMode()
  {
    super.SetMultipleSelectionMode(m_MultipleSelectionEnabled);
  }

  private void CancelMultipleSelectionMode()
  {
    super.SetMultipleSelectionMode(false);
  }
  
  private boolean ProcessScrollBarEvents(TouchEvent event, int x, int y)
  {
    int scroll_x, scroll_y, scroll_center;
    if (m_Horizontal)
    {
      scroll_x = GetWidth() - m_ScrollMinorSize;
      if (x >= scroll_x && x <= scroll_x + m_ScrollMinorSize)
      {
        if (event == TouchEvent.Event_Down)
        {
          // Unlike ScrollBar, a press on the strip also turns off multiple selection for the
          // duration of the drag.
          scroll_center = (int)((m_ScrollPercent/100.0f) * (GetHeight() - m_ScrollMajorSize) + m_ScrollMajorSize / 2);
          m_DPercent = 0;
          if (y >= scroll_center - m_ScrollMajorSize / 2 && y <= scroll_center + m_ScrollMajorSize / 2)
            m_DPercent = (float) (y - scroll_center) / (GetHeight() - m_ScrollMajorSize) * 100.0f;
          m_Scrolling = true;
          CancelMultipleSelectionMode();
        }
        if (event == TouchEvent.Event_Move && m_Scrolling)
          ScrollTo(((float) (y - m_ScrollMajorSize / 2) / (GetHeight() - m_ScrollMajorSize)) * 100.0f - m_DPercent);
      } else
        RestoreMultipleSelectionMode();      
    } else
    {
      scroll_y = GetHeight() - m_ScrollMinorSize;
      if (y >= scroll_y && y <= scroll_y + m_ScrollMinorSize)
      {
        if (event == TouchEvent.Event_Down)
        {
          scroll_center = (int)((m_ScrollPercent/100.0f) * (GetWidth() - m_ScrollMajorSize) + m_ScrollMajorSize / 2);
          m_DPercent = 0;
          if (x >= scroll_center - m_ScrollMajorSize / 2 && x <= scroll_center + m_ScrollMajorSize / 2)
            m_DPercent = (float) (x - scroll_center) / (GetWidth() - m_ScrollMajorSize) * 100.0f;
          m_Scrolling = true;
          CancelMultipleSelectionMode();
        }
        if (event == TouchEvent.Event_Move && m_Scrolling)
          ScrollTo(((float) (x - m_ScrollMajorSize / 2) / (GetWidth() - m_ScrollMajorSize)) * 100.0f - m_DPercent);
      } else
        RestoreMultipleSelectionMode();      
    }
    //Restore selection mode
    if (event == TouchEvent.Event_Up)
    {
      RestoreMultipleSelectionMode();
      // The drag ends too, so later moves scroll only after a new press on the strip.
      m_Scrolling = false;
    }
    // Returns false in every case, as ProcessAreaScrollEvents does.
    return false;
  }
  
  private boolean ProcessAreaScrollEvents(TouchEvent event, int x, int y)
  {
    int scroll_x, scroll_y;
    if (m_Horizontal)
    {
      scroll_x = GetWidth() - m_ScrollMinorSize;
      if (x >= scroll_x && x <= scroll_x + m_ScrollMinorSize)
      {
        // Touches on the strip still drive the thumb in whole-area mode.
        return ProcessScrollBarEvents(event, x, y);
      }
    } else
    {
      scroll_y = GetHeight() - m_ScrollMinorSize;
      if (y >= scroll_y && y <= scroll_y + m_ScrollMinorSize)
      {
        return ProcessScrollBarEvents(event, x, y);
      }      
    }
    
    if (event == TouchEvent.Event_Down)
    {
      m_DownX = x;
      m_DownY = y;
    }
    else if (event == TouchEvent.Event_Move)
    {
      if (m_Horizontal && m_DownY != -1)
      {
        // At least one line is treated as hidden, which keeps the divisor nonzero and limits the
        // speed when little is hidden.
        float invis_lines_count = m_LinesCount - m_VisibleLinesCount;
        if (invis_lines_count < 1)
          invis_lines_count = 1;
        // Dragging one pitch scrolls 1/invis of the range. For example, pitch 60, 10 lines and 3
        // visible give invis 7, so a 30 px drag moves about 7.14%. The sign is inverted so the
        // content follows the finger.
        float dp = ((float)(y - m_DownY)) / ((float)m_MaxSize) * 1.0f / invis_lines_count * 100.0f;
        this.ScrollBy(-dp);
        // The origin is updated on each move, so the deltas are incremental.
        m_DownY = y;
      } else if (m_DownX != -1)
      {
        float invis_lines_count = m_LinesCount - m_VisibleLinesCount;
        if (invis_lines_count < 1)
          invis_lines_count = 1;
        float dp = ((float)(x - m_DownX)) / ((float)m_MaxSize) * 1.0f / invis_lines_count * 100.0f;
        this.ScrollBy(-dp);
        m_DownX = x;
      }
    }
    else if (event == TouchEvent.Event_Up)
    {
      m_DownX = -1;
      m_DownY = -1;
    }
    return false;
  }
  
  @Override
  public boolean OnTouchEvent(TouchEvent event, int x, int y)
  {
    return m_WholeAreaScrolling ? ProcessAreaScrollEvents(event, x, y) : ProcessScrollBarEvents(event, x, y); 
  }

  @Override
  public void OnSizeChanged(int w, int h)
  {
    // The window image is square, sized to the shorter side and capped at WINDOWS_IMAGE_MAX_SIZE.
    int image_size = GetWidth() < GetHeight() ? GetWidth() : GetHeight();
    if (image_size > C.WINDOWS_IMAGE_MAX_SIZE) image_size = C.WINDOWS_IMAGE_MAX_SIZE;
    m_WndImageRect.UpdateSizes(image_size, image_size);
    m_MaskRect.UpdateSizes(w, h);
    AlignChildren();
    ScrollTo(m_ScrollPercent);
  }

  @Override
  public void OnDestroy(GL10 gl)
  {
    // Releases all three textures.
    m_MaskRect.DestroyTexture(gl);
    m_WndImageRect.DestroyTexture(gl);
    m_ScrollRect.DestroyTexture(gl); 
  }  
}
