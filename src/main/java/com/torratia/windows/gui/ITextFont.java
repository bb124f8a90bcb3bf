/*
 * Font contract for text drawing: parse strings into token lists, measure them, split text into
 * lines within a maximum width at a separator, and draw tokens or raw strings in a colour.
 */
package com.torratia.windows.gui;

import com.torratia.windows.Color;

import java.util.List;

public interface ITextFont {
    void Draw(List<TextFont.StringToken> tokens, int x, int y, Color clr);
    void Draw(List<TextFont.StringToken> tokens, int x, int y, Color clr, int max_width);
    float GetCharLength(char c);
    int GetHeight();
    int GetLength(List<TextFont.StringToken> tokens);
    List<TextFont.StringToken> ParseString(String text);
    List<List<TextFont.StringToken>> SplitLines(String text, int max_width, char separator);
    void Destroy();
    void DrawRawString(String text, float x, int y, MultiLineText.ColorF clr);
}
