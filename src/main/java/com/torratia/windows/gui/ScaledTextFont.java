/*
 * Presents a shared TextFont at another point size by holding a scale factor and pushing it into
 * that font before each measuring or drawing call. The scale lives in the shared TextFont, so
 * every wrapper around the same font must reapply its own scale. For that reason each forwarding
 * method except ParseString calls SetScale first. The factor is the requested size over the font's
 * loaded size, so a 32-point font shown at 16 gets 0.5.
 */
package com.torratia.windows.gui;

import com.torratia.windows.Color;

import java.util.List;

//-------------------------------------------------------------------------------------------------
// Шрифт с изменяемым размером.
public class ScaledTextFont implements ITextFont {
    //---------------------------------------------------------------------------------------------
    private TextFont m_Original;
    private float    m_Scale;
    //---------------------------------------------------------------------------------------------
    public ScaledTextFont(TextFont original, int size) {
        m_Original = original;
        // The float cast keeps the ratio fractional; integer division would turn 16 / 32 into 0.
        // The scale is not pushed into the font until the next call.
        m_Scale    = (float)size / m_Original.GetSize();
    }
    //---------------------------------------------------------------------------------------------
    public void SetSize(int size) {
        m_Scale = (float)size / m_Original.GetSize();
        // SetSize applies the new scale at once, while the constructor only stores it.
        m_Original.SetScale(m_Scale);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public int GetLength(List<TextFont.StringToken> tokens) {
        m_Original.SetScale(m_Scale);
        return m_Original.GetLength(tokens);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public int GetHeight() {
        m_Original.SetScale(m_Scale);
        return m_Original.GetHeight();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void Draw(List<TextFont.StringToken> tokens, int x, int y, Color clr) {
        m_Original.SetScale(m_Scale);
        m_Original.Draw(tokens, x, y, clr);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void Draw(List<TextFont.StringToken> tokens, int x, int y, Color clr, int max_width) {
        m_Original.SetScale(m_Scale);
        m_Original.Draw(tokens, x, y, clr, max_width);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void Destroy() {
        // The underlying font is shared, so destroying it through one wrapper leaves it destroyed
        // for every other holder. The Destroyed check makes repeat calls do nothing.
        if (!m_Original.Destroyed()) {
            m_Original.Destroy();
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public List<TextFont.StringToken> ParseString(String text) {
        // Parsing only picks drawers by character range and measures nothing, so no scale is set
        // here; any drawer it creates takes the font's current scale.
        return m_Original.ParseString(text);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public List<List<TextFont.StringToken>> SplitLines(String text, int line_width, char sp_ch) {
        m_Original.SetScale(m_Scale);
        return m_Original.SplitLines(text, line_width, sp_ch);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void DrawRawString(String str, float x, int y, MultiLineText.ColorF clr) {
        m_Original.SetScale(m_Scale);
        m_Original.DrawRawString(str, x, y, clr);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public float GetCharLength(char ch) {
        m_Original.SetScale(m_Scale);
        return m_Original.GetCharLength(ch);
    }
    //---------------------------------------------------------------------------------------------
}
//-------------------------------------------------------------------------------------------------
