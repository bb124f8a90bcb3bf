package com.torratia.windows;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.graphics.WWindowItem;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.WTextButton;
import com.torratia.windows.gui.WTextLabel;
import com.torratia.windows.model.WindowsManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import glstub.GLDriver;

/**
 * Runs the app as a user does: MainActivity built as the system builds it, frames drawn through
 * the GL stand-in, touches sent to the MyGLSurfaceView at the place of the view they aim at.
 */
public class AppDriver
{
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final GLDriver gl;
	private final View m_View;
	private long m_DownTime;

	public static void MountStorage()
	{
		// Start calls this before building the activity, so storage reads as mounted from the
		// app's first frame.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static File SdCard()
	{
		return Environment.getExternalStorageDirectory();
	}

	public static File DesktopDir()
	{
		return new File(SdCard(), "My Desktop");
	}

	public static AppDriver Start()
	{
		MountStorage();
		return new AppDriver(Robolectric.buildActivity(MainActivity.class));
	}

	public AppDriver(ActivityController<MainActivity> controller)
	{
		// setup() takes the activity through create, start and resume and makes it visible.
		this.controller = controller.setup();
		activity = controller.get();
		m_View = activity.GetView();
		gl = new GLDriver((GLSurfaceView) m_View);
		// A few frames, each followed by idling the main looper, so work posted at start-up has
		// run before a test looks.
		Frames(4);
	}

	public WDesktop Desktop()
	{
		return WindowsManager.Instance().GetDesktop();
	}

	public void Frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			// The main looper is idled after every frame, so work posted between the GL and main
			// threads is done in turn.
			gl.DrawFrames(1);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Real time passes, as the app measures it, with frames drawn meanwhile. */
	public void Wait(int ms)
	{
		// Wall-clock time with real sleeps, so delays the app measures in real time pass.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
		{
			Sleep(20);
			Frames(1);
		}
		Frames(4);
	}

	/** Frames until the condition holds or the time is up; true when it held. */
	public boolean WaitFor(java.util.function.BooleanSupplier condition, int max_ms)
	{
		long end = System.currentTimeMillis() + max_ms;
		while (!condition.getAsBoolean())
		{
			// Time is checked only after the condition failed; false comes after at least max_ms.
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			Sleep(20);
			Frames(1);
		}
		Frames(4);
		return true;
	}

	public static void Sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	// ---- touches, in desktop (model) coordinates

	private float ScaleX()
	{
		// Model units to screen pixels: a 480-pixel-wide screen over a 320-wide desktop gives 1.5.
		return (float) m_View.getResources().getDisplayMetrics().widthPixels / Desktop().GetWidth();
	}

	private float ScaleY()
	{
		return (float) m_View.getResources().getDisplayMetrics().heightPixels / Desktop().GetHeight();
	}

	private void Send(int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
		{
			// Move and up events share the down time of the press that began the gesture.
			m_DownTime = now;
		}
		MotionEvent e = MotionEvent.obtain(m_DownTime, now, action, x * ScaleX() + 0.5f, y * ScaleY() + 0.5f, 0);
		m_View.dispatchTouchEvent(e);
		e.recycle();
		// Frames after each event so the touch is handled before the next one.
		Frames(3);
	}

	public void Down(int x, int y)
	{
		Send(MotionEvent.ACTION_DOWN, x, y);
	}

	public void Move(int x, int y)
	{
		Send(MotionEvent.ACTION_MOVE, x, y);
	}

	public void Up(int x, int y)
	{
		Send(MotionEvent.ACTION_UP, x, y);
	}

	/** A second finger goes down at (x2, y2) while the first one rests at (x1, y1). */
	public void SecondFinger(int x1, int y1, int x2, int y2)
	{
		Down(x1, y1);
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = (i == 0 ? x1 : x2) * ScaleX() + 0.5f;
			coords[i].y = (i == 0 ? y1 : y2) * ScaleY() + 0.5f;
		}
		long now = SystemClock.uptimeMillis();
		// Pointer index 1 in the action bits: the second finger goes down, then up.
		int shifted = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for (int action : new int[] {MotionEvent.ACTION_POINTER_DOWN | shifted, MotionEvent.ACTION_POINTER_UP | shifted})
		{
			// Both pointers in every event, with the first finger's down time, as one gesture.
			MotionEvent e = MotionEvent.obtain(m_DownTime, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			m_View.dispatchTouchEvent(e);
			e.recycle();
			Frames(3);
		}
		Up(x1, y1);
	}

	public static int CenterX(GraphicView v)
	{
		return v.GetAbsX() + v.GetWidth() / 2;
	}

	public static int CenterY(GraphicView v)
	{
		return v.GetAbsY() + v.GetHeight() / 2;
	}

	public void Tap(int x, int y)
	{
		Down(x, y);
		Up(x, y);
		// Real time passes after the tap, with frames drawn.
		Wait(300);
	}

	/** Taps the middle of the part of the view that lies on the screen. */
	public void Tap(GraphicView v)
	{
		// Clipped at the desktop's bottom: a view at y 400, 200 high, on a 480-high desktop is
		// tapped at y 440.
		int bottom = Math.min(v.GetAbsY() + v.GetHeight(), Desktop().GetHeight());
		Tap(CenterX(v), (v.GetAbsY() + bottom) / 2);
	}

	public void DoubleTap(GraphicView v)
	{
		int x = CenterX(v);
		int y = CenterY(v);
		// The two presses follow each other with only frames between them.
		Down(x, y);
		Up(x, y);
		Down(x, y);
		Up(x, y);
		Wait(300);
	}

	public void LongPress(GraphicView v)
	{
		int x = CenterX(v);
		int y = CenterY(v);
		Down(x, y);
		// Held for 1100 ms of real time, with frames drawn meanwhile.
		Wait(1100);
		Up(x, y);
	}

	/** Presses at (x, y), moves in small steps to (to_x, to_y), as a finger does, and lets go there. */
	public void Drag(int x, int y, int to_x, int to_y)
	{
		Down(x, y);
		// Steps of at most 8 model units: from 0 to 100 is 12 steps; the last one lands exactly on
		// the target.
		int steps = Math.max(1, Math.max(Math.abs(to_x - x), Math.abs(to_y - y)) / 8);
		for (int i = 1; i <= steps; i++)
		{
			Move(x + (to_x - x) * i / steps, y + (to_y - y) * i / steps);
		}
		Up(to_x, to_y);
		Frames(4);
	}

	/** The text prompt (EditDialog) that the app just opened, started from its intent as the system does. */
	public org.robolectric.android.controller.ActivityController<EditDialog> Prompt()
	{
		android.content.Intent intent = Apps.NextStarted();
		// Only the next started intent is looked at; anything else there fails the test.
		if (intent == null || !EditDialog.class.getName().equals(intent.getComponent().getClassName()))
		{
			throw new AssertionError("No text prompt was opened, but " + intent);
		}
		return Robolectric.buildActivity(EditDialog.class, intent).setup();
	}

	/** Types the text into the prompt and taps its button; the prompt is left as a user leaves it. */
	public void Answer(String text)
	{
		org.robolectric.android.controller.ActivityController<EditDialog> prompt = Prompt();
		((android.widget.EditText) prompt.get().findViewById(com.torratia.awm.R.id.edit_field)).setText(text);
		prompt.get().findViewById(com.torratia.awm.R.id.button_ready).performClick();
		// The prompt goes through pause, stop and destroy, as when a user leaves it.
		prompt.pause().stop().destroy();
		Frames(4);
	}

	// ---- what the desktop shows

	public static String Text(GraphicView v)
	{
		if (v instanceof WTextLabel)
		{
			return ((WTextLabel) v).GetText();
		}
		if (v instanceof WTextButton)
		{
			// Read by reflection from its field.
			return (String) Get(v, "m_Text");
		}
		return null;
	}

	/** Every visible view under root (root included) of the given class. */
	public static <T> List<T> FindAll(GraphicView root, Class<T> cls)
	{
		List<T> res = new ArrayList<T>();
		// An invisible view hides its whole subtree, matching or not.
		if (root.IsVisible())
		{
			if (cls.isInstance(root))
			{
				res.add(cls.cast(root));
			}
			for (int i = 0; i < root.GetChildrenCount(); i++)
			{
				res.addAll(FindAll(root.GetChild(i), cls));
			}
		}
		return res;
	}

	/** The visible item, button or label under root that shows this text (trimmed), or null. */
	public static GraphicView Find(GraphicView root, String text)
	{
		// Items are looked for by their item name before labels and buttons by their text.
		for (WWindowItem item : Items(root))
		{
			if (item.GetItem().GetName().trim().equals(text.trim()))
			{
				return item;
			}
		}
		for (GraphicView v : FindAll(root, GraphicView.class))
		{
			String t = Text(v);
			if (t != null && t.trim().equals(text.trim()))
			{
				return v;
			}
		}
		return null;
	}

	/** What shows this text, looked for in the newest menu first. */
	public GraphicView Find(String text)
	{
		List<WMenu> menus = Menus();
		// Menus are found in tree order; the last found is searched first.
		for (int i = menus.size() - 1; i >= 0; i--)
		{
			GraphicView v = Find(menus.get(i), text);
			if (v != null)
			{
				return v;
			}
		}
		return Find(Desktop(), text);
	}

	public GraphicView Need(String text)
	{
		GraphicView v = Find(text);
		if (v == null)
		{
			throw new AssertionError("Nothing shows \"" + text + "\"; the desktop shows " + Texts(Desktop()));
		}
		return v;
	}

	/** Taps the view that shows this text. */
	public void Tap(String text)
	{
		Tap(Need(text));
	}

	public static List<String> Texts(GraphicView root)
	{
		List<String> res = new ArrayList<String>();
		for (GraphicView v : FindAll(root, GraphicView.class))
		{
			String t = Text(v);
			if (t != null && !t.trim().isEmpty())
			{
				res.add(t.trim());
			}
		}
		return res;
	}

	/** The desktop icon of this file name. */
	public WWindowItem Icon(String name)
	{
		for (WWindowItem item : Items(Desktop()))
		{
			// Only items tagged desktop_item, so an item of the same name in a window doesn't
			// match.
			if ("desktop_item".equals(item.GetTag()) && item.GetItem().GetName().equals(name))
			{
				return item;
			}
		}
		return null;
	}

	public List<WMenu> Menus()
	{
		return FindAll(Desktop(), WMenu.class);
	}

	public List<WWindow> Windows()
	{
		// A copy, so a test can go through it while windows open and close.
		return new ArrayList<WWindow>(WindowsManager.Instance().GetAllWindows());
	}

	public WWindow Window(String title)
	{
		for (WWindow w : Windows())
		{
			if (w.GetTitle().equals(title))
			{
				return w;
			}
		}
		return null;
	}

	public static List<WWindowItem> Items(GraphicView root)
	{
		return FindAll(root, WWindowItem.class);
	}

	/** The texts of the items under root, in their order. */
	public static List<String> ItemNames(GraphicView root)
	{
		List<String> res = new ArrayList<String>();
		for (WWindowItem item : Items(root))
		{
			res.add(item.GetItem().GetName());
		}
		return res;
	}

	public static Object Get(Object obj, String field)
	{
		try
		{
			// Private fields are declared on their own class, so the search walks up from the
			// runtime class; the first match wins.
			for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass())
			{
				try
				{
					Field f = c.getDeclaredField(field);
					f.setAccessible(true);
					return f.get(obj);
				}
				catch (NoSuchFieldException e)
				{
				}
			}
			throw new NoSuchFieldException(field);
		}
		catch (ReflectiveOperationException e)
		{
			// Rethrown unchecked so tests need not declare reflection exceptions.
			throw new RuntimeException(e);
		}
	}
}
