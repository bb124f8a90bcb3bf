package glstub;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

/**
 * Stand-in for the GL thread of a GLSurfaceView, which never gets a surface under Robolectric:
 * it takes the renderer that the app gave the view, creates the surface with a NullGL10 at the
 * display size, and draws a frame each time one is asked of it.
 */
public class GLDriver
{
	private final GLSurfaceView.Renderer m_Renderer;
	private final NullGL10 m_GL = new NullGL10();

	public GLDriver(GLSurfaceView view)
	{
		try
		{
			Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
			field.setAccessible(true);
			m_Renderer = (GLSurfaceView.Renderer) field.get(view);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("No renderer on " + view, e);
		}
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		// Passes a null config, where a real GLSurfaceView passes the EGLConfig it chose.
		m_Renderer.onSurfaceCreated(m_GL, null);
		m_Renderer.onSurfaceChanged(m_GL, dm.widthPixels, dm.heightPixels);
	}

	public void DrawFrames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			m_Renderer.onDrawFrame(m_GL);
		}
	}
}
