/*
 * Renders and measures text through several GLText drawers, each built from the same font file for
 * one range of character codes. The default drawer covers codes up to DEFAULT_END. A character
 * outside every existing range gets a new drawer covering about 180 codes around it, trimmed
 * against the ranges already present. ParseString cuts a string into tokens that pair a run of
 * characters with their drawer, and the measuring, wrapping and drawing methods work on those
 * tokens. One scale, set through SetScale, is shared by all drawers, and per-character widths are
 * cached per scale value.
 */
package com.torratia.windows.gui;

import android.util.Pair;

import com.torratia.windows.Application;
import com.torratia.windows.Color;
import com.torratia.windows.GLControl;
import com.torratia.windows.text.GLText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

//---------------------------------------------------------------------------------------------
// Текстовый шрифт.
public class TextFont implements ITextFont {
    //---------------------------------------------------------------------------------------------
    // Строка с меткой изменения языка.
    public static class StringToken {
        private GLText drawer;
        private String token;

        /**
         * Tokens never change after construction; Split and SplitByLength return new tokens that
         * keep the same drawer.
         */
        public StringToken(String token, GLText drawer) {
            this.token  = token;
            this.drawer = drawer;
        }

        public String   GetText()   { return token; }
        public GLText   GetDrawer() { return drawer; }

        public StringToken MakeClone() {
            return new StringToken(token, drawer);
        }

        // Разделить по символу.
        public Pair<StringToken, StringToken> Split(int position) {
            // The character at position is dropped: splitting "ab,cd" at 2 gives "ab" and "cd".
            // position must be a valid index, and a separator at the last index gives an empty
            // second part.
            String first  = token.substring(0, position);
            String second = token.substring(position + 1, token.length());
            return (new Pair<StringToken, StringToken>(new StringToken(first, drawer), new StringToken(second, drawer)));
        }

