package com.torratia.windows.gui;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------------------------------------------------
/**
 * Base of every GL texture: owns one texture name, uploads a bitmap into it and binds it.
 * Subclasses decide in Destroy and ReallyDestroy when the name is really given back to GL.
 */
public abstract class Texture {

    //----------------------------------------------------------------------------------------------
    // Имя текстуры в GL, 0 пока текстура не создана.
    protected int textureId = 0;

    //----------------------------------------------------------------------------------------------
    // Создать текстуру из картинки. Without a bitmap no texture is made and textureId stays 0.
    protected void InitTexture(GL10 gl, Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        int[] tex = new int[1];
        gl.glGenTextures(1, tex, 0);
        // GL never gives out 0 as a name, so 0 keeps meaning no texture.
        textureId = tex[0];

        // The parameters below apply to the bound texture, so it is bound first.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Clamping keeps the far edge from mixing in texels of the opposite edge.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // GL keeps its own copy of the pixels, so the caller may recycle the bitmap afterwards, as
        // GLText does.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
    }
    //----------------------------------------------------------------------------------------------
    // Удалить текстуру из GL; does nothing while no texture was made.
    protected void DeleteTexture(GL10 gl) {
        if (textureId != 0) {
            int[] tex = {textureId};
            gl.glDeleteTextures(1, tex, 0);
            // Reset so a second call doesn't delete a name GL may since have given to another
            // texture.
            textureId = 0;
        }
    }
    //----------------------------------------------------------------------------------------------
    public void Bind(GL10 gl) {
        // With no texture made this binds 0, no texture.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }
    //----------------------------------------------------------------------------------------------
    public abstract void Destroy(GL10 gl);
    //----------------------------------------------------------------------------------------------
    public abstract void ReallyDestroy(GL10 gl);
    //----------------------------------------------------------------------------------------------
}
