/*
 * Supplies the live wallpaper's renderer through the base service's getNewRenderer hook. It clears
 * the texture cache and sizes a new WDesktop from the display and the scale preference, as
 * MainActivity does. It then registers that desktop with WindowsManager and returns a MyGLRenderer
 * that draws it.
 */
package com.torratia.windows;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.model.WindowsManager;

public class MyWallpaperService2 extends GLWallpaperService2 {

	@Override
	GLSurfaceView.Renderer getNewRenderer() {        
	    Log.d("Wallpaper service", "Creating new renderer.");
	    WindowManager window_manager = (WindowManager) Application.Instance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
	    window_manager.getDefaultDisplay().getMetrics(dm);
	    GLControl.Instance().GetTextureCache().ClearCache();
	    int width = (int)(dm.widthPixels * Application.Instance().GetGuiPrefs().display_scale_factor.value);
	    int height = (int)(dm.heightPixels * Application.Instance().GetGuiPrefs().display_scale_factor.value);
	    WDesktop desktop = new WDesktop(width, height);
        MyGLRenderer r = new MyGLRenderer(true, desktop);
        WindowsManager.Instance().SetDesktop(desktop);
	    return r;
	}

}
