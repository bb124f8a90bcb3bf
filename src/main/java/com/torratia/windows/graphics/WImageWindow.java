/*
 * Shows one image at a time from the folder of the given file, with swipes, arrow buttons, a
 * slideshow and a random mode to move between that folder's images. SetImageFile collects the
 * image files and locates the chosen one. UpdateImage then computes a display size and loads the
 * picture: a GIF is attached directly, while other formats are decoded in a background task and
 * applied in a later GLControl task. A double tap toggles the bottom tool panel. OnSizeChanged
 * then fits the image into the remaining space, keeping the ratio stored in m_CurImgCoeff.
 * Deleting the last remaining image closes the window.
 */
package com.torratia.windows.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.GLControl;
import com.torratia.windows.GifImage;
import com.torratia.windows.L;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.gui.SimpleTexture;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WIcon;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WTextLabel;
import com.torratia.windows.menues.ImageWindowMenu;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.DataManager;
import com.torratia.windows.physical.FileItem;

import java.util.ArrayList;
import java.util.List;

public class WImageWindow extends WWindow
{

    /**
     * Longest gap in milliseconds between two downs that still counts as a double tap.
     */
    private static final int CLICK_TIME = 250;
    /**
     * Height of the button row while it is shown. It is also added when sizing the window to an
     * image.
     */
    private static final int TOOL_PANEL_HEIGHT = 48;

    private int m_LastX;
    private WIcon m_Image;
    private WLayout image_layout, buttons_layout;
    private WGraphicButton previous_image, next_image, settings_btn, rotate_right, rotate_left, trashbox;
    private int m_CurFileIndex;
    private List<FileItem> m_ImageFiles = new ArrayList<FileItem>();
    private WTextLabel m_Text, m_ImgInfoText;
    /**
     * Set on every down and cleared once a swipe has changed the image, so one drag changes at
     * most one image.
     */
    private boolean m_ListenToMove = false;
    /**
     * 0 shows the tool panel and 1 hides it; ShowTools keeps the value in that range.
     */
    private int m_ShowMode = 0;
    private long m_LastClickTime = 0;
    private int m_ClicksCount = 0;
    private boolean m_FitMode = false;
    private boolean m_SlideshowMode = false;
    private long m_LastSlideTime = 0;
    private boolean m_RandomMode = false;
    /**
     * Read once at construction and converted from seconds, so a preference of 5 gives 5000 ms.
     */
    private int m_SlideTime = Application.Instance().GetGuiPrefs().slideshow_interval.value * 1000;
 
