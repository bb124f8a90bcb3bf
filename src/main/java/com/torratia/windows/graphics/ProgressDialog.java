/*
 * Shows a progress window with a text label, a bar made of CELLS_COUNT icons and a cancel button.
 * Callers set the range with SetMax and move the value with SetCur or IncCur. They then ask for a
 * redraw through SetProgressTextInGlThread or the throttled UpdateProgressInGlThread, each of
 * which hands GLControl a task that recolours the bar from the current value. Pressing cancel only
 * sets a flag, which the caller reads through Cancelled.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.C;
import com.torratia.windows.GLControl;
import com.torratia.windows.L;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.gui.WIcon;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WTextButton;
import com.torratia.windows.gui.WTextLabel;

public class ProgressDialog extends WWindow
{
  private WTextLabel m_Text;
  private WLayout m_ProgressLayout;
  /**
   * Upper end of the bar's range; SetMax never leaves it at zero, because UpdateProgressBar
   * divides by it.
   */
  private long m_MaxVal = 100;
  private long m_CurVal = 0;
  private WTextButton cancel;
  private boolean m_Cancelled = false;
  /**
   * Time of the last queued bar refresh, used to limit refreshes to one per VALUE_SET_INTERVAL_MS.
   */
  private long m_LastSetTime = 0;
  
  private static final int CELLS_COUNT = 20;
  private static final int VALUE_SET_INTERVAL_MS = 500;
  
  public ProgressDialog(GraphicView parent, String title)
  {
    super(parent, title);
    
    // Init must run before BuildProgress: it creates m_ProgressLayout and sizes the window, and
    // the content width sets the width of each cell.
    Init();
    
    SetZOrder(C.Z_ORDER_MESSAGE_BOX);
    
    BuildProgress();
  }
  
  public boolean Cancelled()
  {
    return m_Cancelled;
  }
  
  public void SetCur(long val)
  {
    // Clamped to [0, m_MaxVal]: with a max of 100, SetCur(150) stores 100 and SetCur(-5) stores 0.
    m_CurVal = val;
    if (m_CurVal < 0)
    {
      m_CurVal = 0;
    }
    else if (m_CurVal > m_MaxVal)
    {
      m_CurVal = m_MaxVal;
    }
  }
  
  public void IncCur(long val)
  {
    SetCur(m_CurVal + val);
  }
  
  public void SetMax(long max_val)
  {
    m_MaxVal = max_val;
    if (m_MaxVal == 0)
      m_MaxVal = 1;

    // Resets the value so that the old one cannot exceed a smaller new maximum.
    SetCur(0);
  }
  
  public void SetText(String text)
  {
    m_Text.SetText(text);
  }
  
  public void SetCancellable(boolean cancellable)
  {
    if (cancellable)
      cancel.SetVisible(true);
    else
      cancel.SetVisible(false);
  }
  
  private void Init()
  {
    SetResizeable(false);
    
    GetContentLayout().SetOrientation(WLayout.Orientation.Vertical);
    GetContentLayout().SetTexture("TEXTURE_INFO_BACK");
    
    m_Text = new WTextLabel(GetContentLayout(), "FONT_FILENAMES");
    m_Text.SetTextColor(C.CLR_BLACK);

    m_ProgressLayout = new WLayout(GetContentLayout());
    m_ProgressLayout.SetOrientation(WLayout.Orientation.Horizontal);
    m_ProgressLayout.SetGravity(WLayout.Gravity.Begin);
    
    cancel = new WTextButton(GetContentLayout(),
                             "FONT_FILENAMES",
                             C.CLR_MENU_LABEL_IDLE, 
                             C.CLR_MENU_LABEL_PUSHED,
                             new Listeners.OnClickListener()
    {
      @Override
      public void OnClick(GraphicView view)
      {
    	  m_Cancelled = true;
      }
    });  

    cancel.SetText(L._Cancel.s());
    cancel.SetTextures("TEXTURE_BTN", "TEXTURE_BTN");
    cancel.SetPadding(4, 4);
  
    Resize(320, 240);
  }
  
  @Override
  public void OnSizeChanged(int w, int h)
  {
    super.OnSizeChanged(w, h);
    
    int content_w = GetContentLayout().GetWidth();
    int content_h = GetContentLayout().GetHeight();

    m_Text.SetMaxWidth(content_w);

    // The bar gets the height left over after the label and the button.
    m_ProgressLayout.Resize(content_w, content_h - m_Text.GetHeight() - cancel.GetHeight());
  }
  
  public void SetProgressTextInGlThread(final String text)
  {
    GLControl.GLTask task = new GLControl.GLTask()
    {
      @Override
      public void Run()
      {
        // A null text leaves the label as it is but still refreshes the bar.
        if (text != null)
          m_Text.SetText(text);
        
        UpdateProgressBar();
      }
    };
    
    GLControl.Instance().AddTask(task);
  }
  
  public void UpdateProgressInGlThread()
  {
    long time = System.currentTimeMillis();
    
    // Calls within 500 ms of the last queued refresh are dropped, so frequent progress updates
    // queue at most about two tasks a second.
    if (time - m_LastSetTime > VALUE_SET_INTERVAL_MS)
    {
      GLControl.GLTask task = new GLControl.GLTask()
      {
        @Override
        public void Run()
        {
          UpdateProgressBar();
        }
      };
      GLControl.Instance().AddTask(task);
      
      m_LastSetTime = time;
    }
  }
  
  private void BuildProgress()
  {
    m_ProgressLayout.DestroyAllChildren();
    
    for (int i = 0; i < CELLS_COUNT; ++i)
    {
      // Width is taken from the content width at build time; OnSizeChanged later resizes the
      // layout but not these icons.
      int icon_w = (int)(GetContentLayout().GetWidth() / (float)CELLS_COUNT);
      int icon_h = 32;
      WIcon icon = new WIcon(m_ProgressLayout, "TEXTURE_PROGRESS_CELL2");
      icon.Resize(icon_w, icon_h);
    }
  }
  
  private void UpdateProgressBar()
  {
    // Example: a value of 37 out of 100 gives 7.4, truncated to 7 filled cells; a value equal to
    // the max fills all 20.
    int cells_needed = (int)(m_CurVal / (double)m_MaxVal * CELLS_COUNT);
    
    for (int i = 0; i < CELLS_COUNT; ++i)
    {
      // Relies on the layout's children being exactly the icons BuildProgress created, in order.
      WIcon progress_cell = (WIcon)m_ProgressLayout.GetChild(i);
      
      if (i < cells_needed)
      {
        progress_cell.SetTexture(GraphicsCollection.Instance().GetTexture("TEXTURE_PROGRESS_CELL"));
      }
      else
      {
        progress_cell.SetTexture(GraphicsCollection.Instance().GetTexture("TEXTURE_PROGRESS_CELL2"));  
      }
    }
  }
}
