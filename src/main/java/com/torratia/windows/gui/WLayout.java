/*
 * A container view that sizes itself around its children and places them in a row or column. When
 * the size mode is Wrap, AutoResize sums the children's extents along the orientation axis and
 * takes the largest across it. AlignChildren then positions each child along the axis by gravity
 * and centers it across the axis. Changing orientation or gravity and inserting children all call
 * Invalidate so the layout is recomputed. The background rectangle is drawn transparent when it
 * has no texture.
 */
package com.torratia.windows.gui;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class WLayout extends GraphicView{

    private Orientation m_Orientation = Orientation.Horizontal;
    private Gravity     m_Gravity = Gravity.None;
    private Rectangle   m_Rect;
    private int m_PaddingHoriz = 0;
    private int m_PaddingVert  = 0;

    public enum Orientation {
        Vertical,
        Horizontal
    }

    public enum Gravity {
        None,
        Begin,
        End,
        Center
    }


    /**
     * These are bit flags for SetFlags. They only affect where children sit across the axis in a
     * vertical layout, and left wins when both are set.
     */
    public static final int FLAG_ALIGN_TO_LEFT  = 0x1;
    public static final int FLAG_ALIGN_TO_RIGHT = 0x2;

    private int m_Flags;

    public WLayout(GraphicView parent){
        super(parent);
        m_Rect = new Rectangle();
    }

    public WLayout(GraphicView parent, String back_texture){
        super(parent);
        m_Rect = new Rectangle(back_texture);
    }

    public void SetFlags(int flags){
        m_Flags = flags;
    }

    private boolean HasFlag(int flag){
        return (m_Flags & flag) != 0;
    }

    public void SetPadding(int padding){
        m_PaddingHoriz = padding;
        m_PaddingVert = padding;
    }

    public void SetPadding(int padding_horiz, int padding_vert){
        m_PaddingHoriz = padding_horiz;
        m_PaddingVert = padding_vert;
    }

    public void SetTexture(Texture t){
        m_Rect.SetTexture(t);
    }

    public void SetTexture(String tex_name){
        m_Rect.SetTexture(tex_name);
    }

    public void SetOrientation(Orientation o){
        m_Orientation = o;
        Invalidate();
    }

    public void InsertChild(GraphicView child, int position){
        super.ChildIsNew(child);

        // The insertion index follows List.add, so position must lie between 0 and the current
        // number of children, or add throws IndexOutOfBoundsException.
        m_Children.add(position, child);
        Invalidate();
    }

    public void SetGravity(Gravity g){
        m_Gravity = g;
        Invalidate();
    }

    @Override
    public void OnDraw(GL10 gl) {
        gl.glPushMatrix();
        gl.glTranslatef(GetAbsX(), GetAbsY(), 0);

        if(m_Rect.HasTexture()){
            gl.glColor4f(255, 255, 255, 255);
        }else {
            // Zero alpha lets the background quad draw without covering anything when no texture
            // is set.
            gl.glColor4f(255, 255, 255, 0);
        }

        m_Rect.draw(gl);

        gl.glPopMatrix();
    }

    @Override
    public void OnTick(long time_ms) {

    }

    @Override
    protected void AutoResize() {
        super.AutoResize();

        if(this.GetTag().equals("apps")){
            Log.d("","");
        }
        // Example for a horizontal layout with children 40x10 and 60x20: the width is 40+60=100
        // and the height is the maximum, 20. With padding 4 the layout becomes 104x24, because
        // padding is added once per axis, not on both sides.
        if(this.GetSizeMode() == GraphicView.SizeMode.Wrap){
            int width = 0, height = 0;

            if(m_Orientation == Orientation.Horizontal){
                for(int i = 0; i < m_Children.size(); i++){
                    GraphicView child = m_Children.get(i);
                    width += child.GetWidth();
                    int cur_height = child.GetHeight();

                    if(cur_height > height)
                        height = cur_height;
                }
            } else if(m_Orientation == Orientation.Vertical){
                for(int i = 0; i < m_Children.size(); i++){
                    GraphicView child = m_Children.get(i);
                    height += child.GetHeight();
                    int cur_width = child.GetWidth();

                    if(cur_width > width)
                        width = cur_width;
                }
            }

            width += m_PaddingHoriz;
            height += m_PaddingVert;

            Resize(width, height);
        }
    }

    @Override
    protected void AlignChildren() {
        if( m_Gravity == Gravity.None ){
            return;
        }

        // Total extent of the children along the layout axis
        int children_length = 0;

        // Begin gravity stacks children from zero and never reads the total length, so the sum is
        // only computed for Center and End.
        if(m_Gravity != Gravity.Begin) {
            for (int i = 0; i < m_Children.size(); i++) {
                GraphicView child = m_Children.get(i);

                children_length += m_Orientation == Orientation.Horizontal ? child.GetWidth() : child.GetHeight();
            }
        }

        int dlen = 0;

        for(int i = 0; i < m_Children.size(); i++){
            final GraphicView child = m_Children.get(i);

            if(m_Orientation == Orientation.Horizontal){
                int new_x = 0;

                if(m_Gravity == Gravity.Center){
                    // Center example: a width of 100 with children 20 and 30 wide gives a total of
                    // 50. The first child lands at (100-50)/2=25 and the second at 25+20=45. End
                    // gravity would place them at 50 and 70.
                    new_x = (GetWidth() - children_length) / 2 + dlen;
                } else if(m_Gravity == Gravity.Begin){
                    new_x = dlen;
                } else if(m_Gravity == Gravity.End){
                    new_x = GetWidth() - children_length + dlen;
                }

                // Children are centered across the axis, and in a horizontal layout the alignment
                // flags are not consulted.
                int y = GetHeight()/2 - child.GetHeight()/2;

                child.MoveTo(new_x, y);

                // dlen accumulates the extents of the children already placed, which gives each
                // next child its offset from the start of the run.
                dlen += child.GetWidth();

            } else if(m_Orientation == Orientation.Vertical){
                int new_y = 0;

                if(m_Gravity == Gravity.Center){
                    new_y = (GetHeight() - children_length) / 2 + dlen;
                } else if(m_Gravity == Gravity.Begin){
                    new_y = dlen;
                } else if(m_Gravity == Gravity.End){
                    new_y = GetHeight() - children_length + dlen;
                }

                int x = GetWidth()/2 - child.GetWidth()/2;

                if( HasFlag(FLAG_ALIGN_TO_LEFT) ){
                    x = 0;
                } else if( HasFlag(FLAG_ALIGN_TO_RIGHT) ){
                    x = GetWidth() - child.GetWidth();
                }

                child.MoveTo(x, new_y);

                dlen += child.GetHeight();
            }
        }

    }

    @Override
    public boolean OnTouchEvent(TouchEvent event, int x, int y) {
        return false;
    }

    @Override
    public void OnSizeChanged(int w, int h) {
        m_Rect.UpdateSizes(w, h);
    }

    @Override
    public void OnDestroy(GL10 gl) {
        m_Rect.DestroyTexture(gl);
    }
}
