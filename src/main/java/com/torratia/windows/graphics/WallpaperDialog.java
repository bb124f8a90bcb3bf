/*
 * Shows a dialog that previews an image file and lets the user set it as the desktop wallpaper,
 * choose stretching, or remove the wallpaper. The stretch choice stays inside the dialog until the
 * set button writes it, with the file path, into the desktop parameters and refreshes the desktop.
 */
package com.torratia.windows.graphics;

import android.graphics.Bitmap;

import com.torratia.windows.C;
import com.torratia.windows.GLControl;
import com.torratia.windows.L;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.gui.SimpleTexture;
import com.torratia.windows.gui.WIcon;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WTextButton;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.DataManager;
import com.torratia.windows.physical.LocalFileItem;

public class WallpaperDialog extends WWindow {
    /**
     * Starts from the desktop's current setting and changes only inside the dialog until the set
     * button is pressed.
     */
    private boolean m_WallpaperStretched = false;
    private LocalFileItem m_WallpaperFile;

    public WallpaperDialog(GraphicView parent, LocalFileItem wallpaper_file) {
        super(parent, L._Setup_wallpaper.s());

        m_WallpaperFile = wallpaper_file;
        m_WallpaperStretched = WindowsManager.Instance().GetDesktop().GetDesktopParams().wallpaper_stretched;

        // Init runs after the base constructor, which has already created the content layout it
        // fills.
        Init();
    }

    private void Init() {
        GetContentLayout().SetOrientation(WLayout.Orientation.Vertical);
        GetContentLayout().SetGravity(WLayout.Gravity.Begin);
        GetContentLayout().SetTexture("TEXTURE_INFO_BACK");

        Bitmap resampled = DataManager.Instance().LoadFileIcon(m_WallpaperFile, C.WALLPAPER_PREVIEW_WIDTH);

        // Without a preview bitmap the dialog shows an error and destroys itself before adding any
        // controls.
        if (resampled == null) {
            C.ShowMessage(L._Alert.s(), L._Err11.s());

            Destroy();
            return;
        }

        // Width-to-height ratio that keeps the preview's aspect. E.g. a 200 by 100 bitmap gives 2,
        // so the preview is half as tall as C.WALLPAPER_PREVIEW_WIDTH.
        float coeff = (float) resampled.getWidth() / resampled.getHeight();

        WIcon preview = new WIcon(GetContentLayout(), new SimpleTexture(GLControl.Instance().GetGLContext(), resampled));
        preview.Resize(C.WALLPAPER_PREVIEW_WIDTH, (int) (C.WALLPAPER_PREVIEW_WIDTH / coeff));

        WTextButton fill_button = new WTextButton(GetContentLayout(), "FONT_TITLE", C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED, new Listeners.OnClickListener() {

            @Override
            public void OnClick(GraphicView view) {
                // Only the local flag changes here; the set button applies it.
                m_WallpaperStretched = ((WTextButton) view).IsChecked();
            }
        });
        fill_button.SetText(L._Stretch_wallpaper.s());
        fill_button.SetCheckable(true);
        fill_button.SetChecked(m_WallpaperStretched);

        WLayout ok_cancel_layout = new WLayout(GetContentLayout());
        ok_cancel_layout.SetSizeMode(SizeMode.Wrap);
        ok_cancel_layout.SetGravity(WLayout.Gravity.Begin);

        WTextButton set_wallpaper = new WTextButton(ok_cancel_layout, "FONT_TITLE", C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED, new Listeners.OnClickListener() {

            @Override
            public void OnClick(GraphicView view) {
                WindowsManager.Instance().GetDesktop().GetDesktopParams().wallpaper_stretched = m_WallpaperStretched;
                WindowsManager.Instance().GetDesktop().GetDesktopParams().wallpaper_path = m_WallpaperFile.GetPath();

                WindowsManager.Instance().GetDesktop().RefreshWallpaper();

                Destroy();
            }
        });
        set_wallpaper.SetText(L._Set_wallpaper.s());
        WLayout padding = new WLayout(ok_cancel_layout);
        padding.Resize(64, 64);
        WTextButton cancel = new WTextButton(ok_cancel_layout, "FONT_TITLE", C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED, new Listeners.OnClickListener() {

            @Override
            public void OnClick(GraphicView view) {
                Destroy();
            }
        });
        cancel.SetText(L._Cancel.s());

        WTextButton clear_button = new WTextButton(GetContentLayout(), "FONT_TITLE", C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED, new Listeners.OnClickListener() {

            @Override
            public void OnClick(GraphicView view) {
                // Removes the wallpaper at once and leaves the dialog open.
                WindowsManager.Instance().GetDesktop().GetDesktopParams().wallpaper_stretched = false;
                WindowsManager.Instance().GetDesktop().GetDesktopParams().wallpaper_path = null;

                WindowsManager.Instance().GetDesktop().RefreshWallpaper();
            }
        });
        clear_button.SetText(L._Remove_wallpaper.s());

        // The window height grows with the preview so that the buttons below it fit.
        Resize(320, 200 + preview.GetHeight());
    }
}
