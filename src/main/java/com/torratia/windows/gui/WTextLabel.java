/*
 * A single-line text view that parses its text into font tokens and sizes itself to the rendered
 * length. SetText truncates to the character limit, parses, and then clamps the width between the
 * optional minimum and maximum. The width setters run SetText again so the size follows at once.
 * Drawing reuses the stored tokens and passes the maximum width to the font when one is set.
 */
package com.torratia.windows.gui;

import com.torratia.windows.Color;
import com.torratia.windows.graphics.GraphicsCollection;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class WTextLabel extends GraphicView{

    private List<TextFont.StringToken> m_Tokens;
    private Color       m_TextColor;
    private String      m_FontName;
    private String      m_Text;
    private String      m_CutText;
    private int         m_MaxChars;
    private int         m_MaxWidth;
    private int         m_MinWidth;
    private TextAlignment m_Align;

    enum TextAlignment{
        Align_Left,
        Align_Right,
        Align_Center
    }

    public WTextLabel(GraphicView parent, String font_name ){
        super(parent);
        m_Align = TextAlignment.Align_Left;
        m_FontName = new String();
        m_Text = new String();
        m_CutText = new String();
        m_TextColor = new Color(255, 255, 255, 255);
        m_Tokens = new ArrayList<TextFont.StringToken>();
        // Zero disables the character limit, and -1 disables each width bound.
        m_MaxChars = 0;
        m_MaxWidth = -1;
        m_MinWidth = -1;
        m_FontName = font_name;
    }

    public WTextLabel(GraphicView parent, String font_name, int max_chars ){
        super(parent);
        m_Align = TextAlignment.Align_Left;
        m_FontName = new String();
        m_Text = new String();
        m_CutText = new String();
        m_TextColor = new Color(255, 255, 255, 255);
        m_Tokens = new ArrayList<TextFont.StringToken>();
        m_MaxWidth = -1;
        m_MinWidth = -1;
        m_FontName = font_name;
        m_MaxChars = max_chars;
    }

    public void SetMaxWidth(int max_width){
        m_MaxWidth = max_width;
        SetText(m_Text);
    }

    public void SetMinWidth(int min_width){
        m_MinWidth = min_width;
        SetText(m_Text);
    }

    public void SetTextColor(Color clr){
        m_TextColor = clr;
    }

    public String GetText(){ return m_Text; }

    public void SetText(String text){
        m_Text = text;

        GraphicsCollection gcollection = GraphicsCollection.Instance();
        ITextFont font = gcollection.GetFont(m_FontName);

        m_CutText = m_Text;

        // The text is cut by characters before parsing: "Hello world" with a limit of 5 becomes
        // "Hello".
        if(m_MaxChars > 0 && m_Text.length() > m_MaxChars){
            m_CutText = m_Text.substring(0, m_MaxChars);
        }

        m_Tokens = font.ParseString(m_CutText);

        int length = font.GetLength(m_Tokens);

        // Example: a parsed length of 120 with max 100 and min 50 gives a width of 100, while a
        // length of 30 with the same bounds gives 50. The height is always the font height.
        if(m_MaxWidth != -1 && m_MaxWidth < length)
            length = m_MaxWidth;

        if(m_MinWidth != -1 && length < m_MinWidth)
            length = m_MinWidth;

        Resize(length, font.GetHeight());
    }

    public void SetAlignment(TextAlignment a){
        m_Align = a;
    }

    /**
     * Only the name is stored here. The tokens and size keep the old font until SetText is called
     * again.
     */
    public void SetFont(String font_name){
        m_FontName = font_name;
    }

    @Override
    public void OnDraw(GL10 gl) {
        gl.glPushMatrix();

        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        GraphicsCollection gcollection = GraphicsCollection.Instance();
        ITextFont font = gcollection.GetFont(m_FontName);
        // When a maximum is set, the same width used to clamp the view size is also handed to the
        // font's Draw.
        if(m_MaxWidth == -1){
            font.Draw(m_Tokens, GetAbsX(), GetAbsY(), m_TextColor);
        } else {
            font.Draw(m_Tokens, GetAbsX(), GetAbsY(), m_TextColor, m_MaxWidth);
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

    }

    @Override
    public void OnDestroy(GL10 gl) {

    }
}
