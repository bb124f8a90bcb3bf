/*
 * Draws a single textured rectangle at the view's absolute position. The texture comes either
 * directly or by name from the shared graphics collection. Replacing or clearing the icon destroys
 * the current texture through the GL context held by the GL control.
 */
package com.torratia.windows.gui;

import com.torratia.windows.GLControl;
import com.torratia.windows.graphics.GraphicsCollection;

import javax.microedition.khronos.opengles.GL10;

public class WIcon extends GraphicView {
    private Rectangle m_Rect;

    public WIcon(GraphicView parent, Texture texture){
        super(parent);
        Init(texture);
    }

    public WIcon(GraphicView parent, String texture_name){
        super(parent);

        GraphicsCollection gcollection = GraphicsCollection.Instance();
        Init(gcollection.GetTexture(texture_name));
    }

    public void ClearIcon(){
        m_Rect.DestroyTexture(GLControl.Instance().GetGLContext());
    }

    public void SetTexture(Texture t){

        // Destroying the previous texture first means a texture handed in here is released when it
        // is later replaced, cleared, or destroyed with the view.
        if( m_Rect.HasTexture() ){
            m_Rect.DestroyTexture(GLControl.Instance().GetGLContext());
        }

        m_Rect.SetTexture(t);
    }

    private void Init(Texture t){
        m_Rect = new Rectangle();
        m_Rect.SetTexture(t);
    }

    @Override
    public void OnDraw(GL10 gl) {
        gl.glColor4f(255, 255, 255, 255);
        gl.glPushMatrix();

        gl.glTranslatef(GetAbsX(), GetAbsY(), 0);

        // A view with no texture draws nothing but still keeps its place and size in the layout.
        if(m_Rect.HasTexture()){
            m_Rect.draw(gl);
        }

        gl.glPopMatrix();
    }

    @Override
    public void OnTick(long time_ms) {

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
