/*
 * Builds an atlas once, in load: a power-of-two texture holding every character of the range, each
 * in a padded cell of equal size. It also keeps each character's advance width. Calls must go
 * load, then begin, any number of draw, then end. Each draw turns a string into two textured
 * triangles per character, placing each one by the widths of those before it. The GL handle given
 * to the constructor is used throughout, and the vertex and texture-coordinate buffers are reused
 * from one draw to the next.
 */
package com.torratia.windows.text;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torratia.windows.gui.SimpleTexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//---------------------------------------------------------------------------------------------
/**
 * Draws the characters of one range [start, end] from a texture atlas made of a font asset.
 * Every measure is at the current scale; a string's length is the sum of its characters' widths.
 * Text is placed by its top-left corner in the y-down model space, in the current matrix.
 */
public class GLText {
    //---------------------------------------------------------------------------------------------
    private GL10 m_GL;
    private AssetManager m_Assets;
    private char m_Start;
    private char m_End;
    // Ширина каждого символа диапазона без масштаба.
    private float[] m_CharWidths = new float[0];
    // Высота строки без масштаба.
    private float m_FontHeight;
    /**
     * Empty space in pixels kept around each glyph inside its atlas cell, on the left and right,
     * and on the top and bottom.
     */
    private int m_PadX;
    private int m_PadY;
    // Ячейка атласа: символ с отступами.
    private int m_CellWidth;
    private int m_CellHeight;
    /**
     * How many cells fit side by side in the atlas; a character's cell is at column index %
     * m_Columns and row index / m_Columns.
     */
    private int m_Columns;
    private int m_TextureWidth;
    private int m_TextureHeight;
    private SimpleTexture m_Texture;
    private float m_Scale = 1f;
    // Буферы вершин и текстурных координат, растут по длине строки.
    private FloatBuffer m_Vertices;
    private FloatBuffer m_TexCoords;
    //---------------------------------------------------------------------------------------------
    public GLText(GL10 gl, AssetManager assets, char start, char end) {
        m_GL = gl;
        m_Assets = assets;
        m_Start = start;
        m_End = end;
    }
    //---------------------------------------------------------------------------------------------
    public char GetStart() { return m_Start; }
    public char GetEnd()   { return m_End; }
    //---------------------------------------------------------------------------------------------
    // Загрузить шрифт и нарисовать все символы диапазона в текстуру.
    public boolean load(String file, int size, int padX, int padY) {
        m_PadX = padX;
        m_PadY = padY;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setColor(0xffffffff);
        paint.setTypeface(Typeface.createFromAsset(m_Assets, file));

        Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative above the baseline and bottom positive below it, so their sizes add up
        // to the line height, rounded up: top -22.3 and bottom 5.9 give 29.
        m_FontHeight = (float) Math.ceil(Math.abs(fm.top) + Math.abs(fm.bottom));

        // Both ends of the range count; ' ' to '~' gives 95 characters.
        int count = m_End - m_Start + 1;
        m_CharWidths = new float[count];
        float max_width = 0f;
        char[] chars = new char[1];
        float[] widths = new float[1];
        for (int i = 0; i < count; i++) {
            chars[0] = (char) (m_Start + i);
            paint.getTextWidths(chars, 0, 1, widths);
            m_CharWidths[i] = widths[0];
            max_width = Math.max(max_width, widths[0]);
        }

        // Every cell is as wide as the widest character, rounded up, so any glyph fits in any
        // cell.
        m_CellWidth = (int) Math.ceil(max_width) + 2 * padX;
        m_CellHeight = (int) m_FontHeight + 2 * padY;
        // About as many columns as rows: ceil(sqrt(count)) cells, widened to a power of two, after
        // which as many whole cells as fit become columns. 95 characters in 20 x 33 cells: 10 * 20
        // = 200 becomes 256, giving 12 columns, 8 rows, 264 pixels and a texture 512 high.
        m_TextureWidth = NextPowerOfTwo((int) Math.ceil(Math.sqrt(count)) * m_CellWidth);
        m_Columns = m_TextureWidth / m_CellWidth;
        m_TextureHeight = NextPowerOfTwo(((count + m_Columns - 1) / m_Columns) * m_CellHeight);

        Bitmap bitmap = Bitmap.createBitmap(m_TextureWidth, m_TextureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The baseline sits abs(top) below the padding, so the tallest ascent starts right at the
        // inner top of the cell.
        float baseline = padY + Math.abs(fm.top);
        for (int i = 0; i < count; i++) {
            chars[0] = (char) (m_Start + i);
            float x = (i % m_Columns) * m_CellWidth + padX;
            float y = (i / m_Columns) * m_CellHeight + baseline;
            canvas.drawText(chars, 0, 1, x, y, paint);
        }

        m_Texture = new SimpleTexture(m_GL, bitmap);
        bitmap.recycle();
        return true;
    }
    //---------------------------------------------------------------------------------------------
    private static int NextPowerOfTwo(int value) {
        // Smallest power of two not below value; 200 gives 256, and 1 or less gives 1.
        int result = 1;
        while (result < value) {
            result <<= 1;
        }
        return result;
    }
    //---------------------------------------------------------------------------------------------
    public void setScale(float scale) {
        m_Scale = scale;
    }
    //---------------------------------------------------------------------------------------------
    // Ширина символа; a character outside the range has none.
    public float getCharWidth(char c) {
        // Characters outside the range measure 0 here and draw skips them, so getLength and draw
        // agree on such text.
        if (c < m_Start || c > m_End) {
            return 0f;
        }
        return m_CharWidths[c - m_Start] * m_Scale;
    }
    //---------------------------------------------------------------------------------------------
    public float getLength(String text) {
        float len = 0f;
        for (int i = 0; i < text.length(); i++) {
            len += getCharWidth(text.charAt(i));
        }
        return len;
    }
    //---------------------------------------------------------------------------------------------
    public float getHeight() {
        return m_FontHeight * m_Scale;
    }
    //---------------------------------------------------------------------------------------------
    // Начать рисование: цвет в 0..1, текстура атласа, смешивание по альфе.
    public void begin(float red, float green, float blue, float alpha) {
        // Sets the state draw relies on. end turns off only the two client arrays, so texturing,
        // blending and the colour stay set afterwards.
        m_GL.glEnable(GL10.GL_TEXTURE_2D);
        m_GL.glEnable(GL10.GL_BLEND);
        m_GL.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        m_GL.glColor4f(red, green, blue, alpha);
        m_Texture.Bind(m_GL);
        m_GL.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        m_GL.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
    //---------------------------------------------------------------------------------------------
    // Нарисовать строку; clipRight is an absolute x where drawing stops, -1 for none.
    public void draw(String text, float x, float y, float clipRight) {
        // Room for every character of the string, even those that get skipped.
        PrepareBuffers(text.length());
        float left = x;
        // The cell is moved up and left by the scaled padding so the glyph, not its cell, starts
        // at (x, y). The pen then moves by the character's width, so neighbouring cells overlap in
        // their padding.
        float top = y - m_PadY * m_Scale;
        float cell_w = m_CellWidth * m_Scale;
        float cell_h = m_CellHeight * m_Scale;
        int quads = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < m_Start || c > m_End) {
                continue;
            }
            int index = c - m_Start;
            float cell_left = left - m_PadX * m_Scale;
            float cell_right = cell_left + cell_w;
            // Corners of the cell as fractions of the atlas: index 13 with 12 columns, 20 x 33
            // cells and a 256 x 512 atlas gives u1 = 20/256 and v1 = 33/512.
            float u1 = (float) ((index % m_Columns) * m_CellWidth) / m_TextureWidth;
            float v1 = (float) ((index / m_Columns) * m_CellHeight) / m_TextureHeight;
            float u2 = u1 + (float) m_CellWidth / m_TextureWidth;
            float v2 = v1 + (float) m_CellHeight / m_TextureHeight;
            // A cell that starts at or past clipRight ends the string. A cell crossing clipRight
            // is cut there, and u2 is cut by the same share, so the glyph is cropped rather than
            // squeezed. A cell starting at 90 with width 20 and clipRight 100 keeps half its width
            // and half its u range.
            if (clipRight >= 0 && cell_right > clipRight) {
                if (cell_left >= clipRight) {
                    break;
                }
                u2 = u1 + (u2 - u1) * (clipRight - cell_left) / cell_w;
                cell_right = clipRight;
            }
            PutQuad(cell_left, top, cell_right, top + cell_h, u1, v1, u2, v2);
            quads++;
            left += m_CharWidths[index] * m_Scale;
        }
        // The puts moved both positions to the end; GL reads from the current position, so both
        // are rewound.
        m_Vertices.position(0);
        m_TexCoords.position(0);
        m_GL.glVertexPointer(2, GL10.GL_FLOAT, 0, m_Vertices);
        m_GL.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_TexCoords);
        // Six vertices per drawn character; skipped characters and those clipped away are not
        // counted.
        m_GL.glDrawArrays(GL10.GL_TRIANGLES, 0, quads * 6);
    }
    //---------------------------------------------------------------------------------------------
    private void PrepareBuffers(int chars) {
        // Twelve floats per character: six vertices of two coordinates each.
        int floats = chars * 12;
        // Both buffers grow together and never shrink, so a shorter string reuses the larger ones.
        if (m_Vertices == null || m_Vertices.capacity() < floats) {
            m_Vertices = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            m_TexCoords = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        m_Vertices.clear();
        m_TexCoords.clear();
    }
    //---------------------------------------------------------------------------------------------
    // Два треугольника на символ.
    private void PutQuad(float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2) {
        // Triangles (x1,y1)(x2,y1)(x1,y2) and (x2,y1)(x2,y2)(x1,y2), with the matching corners of
        // the cell in texture space; y1 is the top in the y-down space.
        m_Vertices.put(x1).put(y1).put(x2).put(y1).put(x1).put(y2);
        m_Vertices.put(x2).put(y1).put(x2).put(y2).put(x1).put(y2);
        m_TexCoords.put(u1).put(v1).put(u2).put(v1).put(u1).put(v2);
        m_TexCoords.put(u2).put(v1).put(u2).put(v2).put(u1).put(v2);
    }
    //---------------------------------------------------------------------------------------------
    public void end() {
        m_GL.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        m_GL.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
    //---------------------------------------------------------------------------------------------
    public void DestroyTexture() {
        // Hands the atlas to its Destroy and drops it. A second call does nothing, and load has to
        // run again before begin.
        if (m_Texture != null) {
            m_Texture.Destroy(m_GL);
            m_Texture = null;
        }
    }
    //---------------------------------------------------------------------------------------------
}
//---------------------------------------------------------------------------------------------
