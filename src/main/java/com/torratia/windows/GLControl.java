/*
 * Process-wide hub, reached through Instance, for work bound for the OpenGL side. Other threads
 * queue GLTasks and discarded GraphicViews under locks, and the rendering side drains them with
 * PerformTasks and DeleteTrash. ProcessThreadedTasks moves background tasks onto a new thread for
 * each batch. The class also ticks registered GIF textures, hands out the texture cache and the
 * last stored GL context, and polls EditableValues so that a finished edit's callback runs on
 * whichever thread calls ProcessObservableValues.
 */
package com.torratia.windows;

import com.torratia.windows.gui.GraphicView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLControl 
{
    public interface GLTask 
    {
	public void Run();
    }
    
    private List<GraphicView> 		m_TrashGraphics = new ArrayList<GraphicView>();
    private List<GLTask> 		m_Tasks = new ArrayList<GLTask>();
    private List<EditableValue>	        m_ObservedValues = new ArrayList<EditableValue>();
    private List<GLTask>		m_BackThreadedTasks = new ArrayList<GLTask>();
    private List<GifImage.GifTexture>	m_GifTextures = new ArrayList<GifImage.GifTexture>();
    private GL10			m_LastGLContext;
    
    private EditableValue	m_LastValue;
    private TextureCache	m_Cache = new TextureCache();
    
    public TextureCache GetTextureCache()
    {
		return m_Cache;
    }
    
    /**
     * GIF animations, background tasks and the stored GL context are left untouched.
     */
    public void Clear()
    {
		m_Cache.ClearCache();
		synchronized (m_TrashGraphics) {
		    m_TrashGraphics.clear();			
		}
		synchronized (m_Tasks) {
		    m_Tasks.clear();
		}
		m_ObservedValues.clear();
		m_LastValue = null;
    }
    
    public void AddAnimation(GifImage.GifTexture t)
    {
		m_GifTextures.add( t );
    }
    
    /**
     * Each registered texture decides for itself whether time_ms is late enough to change frame.
     */
    public void OnTick(long time_ms)
    {
    	for( int i=0 ; i<m_GifTextures.size() ; i++)
    	{
    		m_GifTextures.get(i).OnTick(time_ms);
    	}
    }
    
    public void RemoveAnimation( GifImage.GifTexture t )
    {
		m_GifTextures.remove( t );
    }
    
    public void AddTrash(GraphicView view)
    {
		synchronized(m_TrashGraphics)
		{
		    m_TrashGraphics.add(view);
		}
    }
    
    public void AddBackgroundTask(GLTask task)
    {
		synchronized (m_BackThreadedTasks) {
		    m_BackThreadedTasks.add(task);
		}
    }
    
    /**
     * Drains the queue under its lock into a private list, so tasks added meanwhile wait for the
     * next call. Both loops walk backwards, so the order is reversed twice: queued A, B, C run as
     * A, B, C, one after another on the same new thread.
     */
    public void ProcessThreadedTasks()
    {
		if(m_BackThreadedTasks.size() != 0)
		{
		    final List<GLTask> processed_tasks = new ArrayList<GLTask>();
		    synchronized (m_BackThreadedTasks)
		    {
				for( int i = m_BackThreadedTasks.size()-1 ; i>=0 ; i-- ) 
				{
					processed_tasks.add(m_BackThreadedTasks.remove(i));
				}
	        }
		    Runnable r = new Runnable() {
				public void run() 
				{
					for( int i = processed_tasks.size()-1 ; i>=0 ; i-- ) 
					{
						GLTask task = processed_tasks.remove(i);
						task.Run();
					}
				}
			};
			Thread t = new Thread(r);
			t.start();
		}
    }
    
    public void AddObservableValue(EditableValue value) 
    {
		m_ObservedValues.add(value);
		// GetLastValue returns only the most recent value, but earlier ones are still polled.
		m_LastValue = value;
    }
    
    public EditableValue GetLastValue() 
    {
		return m_LastValue;
    }
    
    public void ProcessObservableValues() 
    {		
		// Walking backwards keeps remove(i) from shifting entries not yet visited. A completed
		// value is removed before its callback runs, so the callback fires once; values added by a
		// callback land beyond i and wait for the next pass.
		for( int i = m_ObservedValues.size()-1 ; i>=0 ; i--) 
		{
		    EditableValue v = m_ObservedValues.get(i);
		    if( v.Cancelled() )
		    {
		    	m_ObservedValues.remove(i);
		    }
		    else if( v.Completed() )
		    {
				m_ObservedValues.remove(i);
				v.OnEditCompleted(v.GetValue());
		    }
		}
    }
    
    public void SetGLContext(GL10 gl)
    {
		m_LastGLContext = gl;
    }
    
    public GL10 GetGLContext()
    {
		return m_LastGLContext;
    }
    
    public void DeleteTrash(GL10 gl)
    {
		synchronized (m_TrashGraphics) {
	    	// Null entries are skipped, and the list is emptied afterwards in any case. Each
	    	// view's OnDestroy runs while the lock is held.
	    	for( int i=0 ; i<m_TrashGraphics.size() ; i++ )
	    	{
	    	    GraphicView t = m_TrashGraphics.get(i);
	    	    if(t != null)
	    	    {
	    	    	t.OnDestroy(gl);
	    	    }
	    	}
		    m_TrashGraphics.clear();			
		}
    }
    
    private static GLControl s_Instance;
    
    public static GLControl Instance() 
    {
		// The instance is created on the first call.
		if( s_Instance == null )
		{
		    s_Instance = new GLControl();
	    }
		
		return s_Instance;
    }
    
    /**
     * Any thread may add a task; the list is locked against the GL thread taking tasks out.
     */
    public void AddTask(GLTask task)
    {
		synchronized (m_Tasks) {
		    m_Tasks.add(task);
		}
    }
    
    public void PerformTasks()
    {
    	for( int i=0 ; i<m_Tasks.size() ; i++ )
    	{
    	    // Removing from the front while i grows against a shrinking size runs only about half
    	    // the queued tasks per call; the rest wait for the next call. Each task is taken out
    	    // under the lock and run outside it.
    	    GLTask task;
    	    synchronized (m_Tasks) {
    	    	task = m_Tasks.remove(0);
    	    }
    	    if(task!=null)
    	    {
	    		task.Run();
    	    }
    	}
    }
    
}
