/*
 * Hosts MyGLRenderer and turns multi-touch MotionEvents into its down, up and move calls. One
 * active pointer id is tracked across events. The first finger down is primary, and a later finger
 * is reported as secondary and becomes the active pointer; moves follow only the active pointer.
 * onTouchEvent returns true for every event, so the view consumes all touches.
 */
package com.torratia.windows;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.torratia.windows.graphics.WDesktop;

class MyGLSurfaceView extends GLSurfaceView {
	private MyGLRenderer m_Renderer;
	private int mActivePointerId = INVALID_POINTER_ID;
	
	float mPreviousX = 0;
	float mPreviousY = 0;
	private static final int INVALID_POINTER_ID = -1;

    public MyGLSurfaceView(Context context, WDesktop d) {
        super(context);
        // 1 = 8-bit transparent EGL config, falls back to 0 = standard RGBA
        if(Application.Instance().GetGuiPrefs().borders_cut_mode.value == 1){
        	try{
        		// Requests 8 bits per colour channel and alpha, a 16-bit depth buffer and an 8-bit
        		// stencil buffer; if this throws, the preference is set back to 0 and the default
        		// config is kept.
        		setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        	}
        	catch (Exception ex) {
				Application.Instance().GetGuiPrefs().borders_cut_mode.value = 0;
			}
        }
        m_Renderer = new MyGLRenderer(false, d);
        setRenderer(m_Renderer);
        
        
    }
    
    public void FinishRender(int max_time){
    	m_Renderer.FinishRender(max_time);
    }
    
    public boolean IsFinished(){
    	return m_Renderer.IsFinished();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final int act_code = e.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex;
        int pointerId;
        
        if(act_code == MotionEvent.ACTION_DOWN){
        	float x = e.getX();
        	float y = e.getY();
        	mActivePointerId = e.getPointerId(0);
        	m_Renderer.OnDownEvent(x, y, false);            
        }
        else
        	if(act_code == MotionEvent.ACTION_POINTER_DOWN){
        		int actionIndex = e.getActionIndex();            
        		// A new finger takes over as the active pointer, so later moves follow it.
        		mActivePointerId = e.getPointerId(actionIndex);                    
        		int activeIndex = e.findPointerIndex(mActivePointerId);
        		float x = e.getX(activeIndex);
        		float y = e.getY(activeIndex);        		
        		m_Renderer.OnDownEvent(x, y, true);
        	}
        	else
        		if(act_code == MotionEvent.ACTION_UP){
        			mActivePointerId = INVALID_POINTER_ID;
        			float x = e.getX();
        			float y = e.getY();
        			m_Renderer.OnUpEvent(x, y, false);
        		}
        		else
        			if(act_code == MotionEvent.ACTION_POINTER_UP){
        				pointerIndex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;    
        				pointerId = e.getPointerId(pointerIndex);
                        if (pointerId == mActivePointerId) {
                            // Only two pointers are handled: when the active one lifts, the other
                            // of indices 0 and 1 becomes active.
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            mActivePointerId = e.getPointerId(newPointerIndex);                           
                        }
                        float x = e.getX(pointerIndex);
                        float y = e.getY(pointerIndex);
                        m_Renderer.OnUpEvent(x, y, true);
        			}
        			else
        				if (act_code == MotionEvent.ACTION_MOVE) {
        					
        					pointerIndex = e.findPointerIndex(mActivePointerId);
        					float x = e.getX(pointerIndex);
        					float y = e.getY(pointerIndex);  
        					// Secondary is passed when the active pointer sits at index 1, for
        					// example a second finger while the first is still down.
        					m_Renderer.OnMoveEvent(x, y, pointerIndex == 1);            
        				}
        return true;
    };
}
