/*
 * Hosts the GL desktop in a full-screen activity. onCreate checks the desktop directory and builds
 * a WDesktop sized from the display times the scale preference. It registers the desktop with
 * WindowsManager, wraps it in MyGLSurfaceView, then applies the orientation, screen-lock and
 * advertisement preferences. Window refreshes, the exit dialog and key events are queued to
 * GLControl as tasks, which the renderer runs on the GL thread during each drawn frame, while
 * calls that need the activity are posted back with runOnUiThread. onDestroy stops rendering
 * before it destroys the desktop.
 */
package com.torratia.windows;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.torratia.awm.R;
import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.graphics.WMessageBox;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners;
import com.torratia.windows.model.WindowsManager;

import java.io.File;

public class MainActivity extends Activity
{		
	private MyGLSurfaceView mGLView; 
	private WDesktop m_Desktop;

	public View GetView(){
		return mGLView;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		File desktop_dir = C.GetDesktopDir();
		// Without the desktop directory nothing else is set up, so mGLView and m_Desktop stay
		// null; this is why onDestroy checks both.
		if(desktop_dir == null){
			Application.Instance().Notify("SD Card not found. Please mount sd card and restart application");
			finish();
			return;
		}		
		GLControl.Instance().Clear();
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // The desktop is built at a scaled size: a 1080x1920 display with a scale factor of 0.5
	    // gives a 540x960 desktop, which the renderer stretches back over the whole surface.
	    int width = (int)(dm.widthPixels * Application.Instance().GetGuiPrefs().display_scale_factor.value);
	    int height = (int)(dm.heightPixels * Application.Instance().GetGuiPrefs().display_scale_factor.value);
	    
	    m_Desktop = new WDesktop(width, height);
	    WindowsManager.Instance().SetDesktop(m_Desktop);
		mGLView = new MyGLSurfaceView(this, m_Desktop);		
		mGLView.setFocusable(true); 
		mGLView.setFocusableInTouchMode(true);		
        
		setContentView(R.layout.main);
		LinearLayout content = (LinearLayout) findViewById(R.id.content);		
		content.addView(mGLView);
        // 1 = portrait, 2 = landscape
        int orientation = Application.Instance().GetGuiPrefs().orientation.value;
        // Any other value leaves the orientation to the system.
        if(orientation == 1)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
        	if(orientation == 2)
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // 0 = screen lock off, 1 = keep screen on
        int screen_lock = Application.Instance().GetGuiPrefs().screen_lock.value;
        // Any other value leaves the keep-screen-on flag as it is.
        if(screen_lock == 0)
        	this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
        	if(screen_lock == 1)
        		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        Application.Instance().SetActivity(this);
        // Ads load only in the free version, and only when NoAdvertisementToday returns false.
        if(C.IsFreeVersion()){
        	if(!Application.Instance().GetPreferences().NoAdvertisementToday()){
        		AdView adView = (AdView)this.findViewById(R.id.adView);
        		AdRequest adRequest = new AdRequest();
        		adRequest.addTestDevice(AdRequest.TEST_EMULATOR); 
        		adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
       	 		adView.loadAd(adRequest);
       	 	}
        }
	}
	
	
	@Override 
    public void onResume(){
        super.onResume();
        // The refresh is queued rather than called here, so it runs on the GL thread during the
        // next drawn frame.
        GLControl.Instance().AddTask(new GLControl.GLTask(){
    		public void Run() {
    			WindowsManager.Instance().RefreshWindows();
    		}
        });
    }

    @Override 
    public void onDestroy(){
        super.onDestroy();
        if(mGLView != null){
        	// Rendering is stopped first, with a wait of at most 2000 ms, and only then is the
        	// desktop it draws destroyed.
        	mGLView.FinishRender(2000);
        }
        if(m_Desktop != null){
        	m_Desktop.Destroy();
        }
        Application.Instance().SetActivity(null);   
        // Pending trash is deleted with the GL context that the renderer stored in GLControl.
        GLControl.Instance().DeleteTrash(GLControl.Instance().GetGLContext());
    }   
   
    @Override
    public void onPause(){    	    	
        super.onPause();
        // onPause can be the last callback before the process is killed, so the desktop is saved
        // every time the activity leaves the foreground.
        WindowsManager.Instance().GetDesktop().SaveDesktop();
    }
	
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	boolean process_parent = true;
    	// For the back key process_parent stays true, so the event counts as handled and
    	// super.onKeyDown is not called.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		// With ask_on_exit set to 1, a Yes/No box is built on the GL thread. Yes posts
    		// onBackPressed back to the UI thread, because activity methods must run there, and No
    		// does nothing in this handler.
    		if(Application.Instance().GetGuiPrefs().ask_on_exit.value == 1){
    			GLControl.Instance().AddTask(new GLControl.GLTask(){
    				public void Run() {    					
    					WMessageBox msgbox = new WMessageBox(WindowsManager.Instance().GetDesktop(), L._Question.s(), L._Want_To_Exit.s(), L._Yes.s(), new Listeners.OnClickListener(){
    						public void OnClick(GraphicView view) {
                                    MainActivity.this.runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            MainActivity.this.onBackPressed();
                                        }
                                    });
    						}
    					}, L._No.s(), new Listeners.OnClickListener(){
    						public void OnClick(GraphicView view) {
    							
    						}
    					});    					
    					msgbox.MoveToCenter();
    				}
    			});
    		}
    		else{
                onBackPressed();
            }
    	}
    	else{
    		// Other keys are queued to the GL thread, and the listener is fetched again there, so
    		// it may have changed or become null by the time the task runs; then the key is dropped.
    		if(Application.Instance().GetKeyListener() != null){
    			GLControl.Instance().AddTask(new GLControl.GLTask(){
    				public void Run() {
    					KeyboardListener listener = Application.Instance().GetKeyListener();
    					if(listener != null){
    						listener.onKeyDown(keyCode, event);
    					}
    				}
    			});
    		}
    		process_parent = super.onKeyDown(keyCode, event);
    	}
    	return process_parent;
    }
}