        // Разделить по ширине.
        public Pair<StringToken, StringToken> SplitByLength(float length) {
            float    total_len = 0f;
            Pair<StringToken, StringToken> positions = null;
            // Widths are added one character at a time until the running total reaches length.
            // With 10-wide characters and length 25, the total reaches 30 at pos 2, so split is
            // max(1, 1) = 1 and the parts are the first character and the rest.
            for (int pos=0; pos<token.length(); pos++) {
                float c_len = drawer.getLength("" + token.charAt(pos));
                total_len += c_len;

                if (total_len >= length) {
                    if (pos == 0) {
                        // When the first character alone reaches the width, nothing stays on this
                        // line and the whole token moves on.
                        positions = new Pair<StringToken, StringToken>(new StringToken("", drawer), new StringToken(token, drawer));
                    } else {
                        // A break at pos leaves characters pos-1 and pos for the next line,
                        // keeping the first part shorter than the width; the first part keeps at
                        // least one character, so the split always moves on.
                        int split = Math.max(pos-1, 1);
                        String first  = token.substring(0, split);
                        String second = token.substring(split, token.length());
                        positions = new Pair<StringToken, StringToken>(new StringToken(first, drawer), new StringToken(second, drawer));
                    }
                    break;
                }
            }

            // The whole token is narrower than length, so it stays whole with an empty remainder.
            if (positions == null) {
                positions = new Pair<StringToken, StringToken>(new StringToken(token, drawer), new StringToken("", drawer));
            }

            return positions;
        }
    }
    //---------------------------------------------------------------------------------------------
    // Значение по умолчанию, с какого символа искать шрифты.
    private final static char DEFAULT_START = 0x0000;
    // Конечный символ.
    private final static char DEFAULT_END = 0x0128;
    //---------------------------------------------------------------------------------------------
    // Интервал на добваляемые шрифты.
    private final static int  DRAWER_CHAR_INTERVAL      = 180;
    /**
     * Half the span goes on each side of the character that needs a new drawer: 90 codes below and
     * 90 above.
     */
    private final static int  HALF_DRAWER_CHAR_INTERVAL = DRAWER_CHAR_INTERVAL / 2;
    //---------------------------------------------------------------------------------------------
    // Файл шрифта.
    private String m_File;
    // Отступ по иксу.
    private int m_PadX;
    // Отступ по игрику.
    private int m_PadY;
    // Размер шрифта.
    private int m_Size;
    // Рисователь для символов по умолчанию.
    private GLText m_DefaultDrawer;
    // Все текстовые рисователи.
    private List<GLText> m_LangDrawers = new ArrayList<GLText>();
    // Уничтожен
    private boolean m_Destroyed = false;
    // Длина отдельных символов для различных масштабов.
    private Map<Float, Map<Character,Float>> m_CharsLength = new HashMap<Float, Map<Character,Float>>();
    // Отдельно хранится рисователь кадая для буквы.
    private Map<Character, GLText> m_CharsDrawers = new HashMap<Character, GLText>();
    // Текущий масштаб.
    private float m_CurScale = 1f;
    //---------------------------------------------------------------------------------------------
    public TextFont(GL10 gl, String file, int size, int padX, int padY) {
        // The default drawer is loaded with the GL context passed here and stays first in
        // m_LangDrawers until Destroy empties the list; GetHeight relies on that.
        m_File = file;
        m_Size = size;
        m_PadX = padX;
        m_PadY = padY;

        m_DefaultDrawer = new GLText(gl, Application.Instance().getAssets(), DEFAULT_START, DEFAULT_END);
        m_DefaultDrawer.load(m_File, m_Size, m_PadX, m_PadY);
        m_LangDrawers.add(m_DefaultDrawer);
    }
    //---------------------------------------------------------------------------------------------
    public boolean Destroyed() { return m_Destroyed; }
    //----------------------------------------------------------------------------------------------
    // Для стандартного текстового рисоваителя?
    private boolean ForDefaultDrawer(String text) {
        // Only codes above DEFAULT_END need another drawer; an empty string counts as default and
        // becomes one empty token.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > DEFAULT_END) {
                return false;
            }
        }

        return true;
    }
    //---------------------------------------------------------------------------------------------
    public int GetSize() {
        return m_Size;
    }
    //---------------------------------------------------------------------------------------------
    // Установить масштаб шрифта.
    public void SetScale(float scale) {
        // The comparison is exact, and the drawers are rescaled only when the value changes, so
        // ScaledTextFont's call before every operation costs one comparison when the scale is
        // unchanged.
        if (m_CurScale != scale) {
            for (int i = 0; i < m_LangDrawers.size(); i++) {
                m_LangDrawers.get(i).setScale(scale);
            }
            m_CurScale = scale;
        }
    }
    //---------------------------------------------------------------------------------------------
    // Разбить строку на токены для рисования и для получения длины строки.
    public List<StringToken> ParseString(String text) {
        // Characters are grouped into runs that share a drawer, and a token ends when the next
        // character belongs to another drawer. Two default-range characters, one above DEFAULT_END
        // and another default-range character give three tokens.
        List<StringToken> tokens = new ArrayList<StringToken>();

        GLText    last_token_drawer = null;
        String token = "";

        if (!ForDefaultDrawer(text)) {
            for (int i = 0; i < text.length(); i++) {
                char glyph = text.charAt(i);

                boolean drawer_found = false;
                // Neighbouring ranges share their end points, so the first matching drawer takes
                // the character and the search stops there.
                for (int j = 0; j < m_LangDrawers.size(); j++) {
                    GLText langDrawer = m_LangDrawers.get(j);
                    if (glyph >= langDrawer.GetStart() && glyph <= langDrawer.GetEnd()) {
                        drawer_found = true;

                        // Same drawer as the run in progress, so the character extends the current
                        // token.
                        if (langDrawer == last_token_drawer) {
                            token += glyph;
                        } else {
                            if (!token.equals("")) {
                                tokens.add(new StringToken(token, last_token_drawer));
                            }
                            token = "" + glyph;
                            last_token_drawer = langDrawer;
                        }
                        break;
                    }
                }

                if (!drawer_found) {
                    // The new drawer is appended to m_LangDrawers, so later characters in its
                    // range match it in the loop above.
                    GLText new_drawer = AddTextDrawer(glyph);
                    if (!token.equals("")) {
                        tokens.add(new StringToken(token, last_token_drawer));
                    }
                    token = "" + glyph;
                    last_token_drawer = new_drawer;
                }
            }

            if (!token.equals("")) {
                tokens.add(new StringToken(token, last_token_drawer));
            }
        } else {
            // A string wholly within the default range skips the per-character search and becomes
            // a single token.
            StringToken whole = new StringToken(text, m_DefaultDrawer);
            tokens = new ArrayList<StringToken>();
            tokens.add(whole);
        }

        return tokens;
    }
    //----------------------------------------------------------------------------------------------
    // Добавим рисоваться для нового интервала по символу.
    private GLText AddTextDrawer(char c) {
        // The range is centred on c and clamped to 0..65534. With DEFAULT_END at 296, a first
        // outside character of 350 gives 260..440; 260 lies inside 0..296, so the loop below moves
        // start to 296 and the new drawer covers 296..440.
        char start = (c - HALF_DRAWER_CHAR_INTERVAL) < 0 ? 0 : (char)(c - HALF_DRAWER_CHAR_INTERVAL);
        char end   = (c + HALF_DRAWER_CHAR_INTERVAL) >= 65535 ? 65534 : (char)(c + HALF_DRAWER_CHAR_INTERVAL);

        for (int j = 0; j < m_LangDrawers.size(); j++) {
            GLText drawer = m_LangDrawers.get(j);
            // A bound strictly inside an existing range is moved onto that range's end (for start)
            // or start (for end), so neighbouring ranges meet at a shared code.
            if (start > drawer.GetStart() && start < drawer.GetEnd()) {
                start = drawer.GetEnd();
            }
            if (end < drawer.GetEnd() && end > drawer.GetStart()) {
                end = drawer.GetStart();
            }
        }

        // If trimming crossed the bounds, the range collapses to the single code start.
        if (end < start) {
            end = start;
        }

        // Создадим новый и сохраним.
        GLText new_drawer = new GLText(GLControl.Instance().GetGLContext(), Application.Instance().getAssets(), start, end);
        new_drawer.load(m_File, m_Size, m_PadX, m_PadY);
        // The new drawer measures and draws at the font's current scale, like the others.
        new_drawer.setScale(m_CurScale);
        m_LangDrawers.add(new_drawer);
        return new_drawer;
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public int GetLength(List<StringToken> tokens) {
        // Adding a float width to the int total truncates after each token: widths 10.6 and 10.6
        // give 10, then 20, not 21.
        int len = 0;
        for (int i=0; i<tokens.size(); i++) {
            StringToken token = tokens.get(i);
            len += token.drawer.getLength(token.token);
        }

        return len;
    }
    //----------------------------------------------------------------------------------------------
    // Добавить токен в массив линий.
    private void AddToken(List<List<StringToken>> list, StringToken token, char sp_ch, int max_len) {
        // Tokens are appended to the last line of list, which must hold at least one line;
        // SplitLines adds the first. A separator splits the token around its first occurrence and
        // forces a line break, and further separators in the second part are handled by the
        // recursion.
        List<StringToken> cur_line = list.get(list.size() - 1);
        int sp_index = token.token.indexOf(sp_ch);
        if (sp_index != -1) {
            Pair<StringToken, StringToken> res = token.Split(sp_index);
            AddToken(list, res.first, sp_ch, max_len);
            list.add(new ArrayList<StringToken>());
            AddToken(list, res.second, sp_ch, max_len);
        } else {
            // The line's width is summed from its tokens on every call, using the truncated int
            // lengths of GetLength.
            int cur_pos = GetLength(cur_line);
            // A token that arrives when the line is already full goes to a new line.
            if (cur_pos < max_len) {
                float add_len = token.drawer.getLength(token.token);
                if (cur_pos + add_len <= max_len) { // Ок, влезет
                    cur_line.add(token);
                } else { // Не влезет, надо разделить токен.
                    // With max_len 100, a line at 70 and a 50-wide token, max_add_len is 30 and
                    // the part that reaches that width stays on this line.
                    float max_add_len = max_len - cur_pos;
                    // Passing the remaining width as a float lets the split happen inside a word.
                    // A line narrower than one character can recurse indefinitely on an empty
                    // first part.
                    Pair<StringToken, StringToken> res = token.SplitByLength(max_add_len);
                    AddToken(list, res.first, sp_ch, max_len);
                    list.add(new ArrayList<StringToken>());
                    AddToken(list, res.second, sp_ch, max_len);
                }
            } else if (!cur_line.isEmpty()) {
                // The full line is closed and the token retried on a fresh one, where cur_pos is
                // 0. On an empty line this branch is skipped, so with max_len of zero or less the
                // token is dropped.
                list.add(new ArrayList<StringToken>());
                AddToken(list, token, sp_ch, max_len);
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    // Нарезать на линии строку.
    public List<List<StringToken>> SplitLines(String text, int line_width, char sp_ch) {
        // The result always holds at least one line; an empty text gives one line with a single
        // empty token. sp_ch acts as a forced line break and is removed from the output.
        List<List<StringToken>> result = new ArrayList<List<StringToken>>();

        // Прежде всего парсим.
        List<StringToken> tokens = ParseString(text);

        result.add(new ArrayList<StringToken>());

        for (int i=0; i<tokens.size(); i++) {
            // Widths are measured at the scale in effect when this runs, so the caller must set
            // the scale first.
            AddToken(result, tokens.get(i), sp_ch, line_width);
        }

        return result;
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public int GetHeight() {
        // The first drawer is the default one, so the height comes from the default range. After
        // Destroy the list is empty and this get throws IndexOutOfBoundsException.
        return (int)m_LangDrawers.get(0).getHeight();
    }
    //---------------------------------------------------------------------------------------------
    // Нарисовать строку.
    public void Draw(List<StringToken> tokens, int x, int y, Color clr) {
        int len = 0;
        for (int i=0; i<tokens.size(); i++) {
            StringToken token = tokens.get(i);

            // Colour components arrive in 0..255 and are divided into the 0..1 range the drawer
            // takes. Each token is drawn at x plus the truncated widths of the tokens before it.
            token.drawer.begin(clr.r / 255f, clr.g / 255f, clr.b / 255f, clr.a / 255f);
            token.drawer.draw(token.token, x + len, y, -1);
            token.drawer.end();

            len += token.drawer.getLength(token.token);
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public void DrawRawString(String str, float x, int y, MultiLineText.ColorF clr) {
        // Unlike Draw, this works per character without parsing, advances by each glyph's float
        // width and takes a colour already in 0..1. The drawer cache is not keyed by scale because
        // a drawer is chosen only by character range.
        float len = 0f;
        for (int i=0; i<str.length(); i++) {
            char ch = str.charAt(i);
            GLText drawer = m_CharsDrawers.get(ch);
            if (drawer == null) {
                drawer = FindDrawer(ch);
                m_CharsDrawers.put(ch, drawer);
            }

            drawer.begin(clr.r, clr.g, clr.b, clr.a);
            drawer.draw("" + ch, x + len, y, -1);
            drawer.end();
            len += drawer.getCharWidth(ch);
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public float GetCharLength(char ch) {
        // Widths are cached per scale value and then per character, because the same glyph
        // measures differently at each scale. Keys are exact float values, so each distinct scale
        // gets its own map.
        Map<Character,Float> cur_scale_map = m_CharsLength.get(m_CurScale);
        if (cur_scale_map == null) {
            cur_scale_map = new HashMap<Character, Float>();
            m_CharsLength.put(m_CurScale, cur_scale_map);
        }

        Float stored = cur_scale_map.get(ch);
        float charWidth;
        if (stored == null) {
            GLText drawer = FindDrawer(ch);
            charWidth = drawer.getCharWidth(ch);
            cur_scale_map.put(ch, charWidth);
        } else {
            charWidth = stored;
        }
        return charWidth;
    }
    //---------------------------------------------------------------------------------------------
    // Найти or создать рисователь для символа.
    private GLText FindDrawer(char c) {
        // Same first-match search as ParseString, so a character on a shared end point resolves to
        // the earlier drawer.
        for (int j = 0; j < m_LangDrawers.size(); j++) {
            GLText drawer = m_LangDrawers.get(j);
            if (c >= drawer.GetStart() && c <= drawer.GetEnd()) {
                return drawer;
            }
        }

        return AddTextDrawer(c);
    }
    //---------------------------------------------------------------------------------------------
    // Нарисовать строку.
    public void Draw(List<StringToken> tokens, int x, int y, Color clr, int max_width) {
        int len = 0;
        for (int i=0; i<tokens.size(); i++) {
            StringToken token = tokens.get(i);

            // The check runs before a token is drawn, so a token starting exactly at max_width is
            // still drawn. Each drawer also receives the absolute right edge x + max_width.
            if (len > max_width) {
                break;
            }

            token.drawer.begin(clr.r / 255f, clr.g / 255f, clr.b / 255f, clr.a / 255f);
            token.drawer.draw(token.token, x + len, y, x + max_width);
            token.drawer.end();

            len += token.drawer.getLength(token.token);
        }
    }
    //---------------------------------------------------------------------------------------------
    public void Destroy() {
        // Each drawer's texture is released, the list is emptied and the font is marked destroyed,
        // which ScaledTextFont checks before calling Destroy.
        for (int i = 0; i < m_LangDrawers.size(); i++) {
            m_LangDrawers.get(i).DestroyTexture();
        }

        m_LangDrawers.clear();
        m_Destroyed = true;

    }
    //---------------------------------------------------------------------------------------------
}
//---------------------------------------------------------------------------------------------
