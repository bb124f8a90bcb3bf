package com.torratia.windows.gui;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------------------------------------------------
/**
 * Простая OpenGL текстура.
 */
public class SimpleTexture extends Texture {

    //----------------------------------------------------------------------------------------------
    // Конструктор текстуры.
    public SimpleTexture(GL10 gl, Bitmap bmp) {
        InitTexture(gl, bmp);
    }
    //----------------------------------------------------------------------------------------------
    // Конструктор текстуры.
    public SimpleTexture(GL10 gl, Bitmap bmp, int width, int height) {
        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
        InitTexture(gl, bitmap);
        // The scaled copy can be recycled right after upload because InitTexture has already
        // copied its pixels to GL. At the same size the source itself comes back, and the
        // caller's bitmap stays.
        if (bitmap != bmp)
            bitmap.recycle();
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void Destroy(GL10 gl) {
        // Called by Rectangle.DestroyTexture, so a SimpleTexture is really freed on an ordinary
        // destroy.
        int[] tex = {textureId};
        gl.glDeleteTextures(1, tex, 0);
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void ReallyDestroy(GL10 gl) {
        // Both paths delete the GL texture the same way.
        Destroy(gl);
    }
    //----------------------------------------------------------------------------------------------
}
