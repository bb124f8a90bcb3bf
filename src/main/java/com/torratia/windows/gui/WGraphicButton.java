/*
 * Draws a textured quad showing one of two named textures, and turns a touch into a delayed click.
 * A down touch while idle records the time and switches to the pushed texture. The next tick at
 * least CLICK_TIME milliseconds later switches back and calls the listener. The click therefore
 * fires from OnTick, not on release, and down touches during the pushed interval are ignored.
 * OnSizeChanged keeps the quad at the view's size.
 */
package com.torratia.windows.gui;

import javax.microedition.khronos.opengles.GL10;

//--------------------------------------------------------------------------------------------------
/**
 * Графическая кнопка.
 */
public class WGraphicButton extends GraphicView {
    //--------------------------------------------------------------------------------------------------
    // Время ожидания, чтобы сработал клик.
    public static final int CLICK_TIME = 250;
    //--------------------------------------------------------------------------------------------------
    // Состояния кнопки.
    public enum State {
        Idle,
        Pushed
    }
    //--------------------------------------------------------------------------------------------------
    // Текстуры, состояние кнопки и квадрат.
    private String m_IdleTex;
    private String m_PushedTex;
    private State  m_State = State.Idle;
    private Rectangle m_Rectangle = new Rectangle();
    private Listeners.OnClickListener m_Listener;
    private long m_ClickTime;
    //--------------------------------------------------------------------------------------------------
    public WGraphicButton(GraphicView parent, String idle_texture, String pushed_texture, Listeners.OnClickListener onClickListener) {
        super(parent);
        m_IdleTex   = idle_texture;
        m_PushedTex = pushed_texture;
        m_Listener  = onClickListener;
    }
    //----------------------------------------------------------------------------------------------
    // Установить листнер нажатий.
    public void SetOnClickListener(Listeners.OnClickListener onClickListener) {
        m_Listener = onClickListener;
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    public void OnDraw(GL10 gl) {
        // OpenGL clamps colour components to 0..1, so these values give opaque white and the
        // texture is drawn untinted.
        gl.glColor4f(255f, 255f, 255f, 255f);
        // The texture is looked up by name on every frame, so a state change needs no other update
        // to show.
        m_Rectangle.SetTexture(m_State == State.Idle ? m_IdleTex : m_PushedTex);
        gl.glPushMatrix();
        // Rectangle draws from its own origin; the push and pop keep this translation from
        // reaching other views.
        gl.glTranslatef(GetAbsX(), GetAbsY(), 0f);
        m_Rectangle.draw(gl);
        gl.glPopMatrix();
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    public void OnDestroy(GL10 gl) {

    }
    //--------------------------------------------------------------------------------------------------
    @Override
    public void OnTick(long time_ms) {
        // time_ms must come from the same clock as System.currentTimeMillis, which set
        // m_ClickTime. Pushed at 1000, a tick at 1200 does nothing, while one at 1260 resets the
        // state and fires the click.
        if ((m_State == State.Pushed) && (time_ms - m_ClickTime >= CLICK_TIME)) {
            m_State = State.Idle;
            // Ксли нажал.
            if (m_Listener != null) {
                m_Listener.OnClick(this);
            }
        }
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    public boolean OnTouchEvent(TouchEvent event, int x, int y) {
        if (event == TouchEvent.Event_Down) {
            if (m_State == State.Idle) {
                m_ClickTime = System.currentTimeMillis();
                m_State = State.Pushed;
            }
        }
        // Returns false even when the touch starts a press, so the event is never reported as
        // handled.
        return false;
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    public void OnSizeChanged(int w, int h) {
        // Until the first size change the rectangle has zero size and draws nothing visible.
        m_Rectangle.UpdateSizes(w, h);
    }
    //--------------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------
