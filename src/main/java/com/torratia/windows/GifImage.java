/*
 * Decodes a GIF on a thread that the constructor starts, and serves its frames as they become
 * available. Frame counts therefore grow while loading, and a frame past the current count reads
 * as null or as a zero delay. Frames with an odd width or height are padded by one pixel to an
 * even size. GifTexture registers with GLControl's animation list and, on each tick, swaps its
 * texture to the next frame once that frame's delay has passed.
 */
package com.torratia.windows;

import android.graphics.Bitmap;

import com.torratia.windows.gui.Texture;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * GIF image, decoded from an input stream on a background thread.
 */
public class GifImage
{
    private GifDecoder m_Decoder;
    private Thread m_DecoderThread;

    public GifImage(final InputStream is)
    {
	m_Decoder = new GifDecoder();
	m_DecoderThread = new Thread()
	{
	    @Override
	    public void run()
	    {
		try
		{
		    // Any exception or out-of-memory error ends the thread quietly, and nothing is
		    // reported to the owner.
		    m_Decoder.read(new BufferedInputStream(is));
		}
		catch (Exception e)
		{
		}
		catch (OutOfMemoryError e)
		{
		    // do nothing :)
		}
	    }
	};
	m_DecoderThread.start();
    }
    
    public void StopLoading()
    {
    	m_Decoder.StopLoading();
    }

    public Bitmap GetFirstFrame()
    {
	return (m_Decoder.getFrameCount() == 0) ? null : m_Decoder.getFrame(0);
    }

    public int GetFramesCount()
    {
	return m_Decoder.getFrameCount();
    }

    public Bitmap GetFrame(int index)
    {
    	Bitmap bmp;
	if (index >= m_Decoder.getFrameCount())
	    return null;
	else
	{
	    bmp = m_Decoder.getFrame(index);
	    final boolean odd_w = bmp.getWidth() % 2 != 0;
	    final boolean odd_h = bmp.getHeight() % 2 != 0;

	    if (odd_w || odd_h)
	    {
		// Example: a 15x10 frame becomes 16x10 through C.CreateExpandedBitmap.
		int new_w = bmp.getWidth() + (odd_w ? 1 : 0);
		int new_h = bmp.getHeight() + (odd_h ? 1 : 0);
		bmp = C.CreateExpandedBitmap(bmp, new_w, new_h);
	    }
	}
	return bmp;
    }

    public int GetFrameDelay(int index)
    {
	return (index >= m_Decoder.getFrameCount()) ? 0 : m_Decoder.getDelay(index);
    }

    /**
     * Texture that cycles through the frames of a GIF image.
     */
    public static class GifTexture extends Texture
    {
		private GifImage m_Img;
		private int m_CurFrame;
		private long m_FrameStartTime;

		private static final int DEFAULT_FRAME_TIME = 60;
	
		public GifTexture(GifImage img)
		{
		    m_CurFrame = 0;
		    m_Img = img;
		    m_FrameStartTime = System.currentTimeMillis();
		    GLControl.Instance().AddAnimation(this);
		    // Frame 0 is loaded at once; if nothing has been decoded yet, that bitmap is null.
		    SetFrame();
		}
		
		public void StopLoading()
		{
			m_Img.StopLoading();
		}
		
		@Override
		public void Destroy(GL10 gl)
		{
		    GLControl.Instance().RemoveAnimation(this);
		    DeleteTexture(GLControl.Instance().GetGLContext());
		}

		@Override
		public void ReallyDestroy(GL10 gl)
		{
		}
	
		private void SetFrame()
		{
			// Uses the GL context last stored in GLControl, not one passed in.
			DeleteTexture(GLControl.Instance().GetGLContext());
		    Bitmap bmp = m_Img.GetFrame(m_CurFrame);
		    InitTexture(GLControl.Instance().GetGLContext(), bmp);
		}
	
		public void OnTick(long ms)
		{
		    int frame_time = m_Img.GetFrameDelay(m_CurFrame);
		    if (frame_time < DEFAULT_FRAME_TIME)
		    	frame_time = DEFAULT_FRAME_TIME;
	
		    // Delays below 60 ms are raised to 60. Example: with a delay of 100 and a start of
		    // 1000, the frame advances at tick 1101 but not at 1100, and the last frame wraps to
		    // 0.
		    if (m_FrameStartTime + frame_time < ms)
		    {
				m_CurFrame++;
				if (m_CurFrame >= m_Img.GetFramesCount())
				    m_CurFrame = 0;
				SetFrame();
				m_FrameStartTime = ms;
		    }
		}
    }
}
