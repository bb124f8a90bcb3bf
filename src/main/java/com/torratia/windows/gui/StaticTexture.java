/*
 * Uploads an app resource image as a GL texture that survives ordinary Destroy calls. The resource
 * is decoded to a bitmap, passed to InitTexture and recycled. Destroy does nothing, and only
 * ReallyDestroy deletes the GL texture name.
 */
package com.torratia.windows.gui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torratia.windows.Application;

import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------------------------------------------------
/**
 * Текстура из ресурсов, удаляется только через ReallyDestroy.
 */
public class StaticTexture extends Texture {

    //----------------------------------------------------------------------------------------------
    public StaticTexture(GL10 gl, int res_id) {
        Bitmap bitmap = BitmapFactory.decodeResource(Application.Instance().getResources(), res_id);
        InitTexture(gl, bitmap);
        bitmap.recycle();
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void Destroy(GL10 gl) {
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public void ReallyDestroy(GL10 gl) {
        // Deletes the single texture name held in textureId, which Rectangle.DestroyTexture never
        // reaches because it calls Destroy.
        int[] tex = {textureId};
        gl.glDeleteTextures(1, tex, 0);
    }
    //----------------------------------------------------------------------------------------------
}
