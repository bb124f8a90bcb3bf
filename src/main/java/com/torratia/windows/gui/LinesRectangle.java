/*
 * Keeps the four corners of a rectangle anchored at the origin of the current matrix in a direct
 * float buffer and draws them with GL ES 1.x client vertex arrays. UpdateSizes must run before
 * draw: until then the buffer holds only zeros, so nothing of any size appears.
 */
package com.torratia.windows.gui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//--------------------------------------------------------------------------------------------------
/**
 * Untextured rectangle drawn as its outline (a line loop) or filled, in the current colour.
 */
public class LinesRectangle {
    //----------------------------------------------------------------------------------------------
    // Залить прямоугольник или нарисовать только рамку.
    private boolean m_Fill;
    // Толщина линии.
    private float m_LineWidth = 1f;
    // Вершины по кругу: (0,0), (w,0), (w,h), (0,h).
    private float[] m_Vertices = new float[8];
    private FloatBuffer m_VertexBuffer;

    //----------------------------------------------------------------------------------------------
    public LinesRectangle(boolean fill) {
        m_Fill = fill;
        // Eight floats of 4 bytes each; GL reads the buffer directly, so it must be direct and in
        // native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(m_Vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        m_VertexBuffer = byteBuffer.asFloatBuffer();
    }
    //----------------------------------------------------------------------------------------------
    public void SetLineWidth(int width) {
        m_LineWidth = width;
    }
    //----------------------------------------------------------------------------------------------
    public void SetFillMode(boolean fill) {
        m_Fill = fill;
    }
    //----------------------------------------------------------------------------------------------
    // Обновить размеры прямоугольника.
    public void UpdateSizes(int w, int h) {
        // Only the w and h coordinates change; the other four stay 0. UpdateSizes(10, 5) gives
        // (0,0), (10,0), (10,5), (0,5).
        m_Vertices[2] = w;
        m_Vertices[4] = w;
        m_Vertices[5] = h;
        m_Vertices[7] = h;
        // Rewound before the write and again after it, so GL reads from the first float.
        m_VertexBuffer.position(0);
        m_VertexBuffer.put(m_Vertices);
        m_VertexBuffer.position(0);
    }
    //----------------------------------------------------------------------------------------------
    public void draw(GL10 gl) {
        // Texturing is left off afterwards, so a following textured draw has to turn it on again.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glLineWidth(m_LineWidth);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_VertexBuffer);
        // A fan over the four corners in loop order makes the two triangles of the filled
        // rectangle.
        gl.glDrawArrays(m_Fill ? GL10.GL_TRIANGLE_FAN : GL10.GL_LINE_LOOP, 0, 4);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
    //----------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------
