/*
 * Shows the properties of one FileItem in a window: path, type, size or contents, shortcut details
 * and modification time, plus a close button. Init builds the empty layouts and starts a
 * background thread that gathers the data in BuildFileProperties. That thread creates no widgets
 * itself but wraps each row in a GLControl task, so rows appear in the order queued and the
 * calculating label is hidden after them. For file shortcuts, a button opens a second
 * PropertiesDialog for the linked file.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.AppUtils;
import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.GLControl;
import com.torratia.windows.L;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.gui.SimpleTexture;
import com.torratia.windows.gui.Texture;
import com.torratia.windows.gui.WIcon;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WTextButton;
import com.torratia.windows.gui.WTextLabel;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.DataManager;
import com.torratia.windows.physical.FileItem;
import com.torratia.windows.physical.Info;
import com.torratia.windows.physical.Shortcut;

import java.text.SimpleDateFormat;

public class PropertiesDialog extends WWindow
{
  private FileItem m_FileItem;
  private WTextLabel calculating_label;
  private WLayout info_layout;
  private WLayout buttons_layout;
 
  public PropertiesDialog(GraphicView parent, FileItem item)
  {
    super(parent, L._Properties2.s() + item.GetName());
    
    // m_FileItem must be assigned before Init, because Init starts the thread that reads it.
    m_FileItem = item;
    
    Init();
    
    GetContentLayout().SetTexture("TEXTURE_INFO_BACK");
    GetContentLayout().SetFlags(WLayout.FLAG_ALIGN_TO_LEFT);
  }

  private void BuildFileProperties()
  {
    // Runs on the background thread started in Init; each CreateProperty call only queues a row,
    // so this method can return before any row exists.
    Info.FileInfo info = new Info.FileInfo(m_FileItem);
    
    CreateProperty(L._Path.s(), "   " + m_FileItem.GetPath());

    CreateProperty(L._Type.s(), "   " + info.type_str);

    if (m_FileItem.IsDir())
    {
      // The scan stops at C.FILES_COUNT_CALCULATION_LIMIT files; counts and size at that limit are shown as lower bounds with
      // ">=".
      DataManager.DirSizes size_info = DataManager.GetSubItemsSizes(m_FileItem, C.FILES_COUNT_CALCULATION_LIMIT);

      if (size_info.files_count >= C.FILES_COUNT_CALCULATION_LIMIT)
      {
        CreateProperty(L._Contains.s(), "   " + L._files.s() + ": >=" + size_info.files_count + ", " + 
                                       L._folders.s() + ": >=" + size_info.dirs_count);
        CreateProperty(L._Size.s(), " >= " + C.PrintSize(size_info.total_bytes, false));
      }
      else
      {
        CreateProperty(L._Contains.s(), "   " + L._files.s() + ":" + size_info.files_count + ", " +
                                       L._folders.s() + ":" + size_info.dirs_count);
        CreateProperty(L._Size.s(), "   " + C.PrintSize(size_info.total_bytes, false));
      }
    }
    else if (m_FileItem.IsLink())
    {
      CreateProperty(L._Size.s(), "   " + C.PrintSize(info.size_bytes, true));
      
      // Final so that the queued task and its click handler can read the shortcut after this
      // method has returned.
      final Shortcut s = m_FileItem.GetShortcut();
      
      if (s.type == Shortcut.ShortcutType.LocalFile ||
          s.type == Shortcut.ShortcutType.RemoteFile)
      {
        // The button is created inside a task like the rows, so it lands in info_layout after the
        // rows queued before it.
        GLControl.GLTask task = new GLControl.GLTask()
        {
          @Override
          public void Run()
          {
            WTextButton original_file_props = new WTextButton(info_layout,
                 "FONT_MENUES",
                 C.CLR_MENU_LABEL_IDLE, 
                 C.CLR_MENU_LABEL_PUSHED, 
                 new Listeners.OnClickListener()
            {
              @Override
              public void OnClick(GraphicView view)
              {
                FileItem item = null;
                
                // The type is checked again here, so item stays null and the click does nothing
                // for other shortcut types or when GetLinkedFile returns null.
                if (s.type == Shortcut.ShortcutType.LocalFile ||
                    s.type == Shortcut.ShortcutType.RemoteFile)
                {
                  item = s.GetLinkedFile();
                }
                
                if (item != null)
                {
                  // The new dialog is attached to the desktop rather than to this dialog, then
                  // centred and given the default window size from the GUI prefs.
                  PropertiesDialog dlg = new PropertiesDialog(WindowsManager.Instance().GetDesktop(), item);
                  dlg.MoveToCenter();
                  dlg.Resize(Application.Instance().GetGuiPrefs().window_default_width.value,
                             Application.Instance().GetGuiPrefs().window_default_height.value);
                }
              }
            });

            original_file_props.SetText(L._original_file.s());
            original_file_props.SetTextures("TEXTURE_BTN", "TEXTURE_BTN");
            original_file_props.SetPadding(4, 4);
          }
        };
        
        GLControl.Instance().AddTask(task);
      }
      else if (s.type == Shortcut.ShortcutType.Program)
      {
        String package_name = s.GetProgramPackage();
        AppUtils.AppInfo app_info = AppUtils.GetAppInfo(package_name);
        
        // The package row is shown even when AppUtils finds no info; only the name-and-icon row
        // needs app_info.
        CreateProperty(L._Package.s(), "   " + package_name);

        if (app_info != null)
        {
          // A 32x32 app icon bitmap wrapped as a texture for the icon row.
          Texture program_icon = new SimpleTexture(GLControl.Instance().GetGLContext(),
                                                   C.GetAppIcon(package_name, 32, 32));
          
          CreateIconProperty(L._Name.s(), program_icon, "   " + app_info.app_name);
        }
      }
    }
    else
    {
      String mime = m_FileItem.GetMime();
      
      // Files with no known MIME type get no MIME row.
      if (mime != null)
        CreateProperty(L._Mime_type.s(), "   " + mime);
      
      CreateProperty(L._Size.s(), "   " + C.PrintSize(info.size_bytes, true));
    }
    
    // The pattern puts day, month and year first and does not zero-pad the hour: hour 9, minute 5,
    // second 7 prints as 9:05:07.
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy H:mm:ss");
    CreateProperty(L._Modified.s(), "   " + dateFormat.format(info.last_modified));
  }

  /**
   * Queues a row of two labels, caption then value, sized to its content; the parameters are final
   * so the task can use them when it runs later.
   */
  private void CreateProperty(final String caption, final String value)
  {
    GLControl.GLTask task = new GLControl.GLTask()
    {
      @Override
      public void Run()
      {
        WLayout l = new WLayout(info_layout);
        l.SetPadding(10, 10);
        l.SetFlags(WLayout.FLAG_ALIGN_TO_LEFT);
        l.SetOrientation(WLayout.Orientation.Horizontal);
        l.SetSizeMode(GraphicView.SizeMode.Wrap);
        l.SetGravity(WLayout.Gravity.Begin);
        
        WTextLabel cap_l = new WTextLabel(l, "FONT_MENUES");
        cap_l.SetText(caption);
        cap_l.SetTextColor(C.CLR_PROPERTIES_TEXT);
        
        WTextLabel val_l = new WTextLabel(l, "FONT_MENUES");
        val_l.SetText(value);
        val_l.SetTextColor(C.CLR_PROPERTIES_TEXT);
      }
    };
    GLControl.Instance().AddTask(task);
  }
  
  /**
   * Builds the same row as CreateProperty, with a 32x32 icon placed between the caption and the
   * value.
   */
  private void CreateIconProperty(final String caption, 
                                  final Texture texture,
                                  final String value)
  {
    GLControl.GLTask task = new GLControl.GLTask()
    {
      @Override
      public void Run()
      {
        WLayout l = new WLayout(info_layout);
        l.SetPadding(10, 10);
        l.SetFlags(WLayout.FLAG_ALIGN_TO_LEFT);
        l.SetOrientation(WLayout.Orientation.Horizontal);
        l.SetSizeMode(GraphicView.SizeMode.Wrap);
        l.SetGravity(WLayout.Gravity.Begin);
        
        WTextLabel cap_l = new WTextLabel(l, "FONT_MENUES");
        cap_l.SetText(caption);
        cap_l.SetTextColor(C.CLR_PROPERTIES_TEXT);
        
        WIcon icon = new WIcon(l, texture);
        icon.Resize(32, 32);

        WTextLabel val_l = new WTextLabel(l, "FONT_MENUES");
        val_l.SetText(value);
        val_l.SetTextColor(C.CLR_PROPERTIES_TEXT);
      }
    };
    GLControl.Instance().AddTask(task);
  }
  
  private void Init()
  {
    // info_layout holds the calculating label first, followed by the rows that the queued tasks
    // append.
    info_layout = new WLayout(GetContentLayout());
    info_layout.SetGravity(WLayout.Gravity.Begin);
    info_layout.SetOrientation(WLayout.Orientation.Vertical);
    info_layout.SetFlags(WLayout.FLAG_ALIGN_TO_LEFT);

    buttons_layout = new WLayout(GetContentLayout());
    buttons_layout.SetGravity(WLayout.Gravity.Center);
    buttons_layout.SetOrientation(WLayout.Orientation.Horizontal);
    
    calculating_label = new WTextLabel(info_layout, "FONT_MENUES");
    calculating_label.SetText(L._Calculating.s());
    calculating_label.SetTextColor(C.CLR_PROPERTIES_TEXT);
    
    WTextButton ok_button = new WTextButton(buttons_layout,
                      "FONT_MENUES",
                      C.CLR_MENU_LABEL_IDLE, 
                      C.CLR_MENU_LABEL_PUSHED, 
                      new Listeners.OnClickListener()
    {
      @Override
      public void OnClick(GraphicView view)
      {
        // Close only destroys this window.
        Destroy();
      }
    });

    ok_button.SetText(L._Close.s());
    ok_button.SetTextures("TEXTURE_BTN", "TEXTURE_BTN");
    ok_button.SetPadding(8, 8);
    
    // Gathering runs off the calling thread, since a directory scan may walk up to the file limit;
    // the window shows the calculating label until it ends.
    new Thread()
    {
      @Override
      public void run()
      {
        BuildFileProperties();
        
        // Hidden on the GL thread, after the rows queued before it.
        GLControl.Instance().AddTask(new GLControl.GLTask()
        {
          @Override
          public void Run()
          {
            calculating_label.SetVisible(false);
          }
        });
      }
    }.start();
  }

  @Override
  public void OnSizeChanged(int w, int h)
  {
    super.OnSizeChanged(w, h);
    
    // The buttons get a fixed 96 px strip and info_layout gets the rest: for example, 400 px of
    // content height leaves 304 px for the rows.
    int buttons_layout_height = 96;
    info_layout.Resize(GetContentLayout().GetWidth(),
                       GetContentLayout().GetHeight() - buttons_layout_height);
    
    buttons_layout.Resize(GetContentLayout().GetWidth(),
                          buttons_layout_height);
  }
}
