/*
 * Implements ITextFont as a font that does nothing: every measurement is zero, both Draw overloads
 * and DrawRawString draw nothing, and parsing or splitting a string yields an empty list.
 */
package com.torratia.windows.gui;

import com.torratia.windows.Color;

import java.util.ArrayList;
import java.util.List;

public class NullFont implements ITextFont {

  @Override
  public int GetLength (final List <TextFont.StringToken> tokens) {
	return 0;
  }

  @Override
  public float GetCharLength (final char ch) {
	return 0;
  }

  @Override
  public int GetHeight () {
	return 0;
  }

  @Override
  public void Draw (final List <TextFont.StringToken> tokens, final int x, final int y, final Color clr) {
  }

  @Override
  public void Draw (final List <TextFont.StringToken> tokens, final int x, final int y, final Color clr, final int max_width) {
  }

  @Override
  public List <TextFont.StringToken> ParseString (final String s) {
	// A new list is returned on each call, so no two callers share one instance.
	return new ArrayList <TextFont.StringToken> ();
  }

  @Override
  public void Destroy () {
  }

  @Override
  public void DrawRawString (final String ch_str, final float x, final int y, final MultiLineText.ColorF clr) {
  }

  @Override
  public List <List <TextFont.StringToken>> SplitLines (final String str, final int max_line_width, final char divider) {
	// Splitting yields no lines at all, not even one empty line, whatever the input.
	return new ArrayList <List <TextFont.StringToken>> ();
  }

}
