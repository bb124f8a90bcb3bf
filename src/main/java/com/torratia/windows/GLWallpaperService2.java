package com.torratia.windows;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper service whose engine shows a GLSurfaceView on the wallpaper's own surface and
 * renders it with the renderer that the subclass makes.
 */
public abstract class GLWallpaperService2 extends WallpaperService
{
	abstract GLSurfaceView.Renderer getNewRenderer();

	@Override
	public Engine onCreateEngine()
	{
		return new GLEngine();
	}

	public class GLEngine extends Engine
	{
		/**
		 * A GLSurfaceView that draws into the engine's surface holder instead of a window of its
		 * own.
		 */
		class WallpaperGLSurfaceView extends GLSurfaceView
		{
			WallpaperGLSurfaceView()
			{
				super(GLWallpaperService2.this);
			}

			@Override
			public SurfaceHolder getHolder()
			{
				// The GL thread takes its surface from this holder, so frames go into the
				// wallpaper's surface, not into a window of the view's own.
				return getSurfaceHolder();
			}

			public void onDestroy()
			{
				// The view is never attached to a window, so this is called by hand to end its GL
				// thread.
				super.onDetachedFromWindow();
			}
		}

		private WallpaperGLSurfaceView m_GLView;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			m_GLView = new WallpaperGLSurfaceView();
			// A GLSurfaceView takes a renderer only once, so each engine gets a new one.
			m_GLView.setRenderer(getNewRenderer());
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			super.onVisibilityChanged(visible);
			// The GL thread runs only while the wallpaper is visible.
			if (visible)
			{
				m_GLView.onResume();
			}
			else
			{
				m_GLView.onPause();
			}
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			m_GLView.onDestroy();
		}
	}
}
