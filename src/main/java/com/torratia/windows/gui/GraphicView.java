/*
 * Base class for a tree of OpenGL-drawn views: each view keeps a parent, a child list ordered by
 * z-order, a position relative to its parent with a cached absolute position, and selection, focus
 * and drag state. Draw renders the view through OnDraw and then its children in list order, so
 * later (higher z) children paint on top. TouchEvent walks the children in reverse so the topmost
 * child under the point gets the event first, in that child's own coordinates. Invalidate marks
 * the view and every ancestor dirty, and Update then lays the tree out again. Destroy hands the
 * subtree to GLControl's trash and unlinks the view from its parent.
 */
package com.torratia.windows.gui;

import android.util.Log;

import com.torratia.windows.C;
import com.torratia.windows.Color;
import com.torratia.windows.GLControl;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.DataItem;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public abstract class GraphicView
{
	
	protected Listeners.OnDownListener 		m_OnDownListener;
	protected Listeners.OnMoveListener 		m_OnMoveListener;
	protected Listeners.OnUpListener 			m_OnUpListener;
	protected Listeners.OnVisibilityChangedListener m_OnVisibilityChangedListener;
	protected Listeners.OnFocusChangeListener	m_FocusListener;
	
	public enum SizeMode 
	{
		Fixed,
		Wrap,
		Fill
	};
	
	/**
	 * List order is both drawing order and hit-test order in reverse; RearrangeChildrenByZOrder
	 * keeps it ascending by z, but AddChild simply appends.
	 */
	protected List<GraphicView> m_Children = new ArrayList<GraphicView>();

	/**
	 * Offset from the parent's origin; touch coordinates passed to this view are in the same space
	 * as its children's m_X/m_Y.
	 */
	private int m_X, m_Y;
	/**
	 * Cached sum of this view's and every ancestor's relative position, kept current by
	 * UpdatePosition and UpdatePositionAbs and used only for GL translation.
	 */
	private int m_AbsX, m_AbsY;
	private int m_Width;
	private int m_Height;
	private boolean m_Visible = true;
	private GraphicView m_Parent;
	private String m_Tag = new String();
	private boolean m_Destroyed = false;
	private GraphicView m_FocusedChild = null;
	private DataItem m_DataItem;
	/**
	 * When true, Draw skips any child that does not fit entirely inside this view's bounds.
	 */
	protected boolean m_ChildInRectMode = true;
	private SizeMode m_SizeMode = SizeMode.Fixed;
	/**
	 * Starts true so the first Update runs layout.
	 */
	private boolean m_Invalid = true;
	private int m_ZOrder = 0;
	private boolean m_DrawFrame;
	private List<GraphicView> m_SelectedChildren = new ArrayList<GraphicView>();
	private boolean m_MultipleSelectionEnabled = false;
	private boolean m_MultipleSelection = false;
	/**
	 * Rubber-band corners in this view's coordinates, set on Down and updated on Move; they are
	 * not ordered, so readers normalise them first.
	 */
	private int m_StartPtX = -1, m_StartPtY = -1, m_EndPtX = 0, m_EndPtY = 0;
	private Rectangle m_MultipleSelectionRect;
	/**
	 * Written by the parent's Draw, not by this view, so it holds the state as of the parent's
	 * last draw.
	 */
	private boolean m_LastVisibleState = false;
	private boolean m_DragDropMode = false;
	private boolean m_CtrlMode = false;
	private Color m_FrameColor = new Color(0,0,0);
	/**
	 * Where the last Down landed; ProcessDragDrop measures drag distance from here.
	 */
	private int m_DownPtX, m_DownPtY;
	protected LinesRectangle m_FrameRect = new LinesRectangle(false);
	/**
	 * Updated on every TouchEvent, even while the view is hidden.
	 */
	private int m_LastPtX;
	private int m_LastPtY;

	protected int GetLastPtX()
	{	
		return m_LastPtX;		
	}
	
	protected int GetLastPtY()
	{
		return m_LastPtY;
	}

	public void OnFocusChanged(boolean focus)
	{
		if(m_FocusListener != null)
		{
			m_FocusListener.OnFocusChange(focus);
		}
	}
	
	/**
	 * The frame is sized to the current dimensions here; afterwards Resize keeps it in step only
	 * while the frame is on.
	 */
	public void SetFrame(int width, Color clr)
	{
		m_FrameColor = clr;
		m_DrawFrame = true;
		m_FrameRect.SetLineWidth(width);
		m_FrameRect.UpdateSizes(this.GetWidth(), this.GetHeight());
	}
	
	public void RemoveFrame()
	{
		m_DrawFrame = false;
	}

	
	public void RemoveSelectionRect()
	{
		m_MultipleSelection = false;		
	}
	
	public void SetCtrlMode(boolean enabled)
	{
		m_CtrlMode = enabled;
	}
	
	public boolean IsCtrlEnabled()
	{
		return m_CtrlMode;
	}
	
	/**
	 * A view with no parent keeps false, since only a parent's Draw writes this state.
	 */
	public boolean TrulyVisible()
	{
		return m_LastVisibleState;
	}
	
	public void SetDragDropMode(boolean enabled)
	{
		m_DragDropMode = enabled;
	}
	
	public void SetOnVisibilityChangedListener(Listeners.OnVisibilityChangedListener listener)
	{
		m_OnVisibilityChangedListener = listener;
	}
	
	public void SetOnFocusChangeListener(Listeners.OnFocusChangeListener listener)
	{
		m_FocusListener = listener;
	}
	
	public void OnSelectionChanged(boolean selected)
	{
		
	}
	
	public void SetDataItem(DataItem item)
	{
		m_DataItem = item;
	}
	
	public DataItem GetDataItem()
	{
		return m_DataItem;
	}

	
	public void SetChildInRectMode(boolean mode)
	{
		m_ChildInRectMode = mode;
	}
	
	/**
	 * Each enable builds a new selection rectangle; disabling keeps the old one but stops it being
	 * drawn.
	 */
	public void SetMultipleSelectionMode(boolean mode)
	{
		m_MultipleSelectionEnabled = mode;
		if(mode)
		{
			m_MultipleSelectionRect = new Rectangle(GraphicsCollection.Instance().GetTexture("TEXTURE_SELECTION_RECTANGLE"));
		}
	}
	
	public boolean MultipleSelectionEnabled()
	{
		return m_MultipleSelectionEnabled;
	}
	
	/**
	 * AddChild appends this view to the parent and invalidates it; m_X/m_Y are still 0 here, so
	 * the absolute position becomes the sum of the ancestors' offsets.
	 */
	public GraphicView( GraphicView parent)
	{
		
		m_Parent = parent;
		if(m_Parent!=null)
		{
			m_Parent.AddChild(this);
			UpdatePositionAbs();
		}
	}
	
	public void SetZOrder(int z_order)
	{
		m_ZOrder = z_order;
		if(m_Parent != null)
		{
			m_Parent.RearrangeChildrenByZOrder(this);
		}
	}
	
	public int GetZOrder()
	{
		return m_ZOrder;
	}
	
	/**
	 * Removes the child and reinserts it before the first child with a strictly greater z, so
	 * among equal z it lands last: with z values [0,1,1,3] and a child of z 1, it goes just before
	 * the 3.
	 */
	public void RearrangeChildrenByZOrder(GraphicView child)
	{
		if(!child.IsDestroyed())
		{
			int z = child.GetZOrder();
			m_Children.remove(child);
			
			boolean inserted = false;
			for(int i=0;i<m_Children.size();i++)
			{
				int child_z = m_Children.get(i).GetZOrder();
				if(child_z > z)
				{
					inserted = true;
					m_Children.add(i,child);
					break;
				}
			}
			
			if(!inserted)
			{
				m_Children.add(child);
			}
		}
	}
	

	/**
	 * Propagating up matters because Update recurses only into a view whose flag is set, so a
	 * dirty leaf under a clean parent would never be reached from the root.
	 */
	public void Invalidate()
	{
		m_Invalid = true;
		if(m_Parent != null)
		{
			m_Parent.Invalidate();
		}
	}
	
	public void SetOnUpListener(Listeners.OnUpListener listener)
	{
		m_OnUpListener = listener;
	}
	
	public void SetOnDownListener(Listeners.OnDownListener listener)
	{
		m_OnDownListener = listener;
	}
	
	public void SetOnMoveListener(Listeners.OnMoveListener listener)
	{
		m_OnMoveListener = listener;
	}
	
	public void SetSizeMode(SizeMode mode)
	{
		m_SizeMode = mode;
		Invalidate();
	}
	
	protected SizeMode GetSizeMode()
	{
		return m_SizeMode;
	}
	
	/**
	 * Only Fill does anything here; Fixed and Wrap leave the size alone.
	 */
	protected void AutoResize()
	{
		if(GetSizeMode() == SizeMode.Fill)
		{
			if(GetParent() != null)
			{
				Resize(GetParent().GetWidth(), GetParent().GetHeight());
			}
		}
	}
	
	/**
	 * Layout hook called by Update and Resize after child sizes are settled; the base version does
	 * nothing.
	 */
	protected void AlignChildren()
	{
		
	}
	
	public int GetChildrenCount()
	{
		return m_Children.size();
	}
	
	public void SetTag(String tag)
	{
		m_Tag = tag;
	}
	
	public String GetTag()
	{
		return m_Tag;
	}
	
	/**
	 * Returns the live list, so callers' changes affect the selection directly.
	 */
	public List<GraphicView> GetSelectedChildren()
	{
		return m_SelectedChildren;
	}
	
	/**
	 * Keeps selection order and skips children that have no DataItem.
	 */
	public List<DataItem> GetSelectedItems()
	{
		List<DataItem> res = new ArrayList<DataItem>();
		for(int i=0;i<m_SelectedChildren.size();i++)
		{
			DataItem item = m_SelectedChildren.get(i).GetDataItem();
			if(item!=null)
			{
				res.add(item);
			}
		}
		return res;
	}
	
	/**
	 * Outside ctrl mode ClearSelection first deselects every child, so the result is exactly this
	 * child selected; in ctrl mode nothing is cleared and the child is toggled instead.
	 */
	public void SelectChild(GraphicView child)
	{
		ClearSelection();
		if(m_CtrlMode && m_SelectedChildren.contains(child))
		{
			child.OnSelectionChanged(false);	
			m_SelectedChildren.remove(child);
		}
		else
		{
			child.OnSelectionChanged(true);

			if(!m_SelectedChildren.contains(child))
			{
				m_SelectedChildren.add(child);
			}
		}
	}
	
	/**
	 * Entries that are not current children are ignored; a repeated entry is stored once but
	 * notified each time.
	 */
	public void SelectChildren(List<GraphicView> selected)
	{
		ClearSelection();
		for(int i=0;i<selected.size();i++)
		{
			GraphicView sel = selected.get(i);
			if(m_Children.contains(sel))
			{
				if(!m_SelectedChildren.contains(sel))
				{
					m_SelectedChildren.add(sel);
				}
				sel.OnSelectionChanged(true);
			}

		}
	}
	
	/**
	 * In ctrl mode this returns at once, which is how ctrl selections accumulate across clicks and
	 * rubber bands.
	 */
	public void ClearSelection()
	{
		if(m_CtrlMode)
		{
			return;
		}
		m_SelectedChildren.clear();
		for(int i=0;i<m_Children.size();i++)
		{
			m_Children.get(i).OnSelectionChanged(false);
		}
	}
	
	/**
	 * Returns the first match in list order, i.e. the lowest z; children with a null tag are
	 * skipped.
	 */
	public GraphicView GetChildWithTag(String tag)
	{
		for(int i=0;i<m_Children.size();i++)
		{
			GraphicView child = m_Children.get(i);
			String c_tag = child.GetTag();
			if(c_tag != null)
			{
				if(c_tag.equals(tag))
				{
					return child;						
				}
			}
		}
		return null;
	}
	

	/**
	 * Children are released and the list cleared before unlinking; the parent is not invalidated
	 * here, whereas DestroyChild does that.
	 */
	public void Destroy()
	{
		FreeResources();
		if(m_Parent != null)
		{
			for(int i=0;i<m_Parent.m_Children.size();i++)
			{
				if(m_Parent.m_Children.get(i) == this)
				{
					m_Parent.m_Children.remove(i);
					break;
				}
			}
		}
		m_Destroyed = true;
	}
	
	
	/**
	 * Depth first: this view and every descendant go to the trash list, but only the view on which
	 * Destroy ran gets its destroyed flag set.
	 */
	private void FreeResources()
	{
		GLControl.Instance().AddTrash(this);
		for(int i=0;i<m_Children.size();i++)
		{
			m_Children.get(i).FreeResources();
		}
		m_Children.clear();
	}
	
	public boolean IsDestroyed()
	{
		return m_Destroyed;
	}
	
	/**
	 * Defers Destroy by queueing it as a GLControl task instead of running it on the calling
	 * thread.
	 */
	public void DestroyInGlThread()
	{
		GLControl.GLTask task = new GLControl.GLTask()
		{
			@Override
			public void Run() 
			{
				GraphicView.this.Destroy();					
			}
		};
		GLControl.Instance().AddTask(task);
	}
	
	public void DestroyAllChildren()
	{
		// destroying a child removes it from m_Children, so walk from the end
		for(int i=m_Children.size()-1;i>=0;i--)
		{
			DestroyChild(i);
		}
	}
	
	public abstract void OnDestroy(GL10 gl);
	
	/**
	 * The index must be valid for m_Children; the view removes itself from the list during
	 * Destroy.
	 */
	public void DestroyChild(int index)
	{
		GraphicView view = m_Children.get(index);
		view.Destroy();
		Invalidate();
	}
	
	/**
	 * Children update before this view's AutoResize and AlignChildren, so alignment sees their
	 * settled sizes; a child with a clear flag skips its own subtree.
	 */
	public void Update()
	{
		if(m_Invalid)
		{
			for(int i=0;i<m_Children.size();i++)
			{
				GraphicView child = m_Children.get(i);
				child.Update();
			}
			AutoResize();
			AlignChildren();			
			m_Invalid = false;
		}
	}
	
	/**
	 * Hooks bracketing the child pass of Draw, letting a subclass limit where its children paint.
	 */
	public void DrawStencilMask(GL10 gl)
	{
	}
	
	public void DisableStencil(GL10 gl)
	{
	}
	public void Draw( GL10 gl)
	{
		if(GetTag().equals("apps"))
			Log.d("","");
		// A hidden view skips its children entirely, including their visibility-change tracking.
		if(m_Visible)
		{
			OnDraw(gl);
			
			DrawStencilMask(gl);
			
			for(int i=0;i<m_Children.size();i++)
			{
				GraphicView child = m_Children.get(i);
				// Visibility seen from the parent combines the child's flag with full containment,
				// and the listener fires only when that combined value changes.
				boolean child_in_rect = ChildInRect(child);
				boolean current_state = child.m_Visible && child_in_rect;
				if(current_state != child.m_LastVisibleState)
				{
					if(child.m_OnVisibilityChangedListener!=null)
					{
						child.m_OnVisibilityChangedListener.OnVisibilityChanged(current_state);
					}
					child.m_LastVisibleState = current_state;
				}
				// With m_ChildInRectMode off, a child that only partly fits is still drawn.
				if(!m_ChildInRectMode || child_in_rect)
				{	
					child.Draw(gl);
				}
			}
			
			DisableStencil(gl);
			
			// Corners are normalised before use: start (50,40) and end (20,70) give origin (20,40)
			// and size 30x30, then shifted by this view's absolute position.
			if(m_MultipleSelectionEnabled && m_MultipleSelection)
			{	
				int rect_start_x = m_StartPtX<m_EndPtX ? m_StartPtX : m_EndPtX;
				int rect_end_x = m_StartPtX>m_EndPtX ? m_StartPtX : m_EndPtX;
				int rect_start_y = m_StartPtY<m_EndPtY ? m_StartPtY : m_EndPtY;
				int rect_end_y = m_StartPtY>m_EndPtY ? m_StartPtY : m_EndPtY;
				m_MultipleSelectionRect.UpdateSizes(rect_end_x-rect_start_x, rect_end_y - rect_start_y);
				gl.glPushMatrix();
				gl.glTranslatef(GetAbsX() + rect_start_x, GetAbsY() + rect_start_y, 0);
				gl.glColor4f(1,1,1,0.5f);
				m_MultipleSelectionRect.draw(gl);
				gl.glPopMatrix();
			}
			if(m_DrawFrame)
			{
				gl.glPushMatrix();
				gl.glTranslatef(GetAbsX(), GetAbsY(),0);
				// Colour components stored as 0-255 are mapped to GL's 0..1 range.
				gl.glColor4f(m_FrameColor.r/255.0f,m_FrameColor.g/255.0f,m_FrameColor.b/255.0f,m_FrameColor.a/255.0f);
				m_FrameRect.SetFillMode(false);
				m_FrameRect.draw(gl);
				gl.glPopMatrix();
			}
		}
	}
	
	/**
	 * A drag starts on Move once something is selected, no drag is running and the Manhattan
	 * distance from the Down point exceeds 10: Down (100,100) and last (106,105) give 6+5=11, so
	 * it starts. Up on a drag-enabled view completes the drag here; Up elsewhere resets it.
	 */
	private void ProcessDragDrop(TouchEvent event)
	{
		WDesktop d = WindowsManager.Instance().GetDesktop();
		if(m_DragDropMode)
		{
			if(event == TouchEvent.Event_Move && m_SelectedChildren.size()>0 && !d.DragInProcess())
			{	
				if(Math.abs(m_LastPtX - m_DownPtX) + Math.abs(m_LastPtY-m_DownPtY) > 10)
				{
					d.StartDragOperation(this,m_SelectedChildren);
				}
			}
			else if(event == TouchEvent.Event_Up && d.DragInProcess())
			{
				d.CompleteDragOperation(this);
			}	
		}
		else if(!m_DragDropMode)
		{
			if(event == TouchEvent.Event_Up)
			{
				d.ResetDragOperation();
			}
		}
	}
	
	/**
	 * x and y are in this view's coordinates; returning true means the event was consumed and
	 * stops siblings and this view's own handling.
	 */
	public boolean TouchEvent( TouchEvent event, int x, int y )
	{
		m_LastPtX = x;
		m_LastPtY = y;
		if(m_Visible)
		{
			if(event == TouchEvent.Event_Down)
			{
				m_DownPtX = x;
				m_DownPtY = y;					
			}
			
			// Every Move while the rubber band is active re-evaluates which children it covers.
			if(m_MultipleSelection)
			{				
				if(event == TouchEvent.Event_Move)
				{
					m_EndPtX = x;
					m_EndPtY = y;
					int rect_start_x = m_StartPtX<m_EndPtX ? m_StartPtX : m_EndPtX;
					int rect_end_x = m_StartPtX>m_EndPtX ? m_StartPtX : m_EndPtX;
					int rect_start_y = m_StartPtY<m_EndPtY ? m_StartPtY : m_EndPtY;
					int rect_end_y = m_StartPtY>m_EndPtY ? m_StartPtY : m_EndPtY;
					CheckChilrenSelection(rect_start_x, rect_start_y, rect_end_x, rect_end_y);
				}
				else if(event == TouchEvent.Event_Up)
				{
					m_MultipleSelection = false;
				}
			}
			
			// topmost children (highest z-order) get the event first
			for(int i=m_Children.size()-1;i>=0;i--)
			{
				GraphicView child = m_Children.get(i);
				// Focus moves to a hit child even if the child then declines the event; the loop
				// then tries lower children, which may take focus in turn.
				if(PtInChild(child, x, y))
				{
					int rel_x = x - child.m_X;
					int rel_y = y - child.m_Y;
					if(m_FocusedChild != null)
					{
						if(child != m_FocusedChild)
						{
							m_FocusedChild.OnFocusChanged(false);
							child.OnFocusChanged(true);
						}
					}
					else
					{
						child.OnFocusChanged(true);
					}
					m_FocusedChild = child;	
					if(child.TouchEvent(event,rel_x,rel_y))
					{
						// Because true travels back up, every ancestor in the chain also runs its
						// own drag handling.
						ProcessDragDrop(event);
						return true;
					}
				}
			}
			
			// No child consumed the event, so focus is dropped.
			if(m_FocusedChild != null)
			{
				m_FocusedChild.OnFocusChanged(false);
				m_FocusedChild = null;
			}
			
			// A Down on empty space clears the selection.
			if(event == TouchEvent.Event_Down)
			{
				ClearSelection();
			}
			
			ProcessDragDrop(event);
			// With multiple selection enabled, a Down on empty space starts a zero-size rubber
			// band at the touch point.
			if(event == TouchEvent.Event_Down)
			{
				if(m_MultipleSelectionEnabled)
				{
					m_MultipleSelection = true;
					m_EndPtX = m_StartPtX = x;
					m_EndPtY = m_StartPtY = y;
				}
				if(m_OnDownListener != null)
				{
					m_OnDownListener.OnDown(this, x, y, false);
				}
			}
			else if(event == TouchEvent.Event_Move)
			{
				if(m_OnMoveListener != null)
				{
					m_OnMoveListener.OnMove(x, y, false);
				}
			}
			else if(event == TouchEvent.Event_Up)
			{
				if(m_OnUpListener != null)
				{
					m_OnUpListener.OnUp(false);
				}
			}
			
			// Secondary events use the same listeners, with the secondary flag set.
			if(event == TouchEvent.Event_Secondary_Down)
			{
				if(m_OnDownListener != null)
				{
					m_OnDownListener.OnDown(this, x, y, true);
				}
			}
			else if(event == TouchEvent.Event_Secondary_Move)
			{
				if(m_OnMoveListener != null)
				{
					m_OnMoveListener.OnMove(x, y, true);
				}
			}
			else if(event == TouchEvent.Event_Secondary_Up)
			{
				if(m_OnUpListener != null)
				{
					m_OnUpListener.OnUp(true);
				}
			}
			
			// The subclass decides whether this view consumes the event.
			return OnTouchEvent(event, x, y);
		}
		return false;
	}
	
	/**
	 * A child stays out only when it lies wholly left, right, above or below the band; any overlap
	 * selects it. Band x 10..50 and a child at x 40 width 30: neither side test holds, so it is
	 * selected. In ctrl mode, children that leave the band stay selected.
	 */
	private void CheckChilrenSelection(int start_x, int start_y, int end_x, int end_y)
	{
		for(int i=0;i<m_Children.size();i++)
		{
			GraphicView child = m_Children.get(i);
			int x = child.GetRelX();
			int y = child.GetRelY();
			int w = child.GetWidth();
			int h = child.GetHeight();
			boolean already_selected = m_SelectedChildren.contains(child);
			if( x < start_x && x+w < start_x ||
				x > end_x && x+w > end_x ||
				y < start_y && y+h < start_y ||
				y+h > end_y && y > end_y)
			{
				if(already_selected && !m_CtrlMode)
				{	
					child.OnSelectionChanged(false);
					m_SelectedChildren.remove(child);
				}
			}
			else
			{	
				if(!already_selected)
				{
					child.OnSelectionChanged(true);
					m_SelectedChildren.add(child);
				}
			}
		}
	}
	
	/**
	 * Ticks run parent first, then children in list order, whether or not a view is visible.
	 */
	public void Tick( long time_ms ) 
	{
		OnTick(time_ms);
		for(int i=0;i<m_Children.size();i++)
		{
			GraphicView child = m_Children.get(i);
			child.Tick(time_ms);
		}
	}
	
	public abstract void OnDraw(GL10 gl);
	
	public abstract void OnTick( long time_ms ) ;
	
	public abstract boolean OnTouchEvent( TouchEvent event, int x, int y );
	
	/**
	 * Full containment in this view's size using relative coordinates; touching the edge counts:
	 * width 100 and a child at x 60 width 40 gives 100 <= 100, inside.
	 */
	public boolean ChildInRect(GraphicView child)
	{
		return child.m_X >=0 && child.m_X+child.m_Width <= m_Width &&
				child.m_Y >= 0 && child.m_Y+child.m_Height <= m_Height;
	}
	
	/**
	 * Half-open ranges, so a point at x = child.m_X + width lies outside the child.
	 */
	private boolean PtInChild(GraphicView child, int x, int y)
	{
		return x >= child.m_X && x < child.m_X+child.m_Width &&
				y >= child.m_Y && y < child.m_Y+child.m_Height;
	}
	
	public int	GetRelX(){return m_X;}
	
	public int GetRelY(){return m_Y;}
	
	public int GetAbsX() {return m_AbsX;}
	
	public int GetAbsY() {return m_AbsY;}
	
	/**
	 * Shifts the cached absolute position of the whole subtree by the delta; relative positions
	 * are untouched.
	 */
	protected void UpdatePosition(int dx, int dy)
	{
		m_AbsX += dx;
		m_AbsY += dy;
		for(int i=0;i<m_Children.size();i++)
		{
			GraphicView child = m_Children.get(i);
			child.UpdatePosition(dx,dy);
		}
	}
	
	/**
	 * Recomputes the absolute position from scratch by walking the parent chain, then repeats this
	 * for each descendant.
	 */
	protected void UpdatePositionAbs()
	{
		m_AbsX = m_X;
		m_AbsY = m_Y;
		GraphicView parent = m_Parent;
		while(parent != null)
		{
			m_AbsX += parent.m_X;
			m_AbsY += parent.m_Y;
			parent = parent.m_Parent;
		}
		for(int i=0;i<m_Children.size();i++)
		{
			GraphicView child = m_Children.get(i);
			child.UpdatePositionAbs();
		}
	}

	public int	GetWidth(){return m_Width;}
	
	public int	GetHeight(){return m_Height;}
	
	public boolean	IsVisible(){return m_Visible;}
	
	/**
	 * Nothing is invalidated; listeners learn of the change at the parent's next Draw.
	 */
	public void	SetVisible( boolean visible){m_Visible = visible;}
	
	/**
	 * The delta is taken before m_X/m_Y change: moving from (10,10) to (30,5) shifts the subtree's
	 * absolute positions by (20,-5). Layout is not invalidated.
	 */
	public void MoveTo(int x, int y)
	{
		UpdatePosition(x - m_X,y - m_Y);
		m_X = x;
		m_Y = y;			
	}
	
	/**
	 * Needs a parent; integer halves truncate: parent width 101 and view width 50 give x = 50 - 25
	 * = 25.
	 */
	public void MoveToCenter()
	{
		MoveTo(m_Parent.GetWidth()/2 - this.GetWidth()/2,m_Parent.GetHeight()/2 - this.GetHeight()/2);
	}
	
	protected GraphicView GetParent()
	{
		return m_Parent;
	}
	
	/**
	 * Steps run in this order: store the size, dirty the parent, let Fill children follow (each
	 * through its own Resize), align, notify the subclass, then resize the frame.
	 */
	public void Resize(int w, int h)
	{
		m_Width = w;
		m_Height = h;
		if(m_Parent != null)
		{
			m_Parent.Invalidate();
		}
		for(int i=0;i<m_Children.size();i++)
		{
			m_Children.get(i).AutoResize();
		}
		AlignChildren();
		OnSizeChanged( w, h);
		if(m_DrawFrame)
		{
			m_FrameRect.UpdateSizes(w, h);
		}
	}

	public abstract void OnSizeChanged(int w, int h);
	
	public GraphicView GetChild(int index)
	{
		return m_Children.get(index);
	}
	
	/**
	 * Appended at the end whatever its z-order; call SetZOrder afterwards to place it.
	 */
	public void AddChild(GraphicView view)
	{	
		ChildIsNew(view);
		m_Children.add(view);
		Invalidate();
	}
	
	protected void ChildIsNew(GraphicView view)
	{
		C.Check(!m_Children.contains(view));
	}
	
	/**
	 * Matches by identity among direct children only; returns false if the view is not one of
	 * them.
	 */
	public boolean DestroyChild(GraphicView child)
	{
		for(int i=0;i<m_Children.size();i++)
		{
			if(m_Children.get(i) == child)
			{
				DestroyChild(i);
				return true;
			}
		}
		return false;
	}
}
