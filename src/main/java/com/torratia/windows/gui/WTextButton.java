/*
 * A button whose label is drawn with a named font, optionally over idle and pushed textures, and
 * tinted by a per-state color. In plain mode a press sets Pushed and records the time, then OnTick
 * later returns it to Idle and fires the listener. In checkable mode each press toggles the state
 * and fires the listener at once. SetText parses the text into font tokens and resizes the view to
 * fit them plus padding, and drawing reuses those tokens.
 */
package com.torratia.windows.gui;

import com.torratia.windows.Color;
import com.torratia.windows.graphics.GraphicsCollection;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class WTextButton extends GraphicView {
    public static final int CLICK_TIME = 250;
    public enum State{ Idle, Pushed }

    private Color m_IdleClr = new Color(0,0,0);
    private Color m_PushedClr = new Color(127, 127, 127);
    private String m_FontName;
    private String m_Text = new String();
    private List<TextFont.StringToken> m_Tokens;
    private State m_State = State.Idle;
    private long  m_ClickTime;
    private int m_PaddingVert = 0;
    private int m_PaddingHor  = 0;
    private Rectangle m_Rectangle = new Rectangle();
    /**
     * This field is read by both OnTouchEvent and OnTick, so it decides whether a press toggles or
     * springs back.
     */
    public boolean m_Checkable = false;

    private String m_IdleTexture;
    private String m_PushedTexture;

    private Listeners.OnClickListener m_Listener;

    public WTextButton(GraphicView parent, String font_name, Color idle_color, Color push_color){
        super(parent);

        m_IdleClr = idle_color;
        m_PushedClr = push_color;
        m_FontName = font_name;
        m_Listener = null;
    }

    public WTextButton(GraphicView parent, String font_name, Color idle_color, Color push_color, Listeners.OnClickListener listener){
        super(parent);

        m_IdleClr = idle_color;
        m_PushedClr = push_color;
        m_FontName = font_name;

        m_Listener = listener;
    }

    /**
     * The parameter order is vertical, then horizontal. SetText is run again so the new padding
     * enters the view size at once.
     */
    public void SetPadding(int padding_vert, int padding_horiz){
        m_PaddingVert = padding_vert;
        m_PaddingHor  = padding_horiz;

        SetText(m_Text);
    }

    public boolean IsCheckable(){ return m_Checkable; }
    public void SetCheckable(boolean checkable){ m_Checkable = checkable; }
    public boolean IsChecked(){ return m_State == State.Pushed; }

    public void SetChecked(boolean checked){
        // Non-checkable buttons ignore this call, since their Pushed state is only a short press
        // that OnTick releases.
        if( m_Checkable ){
            m_State = checked ? State.Pushed : State.Idle;
        }
    }

    public void SetTextures(String idle, String pushed){
        m_PushedTexture = pushed;
        m_IdleTexture = idle;
    }

    public void SetListener(Listeners.OnClickListener listener){
        m_Listener = listener;
    }

    private void UpdateTokens(){
        GraphicsCollection gcollection = GraphicsCollection.Instance();
        ITextFont font = gcollection.GetFont(m_FontName);
        m_Tokens = font.ParseString(m_Text);
    }

    public void SetText(String text){
        m_Text = text;
        UpdateTokens();
        GraphicsCollection gcollection = GraphicsCollection.Instance();
        ITextFont font = gcollection.GetFont(m_FontName);

        // Padding surrounds the text on both sides: tokens 80 wide with a font 16 high and padding
        // of vertical 4, horizontal 6 give a 92x24 view.
        this.Resize(font.GetLength(m_Tokens) + m_PaddingHor * 2, font.GetHeight() + m_PaddingVert * 2);
    }

    @Override
    public void OnDraw(GL10 gl) {
        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        Color clr = (m_State == State.Idle) ? m_IdleClr : m_PushedClr;

        // The texture is picked per frame from the state. When the current state has no texture
        // name, the rectangle is cleared and only the text is drawn.
        if(m_State == State.Idle && m_IdleTexture != null){
            m_Rectangle.SetTexture(m_IdleTexture);
        } else if(m_State == State.Pushed && m_PushedTexture != null){
            m_Rectangle.SetTexture(m_PushedTexture);
        } else{
            m_Rectangle.SetTexture((Texture)null);
        }

        if(m_Rectangle.HasTexture()) {
            gl.glColor4f(255, 255, 255, 255);

            gl.glPushMatrix();
            gl.glTranslatef(GetAbsX(), GetAbsY(), 0);
            m_Rectangle.draw(gl);
            gl.glPopMatrix();
        }

        gl.glPushMatrix();

        GraphicsCollection gcollection = GraphicsCollection.Instance();
        ITextFont font = gcollection.GetFont(m_FontName);
        // The text is offset by the padding so it sits inside the area sized by SetText.
        font.Draw(m_Tokens, GetAbsX() + m_PaddingHor, GetAbsY() + m_PaddingVert, clr);
        gl.glPopMatrix();
    }

    @Override
    public void OnTick(long time_ms) {
        // A non-checkable button springs back after CLICK_TIME and then reports the click
        if(!m_Checkable && m_State == State.Pushed){
            // With CLICK_TIME 250 and a press recorded at time t, the first tick at t+250 or later
            // releases the button. The listener therefore fires from OnTick rather than from
            // OnTouchEvent.
            if(time_ms - m_ClickTime >= CLICK_TIME){
                m_State = State.Idle;

                if(m_Listener != null)
                    m_Listener.OnClick(this);
            }
        }
    }

    @Override
    public boolean OnTouchEvent(TouchEvent event, int x, int y) {
        if(!m_Checkable){
            // A second press while still Pushed is ignored, so the click time is not reset before
            // the release.
            if(event == TouchEvent.Event_Down && m_State == State.Idle) {
                m_ClickTime = System.currentTimeMillis();
                m_State = State.Pushed;
            }
        }else{
            if(event == TouchEvent.Event_Down) {
                if(m_State == State.Idle){
                    m_State = State.Pushed;
                } else{
                    m_State = State.Idle;
                }

                if(m_Listener != null)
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
