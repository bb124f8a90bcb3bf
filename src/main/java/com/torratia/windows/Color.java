/*
 * Mutable RGBA colour with one short per channel, meant for 0 to 255, that converts to and from
 * Android's packed ARGB int and can be stored through Java serialization.
 */
package com.torratia.windows;

import java.io.Serializable;

public class Color implements Serializable
{

    private static final long serialVersionUID = -924114052265952243L;

    /** Color component */
    public short r, g, b, a;

    /**
     * All channels are zero, which gives transparent black.
     */
    public Color()
    {
	r = 0;
	g = 0;
	b = 0;
	a = 0;
    }

    public Color(short R, short G, short B, short A)
    {
	r = R;
	g = G;
	b = B;
	a = A;
    }

    public Color(int R, int G, int B, int A)
    {
	r = (short) R;
	g = (short) G;
	b = (short) B;
	a = (short) A;
    }

    /**
     * Alpha defaults to 255, which is fully opaque.
     */
    public Color(int R, int G, int B)
    {
	r = (short) R;
	g = (short) G;
	b = (short) B;
	a = 255;
    }

    public void SetColor(int R, int G, int B, int A)
    {
	r = (short) R;
	g = (short) G;
	b = (short) B;
	a = (short) A;
    }

    public Color MakeClone()
    {
	return new Color(r, g, b, a);
    }

    public int ToInt()
    {
	return android.graphics.Color.argb(a, r, g, b);
    }

    /**
     * Index 0 to 3 picks r, g, b or a; any other index changes nothing.
     */
    public void SetComponent(int i, int val)
    {
	switch (i)
	{
	case 0:
	    r = (short) val;
	    break;
	case 1:
	    g = (short) val;
	    break;
	case 2:
	    b = (short) val;
	    break;
	case 3:
	    a = (short) val;
	    break;
	}
    }

    /**
     * This is the inverse of ToInt: 0x80FF0000 gives r 255, g 0, b 0, a 128.
     */
    public void FromInt(int i)
    {
	r = (short) android.graphics.Color.red(i);
	g = (short) android.graphics.Color.green(i);
	b = (short) android.graphics.Color.blue(i);
	a = (short) android.graphics.Color.alpha(i);
    }

}
