/*
 * Builds a unit quad as four vertices drawn as a triangle strip, scales it to a pixel size in
 * UpdateSizes, and draws it with OpenGL ES 1.x client arrays, with or without a texture. Vertex
 * positions and texture coordinates live in direct float buffers that draw hands to GL.
 * UpdateSizes refills the vertex buffer in place, while SetAngle picks one of four fixed
 * texture-coordinate tables and rebuilds the texture buffer. The texture comes from the caller or
 * from a name looked up in GraphicsCollection, and can be replaced or released between draws.
 * UpdateSizes must run before draw for anything visible to appear, since the vertex buffer starts
 * as zeros.
 */
package com.torratia.windows.gui;

import com.torratia.windows.graphics.GraphicsCollection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//--------------------------------------------------------------------------------------------------
/**
 * Простой прямоугольник.
 */
public class Rectangle {
    //----------------------------------------------------------------------------------------------
    // Угол повотора.
    public enum RotateAngle {
        /**
         * Each value selects one of the four texture_* tables in GetTexCoords; the quad's vertex
         * positions never change with the angle.
         */
        Angle_0, Angle_90, Angle_180, Angle_270
    }
    //----------------------------------------------------------------------------------------------
    // Высота.
    private int m_Height;
    // Ширина.
    private int m_Width;
    // Вершины.
    private float[] vertices = {0f, 0f, 0f, 0f, 1f, 0f, 1f, 0f, 0f, 1f, 1f, 0f};
    // Масшабированные вершины.
    private float[] scaled_vertices = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    // Варианты текстурных координат.
    private float[] texture_0 = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
    /**
     * Like texture_0, each table holds four (u, v) pairs, one per vertex in the order of vertices:
     * (0,0), (0,1), (1,0), (1,1). texture_0 maps each corner to the same texture corner, and the
     * other tables reassign the corners.
     */
    private float[] texture_90 = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};
    private float[] texture_180 = {1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f};
    private float[] texture_270 = {1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    //----------------------------------------------------------------------------------------------
    // Угол повотора.
    private RotateAngle m_Angle = RotateAngle.Angle_0;
    //----------------------------------------------------------------------------------------------
    // Буфера с вершинами и текстурными координатами.
    private FloatBuffer   vertexBuffer;
    /**
     * Both are direct buffers in native byte order, as the GL10 pointer calls in draw need.
     * textureBuffer is replaced by each BuildTexBuff, while vertexBuffer is allocated once and
     * overwritten by UpdateSizes.
     */
    private FloatBuffer   textureBuffer;
    //----------------------------------------------------------------------------------------------
    // Текстура.
    private Texture m_Texture = null;

    //----------------------------------------------------------------------------------------------
    public Rectangle() {
        // Without a texture, draw disables GL_TEXTURE_2D until SetTexture supplies one.
        CreateBuffers();
    }
    //----------------------------------------------------------------------------------------------
    public Rectangle(String texture_name) {
        // The texture is fetched by name once here; the rectangle keeps the returned object, not
        // the name.
        m_Texture = GraphicsCollection.Instance().GetTexture(texture_name);
        CreateBuffers();
    }
    //----------------------------------------------------------------------------------------------
    public Rectangle(Texture texture) {
        m_Texture = texture;
        CreateBuffers();
    }
    //----------------------------------------------------------------------------------------------
    // Получить текстурные координаты c учетом угла поворота.
    private float[] GetTexCoords() {
        // Returns the shared table itself rather than a copy, and BuildTexBuff copies it into the
        // buffer. A null m_Angle makes the switch throw NullPointerException; no current enum
        // value reaches the default branch.
        float[] coords;
        switch (m_Angle) {
            case Angle_0   :
                coords = texture_0;
                break;
            case Angle_90  :
                coords = texture_90;
                break;
            case Angle_180 :
                coords = texture_180;
                break;
            case Angle_270 :
                coords = texture_270;
                break;
            default:
                coords = texture_0;
                break;
        }
        return coords;
    }
    //----------------------------------------------------------------------------------------------
    // Установить угол поворота.
    public void SetAngle(RotateAngle angle) {
        // Unlike UpdateSizes, which overwrites the existing vertex buffer, an angle change
        // allocates a fresh 32-byte texture buffer (8 floats × 4 bytes), which draw uses on its
        // next call.
        m_Angle = angle;
        BuildTexBuff();
    }
    //----------------------------------------------------------------------------------------------
    /** This function returns the rectangle's width as last set by UpdateSizes(). <br><br>
     * @return the width of the rectangle
     */
    public int GetWidth() {
        return m_Width;
    }
    //----------------------------------------------------------------------------------------------
    public void DestroyTexture(GL10 gl) {
        // m_Texture.Destroy decides what is released; a StaticTexture ignores it and keeps its GL
        // texture. The field is cleared either way, so later draws run untextured.
        if (m_Texture != null) {
            m_Texture.Destroy(gl);
        }
        m_Texture = null;
    }
    //----------------------------------------------------------------------------------------------
    /** This function returns the height of the rectangle as last set by UpdateSizes().<br><br>
     * @return the height of the rectangle
     */
    public int GetHeight() {
        return m_Height;
    }
    //----------------------------------------------------------------------------------------------
    public boolean HasTexture() {
        return m_Texture != null;
    }
    //----------------------------------------------------------------------------------------------
    public void SetTexture(String tex_name) {
        // Each call repeats the GraphicsCollection lookup; WGraphicButton calls this on every
        // frame.
        m_Texture = GraphicsCollection.Instance().GetTexture(tex_name);
    }
    //----------------------------------------------------------------------------------------------
    public void SetTexture(Texture texture) {
        m_Texture = texture;
    }
    //----------------------------------------------------------------------------------------------
    /** The rectangle initializer. This initializes the vertexBuffer and textureBuffer.
     */
    private void CreateBuffers() {
        // Holds 12 floats, three coordinates for each of the four corners: 12 × 4 = 48 bytes. The
        // contents stay zero until UpdateSizes fills them.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        // OpenGL reads the floats in the platform's byte order, so the buffer must use it rather
        // than ByteBuffer's default big-endian order.
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        // a float is 4 bytes, therefore we multiply the number if
        // vertices with 4.
        BuildTexBuff();
    }
    //----------------------------------------------------------------------------------------------
    // Построить буффер текстурных координат.
    private void BuildTexBuff() {
        float[] texture_c = GetTexCoords();
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texture_c.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        textureBuffer = byteBuffer.asFloatBuffer();
        textureBuffer.put(texture_c);
        // Rewinding after put matters: otherwise glTexCoordPointer would start reading past the
        // eight written floats.
        textureBuffer.position(0);
    }
    //----------------------------------------------------------------------------------------------
    // Обновить размеры прямоугольника.
    public void UpdateSizes(int w, int h) {
        m_Width = w;
        m_Height = h;

        // Only x and y are scaled; the z entries of scaled_vertices start at zero and are never
        // written. For w = 200 and h = 50 the corners become (0,0), (0,50), (200,0), (200,50).
        for (int i = 0; i < 4; i++) {
            scaled_vertices[ i * 3 ] = vertices[ i * 3 ] * w;
            scaled_vertices[ i * 3 + 1 ] = vertices[ i * 3 + 1 ] * h;
        }

        // put writes from the current position, so the buffer is rewound before it, and again
        // after it so GL reads from the first vertex.
        vertexBuffer.position(0);
        vertexBuffer.put(scaled_vertices);
        vertexBuffer.position(0);
    }
    //----------------------------------------------------------------------------------------------
    /** The draw method for the square with the GL context */
    public void draw(GL10 gl) {
        // bind the previously generated texture
        if (m_Texture != null) {
            // The GL_TEXTURE_2D state set here is not reset at the end of draw, so later drawing
            // inherits it.
            gl.glEnable(GL10.GL_TEXTURE_2D);
            m_Texture.Bind(gl);
        } else {
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }

        // Point to our buffers
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // The texture-coordinate array is enabled even when texturing is off, in which case GL
        // ignores it.
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Set the face rotation
        gl.glFrontFace(GL10.GL_CW);

        // Point to our vertex buffer
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        // Both pointers refer to the buffers as they are at this call, so a SetAngle between draws
        // takes effect at the next draw.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

        // Draw the vertices as a triangle strip
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length/3);

        // Disable the client state before leaving
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // Client states are switched off so later draws by other code do not read this rectangle's
        // buffers.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}
//--------------------------------------------------------------------------------------------------