    /** Size of the current image, scaled down to fit the desktop */
    private int m_CurImgWidth, m_CurImgHeight;
    /** Width to height ratio of the current image */
    private float m_CurImgCoeff;
    /**
     * Kept so that its loading can be stopped when another image is shown. It is null while a
     * non-GIF image is displayed.
     */
    private GifImage.GifTexture m_CurGif = null; 
    public WImageWindow(GraphicView parent, FileItem file)
    {
        super (parent, "");
        GetContentLayout().SetGravity(WLayout.Gravity.Begin);
        GetContentLayout().SetOrientation(WLayout.Orientation.Vertical);
        GetContentLayout().SetTexture("TEXTURE_INFO_BACK");
        GetContentLayout().SetOnDownListener(new Listeners.OnDownListener()
        {
            public void OnDown(GraphicView view, int new_x, int new_y, boolean secondary)
            {
                m_LastX = new_x;
                m_ListenToMove = true;
                long time = System.currentTimeMillis();
                // The first down arms the counter. A second down within CLICK_TIME resets it and
                // toggles the tools. A slower second down leaves the counter at 1, and its
                // timestamp becomes the new first tap: downs at 1000 and 1200 toggle, downs at
                // 1000 and 1400 do not.
                if (m_ClicksCount == 0)
                {
                    m_ClicksCount = 1; 
                }
                else if (m_ClicksCount == 1 && time - m_LastClickTime < CLICK_TIME)
                {
                    m_ClicksCount = 0;
                    ShowTools(++m_ShowMode);
                }
                m_LastClickTime = time;  
            }
        });
        GetContentLayout().SetOnMoveListener(new Listeners.OnMoveListener()
        {
            public void OnMove(int new_x, int new_y, boolean secondary)
            {
                // The swipe threshold is a quarter of the content width. With a width of 400,
                // dragging more than 100 px right shows the previous image and more than 100 px
                // left shows the next.
                if (m_ListenToMove && new_x - m_LastX > GetContentLayout().GetWidth()/4.0f) // move right
                {
                    ChangeImage(false);
                    m_LastX = new_x;
                    m_ListenToMove = false;
                }
                else if (m_ListenToMove && new_x - m_LastX < -GetContentLayout().GetWidth()/4.0f) // move left
                {
                    ChangeImage(true);
                    m_LastX = new_x;
                    m_ListenToMove = false; 
                }
            }
        });
        image_layout = new WLayout(GetContentLayout());
        image_layout.SetGravity(WLayout.Gravity.Center);
        m_Image = new WIcon(image_layout, (Texture)null);
        buttons_layout = new WLayout(GetContentLayout());
        buttons_layout.SetGravity(WLayout.Gravity.Center);
        buttons_layout.SetOrientation(WLayout.Orientation.Horizontal);
        WLayout padding = new WLayout(buttons_layout);
        padding.SetGravity(WLayout.Gravity.Center);
        padding.Resize(96, 38);
        settings_btn = new WGraphicButton(padding, "TEXTURE_SETTINGS", "TEXTURE_SETTINGS", new Listeners.OnClickListener()
        {
            public void OnClick(GraphicView view)
            {
                // Update comes before MoveTo so the menu's height is known, which lets it sit
                // directly above the button.
                WMenu settings_menu = ImageWindowMenu.CreateMenu(WindowsManager.Instance().GetDesktop(), WImageWindow.this);
                settings_menu.Update();
                settings_menu.MoveTo(settings_btn.GetAbsX(), settings_btn.GetAbsY() - settings_menu.GetHeight());
            }
        });
        settings_btn.Resize(38, 38);
        m_ImgInfoText = new WTextLabel(GetBottomBar(), "FONT_MENUES");
        m_ImgInfoText.SetTextColor(C.CLR_BLACK);
        previous_image = new WGraphicButton(buttons_layout, "TEXTURE_ARROW_LEFT", "TEXTURE_ARROW_LEFT2", new Listeners.OnClickListener()
        {
            public void OnClick(GraphicView view)
            {
                ChangeImage(false);
            }
        });
        previous_image.Resize(38, 38);
        padding = new WLayout(buttons_layout);
        padding.SetGravity(WLayout.Gravity.Center);
        padding.Resize(128, 38);
        m_Text = new WTextLabel(padding, "FONT_MENUES");
        m_Text.SetTextColor(C.CLR_BLACK);
        next_image = new WGraphicButton(buttons_layout, "TEXTURE_ARROW_RIGHT", "TEXTURE_ARROW_RIGHT2", new Listeners.OnClickListener()
        {
            public void OnClick(GraphicView view)
            {
                ChangeImage(true);
            }
        });
        next_image.Resize(38, 38);
        padding = new WLayout(buttons_layout);
        padding.SetGravity(WLayout.Gravity.Center);
        padding.Resize(96, 38);
        trashbox = new WGraphicButton(padding, "TEXTURE_TRASHBOX", "TEXTURE_TRASHBOX", new Listeners.OnClickListener()
        {
            public void OnClick(GraphicView view)
            {
                // Deletion is asynchronous. On success the index steps to a neighbour, the
                // previous file unless the first was deleted. SetImageFile then rereads the folder
                // and locates that neighbour again by path.
                final FileItem file = m_ImageFiles.get(m_CurFileIndex);
                List<FileItem> list = new ArrayList<FileItem>();
                list.add(file);
                DataManager.Instance().ExecuteDelete(list, new DataManager.DeleteListener()
                {
                    public void OnDeleteCompleted(boolean result)
                    {
                        if (result == true)
                        {
                            if (m_ImageFiles.size() == 1)
                                Destroy();
                            else
                            {
                                if (m_CurFileIndex > 0)
                                    --m_CurFileIndex;
                                else
                                    ++m_CurFileIndex;
                                SetImageFile(m_ImageFiles.get(m_CurFileIndex));
                            }
                            
                        }
                    }
                });
            }
        });
        trashbox.Resize(38, 38);
        // SetImageFile has already computed the scaled image size. The window gets at least
        // 160x160, with the image height plus bars and panel, and each side capped at the desktop.
        // For example, a 100x80 image with two 30 px bars gives 160x188.
        SetImageFile(file);
        if (m_CurImgWidth > 0 && m_CurImgHeight > 0)
        {
            final int desktop_w = WindowsManager.Instance().GetDesktop().GetWidth();
            final int desktop_h = WindowsManager.Instance().GetDesktop().GetHeight();
            int w = m_CurImgWidth;
            if (w < 160)
                w = 160;
            int h = m_CurImgHeight + TOOL_PANEL_HEIGHT + GetBottomBar().GetHeight() + GetTitleBar().GetHeight();
            if (h < 160)
                h = 160;
            Resize(w >= desktop_w ? desktop_w : w, h >= desktop_h ? desktop_h : h);
        }
    }
    public void SetFitMode(boolean mode){m_FitMode = mode;}
    public boolean GetFitMode(){return m_FitMode;}
    /**
     * Restarting the timer here makes the first change come a full interval after the slideshow is
     * turned on.
     */
    public void SetSlideshowMode(boolean mode){m_SlideshowMode = mode; m_LastSlideTime = System.currentTimeMillis();}
    public boolean GetSlideshowMode(){return m_SlideshowMode;}
    public void SetRandomMode(boolean mode){m_RandomMode = mode;}
    public boolean GetRandomMode(){return m_RandomMode;}
    public void OnTick(long elapsed_time_ms)
    {
        // A slide changes once the tick time is more than m_SlideTime past the last change.
        if (m_SlideshowMode == true && elapsed_time_ms - m_LastSlideTime > m_SlideTime)
        {
            ChangeImage(true);
            m_LastSlideTime = System.currentTimeMillis();    
        }
    }
    public FileItem GetCurFile()
    {
        return m_ImageFiles.get(m_CurFileIndex);
    }
    /**
     * Random mode can pick the current index again. Otherwise the index wraps: with 5 files, next
     * from 4 gives 0 and previous from 0 gives 4.
     */
    private void ChangeImage(boolean next)
    {
        if (m_ImageFiles.size() == 0)
            return;

        if (m_RandomMode)
        {
            m_CurFileIndex = (int)Math.floor(Math.random()*m_ImageFiles.size());
        }
        else if (next)
        {
            if (++m_CurFileIndex >= m_ImageFiles.size())
                m_CurFileIndex = 0;
        }
        else
        {
            if (--m_CurFileIndex < 0)
                m_CurFileIndex = m_ImageFiles.size() - 1;
        }
        UpdateImage();
    }
    /**
     * Only image files are kept, in the folder's listing order. When no file matches by path, the
     * index stays -1 and UpdateImage shows nothing.
     */
    private void SetImageFile(FileItem file)
    {
        FileItem parent_dir = file.GetParentDir();
        List<FileItem> files = parent_dir.GetSubItems();
        m_CurFileIndex = -1;
        m_ImageFiles.clear();
        for(int i = 0; i < files.size(); i++)
        {
            FileItem temp_file = files.get(i);
            if (temp_file.IsImageFile())
            {
                m_ImageFiles.add(temp_file);
                if (temp_file.GetPath().equals(file.GetPath()))
                    m_CurFileIndex = m_ImageFiles.size() - 1;
            }
        }
        UpdateImage();
    }
    private void UpdateImage()
    {
        // The previous GIF is stopped before any early return, so no old animation keeps loading.
        if (m_CurGif != null)
            m_CurGif.StopLoading();
        if (m_CurFileIndex == -1 || m_CurFileIndex >= m_ImageFiles.size())
            return;
        FileItem cur_img_file = m_ImageFiles.get(m_CurFileIndex);
        // Only the header is read here. The width, height and file size feed the info label and
        // the scaling below.
        BitmapFactory.Options opts = DataManager.Instance().LoadImageSizeOnly(cur_img_file);
        String info_text = "";
        info_text += opts.outWidth + " x " + opts.outHeight + " " + C.PrintSize(cur_img_file.Length(false), true);
        m_ImgInfoText.SetText(info_text);
        int disp_width = WindowsManager.Instance().GetDesktop().GetWidth();
        int disp_height = WindowsManager.Instance().GetDesktop().GetHeight();
        m_CurImgCoeff = (float)opts.outWidth/(float)opts.outHeight;
        // Images larger than the desktop shrink by the larger of the two ratios. A 4000x3000 image
        // on a 1280x720 desktop has ratios 3.125 and 4.17, so it becomes 960x720.
        if (opts.outWidth > disp_width || opts.outHeight > disp_height)
        {
            float width_coeff = (float)opts.outWidth/(float)disp_width;
            float height_coeff = (float)opts.outHeight/(float)disp_height;
            float coeff = (width_coeff > height_coeff) ? width_coeff : height_coeff;
            m_CurImgWidth = (int)((float)opts.outWidth/coeff);
            m_CurImgHeight = (int)((float)opts.outHeight/coeff);
        }
        else
        {
            m_CurImgWidth = opts.outWidth;
            m_CurImgHeight = opts.outHeight;
        }
        // Odd results are rounded up to even, so 959 becomes 960.
        if (m_CurImgWidth%2 == 1)
            m_CurImgWidth++;
        if (m_CurImgHeight%2 == 1)
            m_CurImgHeight++;
        final FileItem cur_img = m_ImageFiles.get(m_CurFileIndex);
        m_Text.SetText(L._Loading.s());
        // A GIF gets its texture immediately. Other formats are decoded at the scaled size in a
        // background task, which then queues a second task to create the texture and update the
        // labels.
        if (cur_img.IsGif())
        {
            GifImage.GifTexture gif_texture = new GifImage.GifTexture(new GifImage(cur_img.GetInputStream()));          
            m_Image.SetTexture(gif_texture);
            SetTitle(m_ImageFiles.get(m_CurFileIndex).GetName());
            m_Text.SetText(m_CurFileIndex + 1 + "/" + m_ImageFiles.size());
            OnSizeChanged(GetWidth(), GetHeight());
            m_CurGif = gif_texture;
        }
        else
        {
            m_CurGif = null;
            GLControl.GLTask load_bitmap_task = new GLControl.GLTask()
            {
                @Override
                public void Run()
                {
                    final Bitmap image = cur_img.GetIcon(m_CurImgWidth, m_CurImgHeight);
                    GLControl.GLTask update_image_task = new GLControl.GLTask()
                    {
                        public void Run()
                        {
                            // A decode that ends after another image was chosen is dropped.
                            if (m_ImageFiles.indexOf(cur_img) != m_CurFileIndex)
                                return;
                            m_Image.SetTexture(new SimpleTexture(GLControl.Instance().GetGLContext(), image));
                            SetTitle(m_ImageFiles.get(m_CurFileIndex).GetName());
                            m_Text.SetText(m_CurFileIndex + 1 + "/" + m_ImageFiles.size());
                            // In fit mode the window is resized to the decoded bitmap; otherwise
                            // the layout is only recomputed for the current size.
                            if (m_FitMode == true && image != null)
                                FitWindow(image.getWidth(), image.getHeight());
                            else
                                OnSizeChanged(GetWidth(), GetHeight());
                        }
                    };
                    GLControl.Instance().AddTask(update_image_task);
                }
            };
            GLControl.Instance().AddBackgroundTask(load_bitmap_task);
        }
        // Button visibility is set at once, before the background decode has finished.
        if (m_ImageFiles.get(m_CurFileIndex).SupportsDelete())
            trashbox.SetVisible(true);
        else
            trashbox.SetVisible(false);
    }
    /**
     * The width follows the image, and the panel height is added only while the tools are shown. A
     * 960x720 image with two 30 px bars and the panel visible gives 960x828.
     */
    private void FitWindow(int img_w, int img_h)
    {
        int new_w = img_w; 
        int new_h = img_h + GetTitleBar().GetHeight() + GetBottomBar().GetHeight() + (m_ShowMode == 0 ? TOOL_PANEL_HEIGHT : 0);
        this.Resize(new_w, new_h);
    }
    public void ShowTools(int mode)
    {
        // The double tap passes ++m_ShowMode, so successive taps give 1, 2, 3…, which this maps to
        // 1, 0, 1….
        m_ShowMode = mode % 2;
        OnSizeChanged(GetWidth(), GetHeight());
    }
    @Override
    public void OnSizeChanged(int new_width, int new_height)
  {
      super.OnSizeChanged(new_width, new_height);
      int content_width = GetContentLayout().GetWidth();
      int content_height = GetContentLayout().GetHeight();
      // A hidden tool panel gets zero height and the image area takes the whole content height.
      int buttons_layout_height =  m_ShowMode == 1 ? 0 : TOOL_PANEL_HEIGHT; 
      buttons_layout.Resize(content_width, buttons_layout_height); 
      image_layout.Resize(content_width, content_height - buttons_layout_height);
      int icon_w = image_layout.GetWidth(), icon_h = image_layout.GetHeight();
      // The longer side is filled first using the ratio, then scaled down if it overflows. For a
      // 400x200 area and ratio 1.33, the height becomes 300. The overflow is 300/200 = 1.5, so the
      // width becomes 400/1.5 = 266 after the narrowing of /= and the height 200.
      if (icon_w > icon_h)
          icon_h  = (int)(icon_w/m_CurImgCoeff);
      else icon_w =  (int)(icon_h*m_CurImgCoeff);        
      if (icon_h > image_layout.GetHeight())
      {
          icon_w /=  (float)icon_h/(float)image_layout.GetHeight();
          icon_h = image_layout.GetHeight(); 
      }
      if (icon_w > image_layout.GetWidth())
      {
          icon_h /= (float)icon_w/(float)image_layout.GetWidth();  
          icon_w = image_layout.GetWidth();         
      }
      m_Image.Resize(icon_w, icon_h);
  }
}
