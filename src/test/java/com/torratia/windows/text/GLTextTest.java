/*
 * Checks that GLText measures a string as the sum of its characters' widths, and that setScale
 * multiplies widths, lengths and line height by the scale.
 */
package com.torratia.windows.text;

import com.torratia.windows.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import glstub.NullGL10;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GLTextTest
{
	@Test
	public void lengthIsTheSumOfTheCharWidthsAndFollowsTheScale()
	{
		GLText text = new GLText(new NullGL10(), Application.Instance().getAssets(), (char) 0, (char) 0x128);
		text.load("LiberationSerif-Regular.ttf", 24, 2, 2);

		float w = text.getCharWidth('W');
		float i = text.getCharWidth('i');
		assertTrue(w > i && i > 0);
		assertEquals(w + i + w, text.getLength("WiW"), 0.001f);
		float height = text.getHeight();
		assertTrue(height > 20);

		text.setScale(0.5f);
		assertEquals(w / 2, text.getCharWidth('W'), 0.001f);
		assertEquals((w + i + w) / 2, text.getLength("WiW"), 0.001f);
		assertEquals(height / 2, text.getHeight(), 0.001f);
		// Outside its range a drawer measures nothing.
		assertEquals(0f, text.getCharWidth('\u0416'), 0f);
	}
}
