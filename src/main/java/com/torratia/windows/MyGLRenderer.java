/*
 * Draws the WDesktop with OpenGL ES 1.0 and feeds input into it. Touch methods are called from the
 * view: they divide screen coordinates by the current scale and queue a GLControl task, so the
 * desktop receives input only on the GL thread inside onDrawFrame. Each drawn frame ticks the
 * desktop, runs queued and threaded tasks, updates and draws, then deletes trash. onSurfaceChanged
 * sets a projection with its origin at the top left and computes the desktop-to-screen scale.
 * FinishRender and TakeScreenshot are requests from other threads, and the next drawn frame
 * carries them out.
 */
package com.torratia.windows;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.gui.TouchEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer {

    private int m_ScreenWidth;
    private int m_ScreenHeight;
    /**
     * Screen size divided by desktop size, set in onSurfaceChanged; the value stays 1.0 until the
     * surface first changes.
     */
    private float m_ScaleX = 1.0f;
    private float m_ScaleY = 1.0f;
    private static final int FPS_CHECK_TIME = 500;
    private static final int MIN_CLICK_INTERVAL = 150;
    private long last_time = 0;
    private int frames_count = 0;
    
    private WDesktop m_Desktop;
    
    private long m_LastClickTime = 0;
    
    private boolean take_screenshot = false;
    private String m_ScreenshotPath;
    private Bitmap m_LastScreenshot = null;
    
    // Set on one thread and read on another, so both are volatile.
    private volatile boolean m_Need2Finish = false;
    private volatile boolean m_Finished = false;
    
    public MyGLRenderer(boolean wallpaper_mode, WDesktop desktop) {
    	m_Desktop = desktop;    	
    }

    public int GetScreenWidth(){
    	return m_ScreenWidth;
    }
    
    public int GetScreenHeight(){
    	return m_ScreenHeight;
    }
    
    /**
     * Only records the request; the capture happens at the end of the next frame drawn while the
     * desktop is ready.
     */
    public void TakeScreenshot(String path){    	
    	m_ScreenshotPath = path;
    	take_screenshot = true;
    }
    
    private void MakeScreenshot(GL10 gl){
    	int w = m_ScreenWidth;
        int h = m_ScreenHeight;
        int size = w*h;
        // Four bytes are needed per RGBA pixel, so a 540x960 surface needs 2,073,600 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
        bb.order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
        
        int pixels[] = new int[size];
        bb.asIntBuffer().get(pixels);

        // Create the bitmap; the negative stride flips the image vertically
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, size-w, -w, 0, 0, w, h);      
        short[] pixels2 = new short[size];
        ShortBuffer buffer = ShortBuffer.wrap(pixels2);
        bitmap.copyPixelsToBuffer(buffer);
        // swap red and blue channels
        for (int i = 0; i < size; ++i)
        {
            short v = pixels2[i];
            // Moves the low five bits to the top and the top five bits to the bottom, keeping the
            // six middle bits; for example 0xF800 becomes 0x001F.
            pixels2[i] = (short) ((v & 0x1f) << 11 | (v & 0x7e0) | ((v & 0xf800) >> 11));
        }
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        m_LastScreenshot = bitmap;
        SaveScreenshot(m_ScreenshotPath);
        // The flag is cleared after saving, so one request gives one capture.
        take_screenshot = false;
    }
    
    public void SaveScreenshot(String file_path){
    	// Nothing is written before a capture exists. If writing fails, the error is only printed
    	// and the saved notification is skipped.
    	if(m_LastScreenshot != null){
    		File file = new File(file_path);
            try {
                file.createNewFile();
                FileOutputStream ostream = new FileOutputStream(file);
                try {
                    m_LastScreenshot.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
                } finally {
                    ostream.close();
                }
                Application.Instance().Notify(L._Screenshot_Saved.s()+file_path);
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}    	
    }
    
    /**
     * Sets the flag, then polls every 100 ms until the GL thread reports m_Finished or max_time ms
     * have passed. It returns in either case, so callers can't assume rendering has stopped.
     */
    public void FinishRender(int max_time){    	
    	m_Need2Finish = true;
    	long time = System.currentTimeMillis();
    	while(System.currentTimeMillis() - time < max_time && !m_Finished){
    		try {
				Thread.sleep(100);
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
    	}
    }
    
    public boolean IsFinished(){
    	return m_Finished;
    }
    
    public void OnDownEvent(float x, float y, final boolean secondary) {
    	// With a scale of 2.0, a touch at x=1000 reaches the desktop as 500.
    	final float model_x = x / m_ScaleX;
    	final float model_y = y / m_ScaleY;
    	
    	GLControl.GLTask task = new GLControl.GLTask(){
    		public void Run() {
    			// The desktop receives the event later, on the GL thread, when PerformTasks runs
    			// in onDrawFrame.
    			m_Desktop.TouchEvent(secondary ? TouchEvent.Event_Secondary_Down : TouchEvent.Event_Down, (int)model_x, (int)model_y);
    		}
    	};
    	GLControl.Instance().AddTask(task);    	
    }

    public void OnUpEvent(float x, float y, final boolean secondary) {
    	final float model_x = x / m_ScaleX;
    	final float model_y = y / m_ScaleY;
    	
    	GLControl.GLTask task = new GLControl.GLTask(){
    		public void Run() {
    			m_Desktop.TouchEvent(secondary ? TouchEvent.Event_Secondary_Up : TouchEvent.Event_Up, (int)model_x, (int)model_y);
    		}
    	};
    	GLControl.Instance().AddTask(task);
    }

    public void OnMoveEvent(float x, float y, final boolean secondary) {
    	final float model_x = x / m_ScaleX;
    	final float model_y = y / m_ScaleY;
    	
    	GLControl.GLTask task = new GLControl.GLTask(){
    		public void Run() {
    			m_Desktop.TouchEvent(secondary ? TouchEvent.Event_Secondary_Move : TouchEvent.Event_Move, (int)model_x, (int)model_y);
    		}
    	};
    	GLControl.Instance().AddTask(task);
    }

    public void onDrawFrame(GL10 gl) {            
        // Clears the screen and depth buffer.
        gl.glClearColor(0, 0, 0, 1);
        
    	// Once rendering is finished, or while the desktop is not ready or is destroyed, frames
    	// draw nothing and queued tasks keep waiting.
    	if(!m_Finished){
    		if(m_Desktop.Ready() && !m_Desktop.IsDestroyed()){
        		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        		// Replace the current matrix with the identity matrix
            	gl.glLoadIdentity();
            	gl.glTranslatef(0, 0, 0);
            	gl.glScalef(m_ScaleX, m_ScaleY, 1.0f);
        		
            	m_Desktop.Tick(System.currentTimeMillis());
            	// Tasks queued by touch, key and lifecycle code run here, after the tick and
            	// before Update and Draw, so their effects show in this same frame.
            	GLControl.Instance().PerformTasks();
            	GLControl.Instance().ProcessObservableValues();
            	GLControl.Instance().ProcessThreadedTasks();                        

            	GLControl.Instance().OnTick(System.currentTimeMillis());            	
            	m_Desktop.Update();
            	m_Desktop.Draw(gl);
            	GLControl.Instance().DeleteTrash(gl);
            	frames_count++;
            	if(System.currentTimeMillis() - last_time > FPS_CHECK_TIME){
            		last_time = System.currentTimeMillis();
            		frames_count = 0;
            	}
            	if(m_Need2Finish){            		
            		// m_Finished is set only at the end of a drawn frame, so FinishRender stops
            		// waiting once the frame in progress completes.
            		m_Finished = true;
            	}
            	if(take_screenshot){
            		// The capture comes after Draw, so it holds this frame.
            		MakeScreenshot(gl);
            	}
        	}
    	}
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Keeps the viewport and projection from getting a zero height.
        if (height == 0) {
            height = 1;
        }
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top and bottom are swapped so that y grows downward from the top-left corner, matching
        // touch coordinates.
        gl.glOrthof(0, width, height, 0, -1f, 1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();  
                
        m_ScreenWidth = width;
        m_ScreenHeight = height;
        // Works out to screen width divided by desktop width: 1080/540 gives 2.0.
        m_ScaleX = (1.0f / ((float)m_Desktop.GetWidth() / (float)m_ScreenWidth));
        m_ScaleY = (1.0f / ((float)m_Desktop.GetHeight() / (float)m_ScreenHeight));
        GLControl.Instance().SetGLContext(gl);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);

        gl.glClearColor(0, 0, 0, 0.5f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        
        GLControl.Instance().SetGLContext(gl);
        GraphicsCollection.Instance().InitGraphics(gl, m_Desktop);        
        // Graphics are set up with the new context before the desktop's Init runs.
        m_Desktop.Init();
    }
}
