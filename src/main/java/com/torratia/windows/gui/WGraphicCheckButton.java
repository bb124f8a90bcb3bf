/*
 * A two-state image button that flips between an idle and a checked texture each time it is
 * pressed down. Touch toggles the shared state field and notifies the listener. Every draw picks
 * the texture from that state, so the toggle shows on the next frame.
 */
package com.torratia.windows.gui;

import javax.microedition.khronos.opengles.GL10;

public class WGraphicCheckButton extends GraphicView {
    public static final int CLICK_TIME = 250;
    public enum State{ Idle, Checked }
    private State m_State = WGraphicCheckButton.State.Idle;
    private Rectangle m_Rectangle = new Rectangle();
    private String m_IdleTex;
    private String m_CheckedTex;
    private Listeners.OnClickListener m_Listener;

    public WGraphicCheckButton(GraphicView parent, String idle_texture, String checked_texture, Listeners.OnClickListener onClickListener){
        super(parent);
        m_IdleTex = idle_texture;
        m_CheckedTex = checked_texture;
        m_Listener = onClickListener;
    }

    public void SetOnClickListener(Listeners.OnClickListener onClickListener){
        m_Listener = onClickListener;
    }

    @Override
    public void OnDraw(GL10 gl) {
        gl.glColor4f(255, 255, 255, 255);
        // The texture is chosen again on every frame from the current state, so SetChecked needs
        // no separate redraw step.
        m_Rectangle.SetTexture( (m_State == WGraphicCheckButton.State.Idle) ? m_IdleTex : m_CheckedTex );

        gl.glPushMatrix();
        gl.glTranslatef(GetAbsX(), GetAbsY(), 0);
        m_Rectangle.draw(gl);
        gl.glPopMatrix();
    }

    @Override
    public void OnTick(long time_ms) {
    }

    public void SetChecked(boolean checked){
        m_State = checked ? WGraphicCheckButton.State.Checked : WGraphicCheckButton.State.Idle;
    }

    public boolean IsChecked(){ return m_State == WGraphicCheckButton.State.Checked; }

    @Override
    public boolean OnTouchEvent(TouchEvent event, int x, int y) {
        if(event == TouchEvent.Event_Down){
            // Only the press-down event toggles, and other touch events leave the state alone. The
            // listener runs after the flip, so IsChecked inside OnClick already reports the new
            // state.
            m_State = (m_State == WGraphicCheckButton.State.Idle) ? WGraphicCheckButton.State.Checked : WGraphicCheckButton.State.Idle;
            if(m_Listener != null){
                m_Listener.OnClick(this);
            }
        }
        return false;
    }

    @Override
    public void OnSizeChanged(int w, int h) {
        m_Rectangle.UpdateSizes(w, h);
    }

    @Override
    public void OnDestroy(GL10 gl) {

    }
}
