/*
 * Edits and renders word-wrapped text inside an OpenGL view. The text lives in one buffer.
 * ParseLines computes the wrapped line starts, and OnDraw walks the buffer from the scroll line,
 * drawing each char and refreshing those starts. Touch events only record pixel positions for the
 * cursor and selection, which the next OnDraw turns into character indices, so cursor-dependent
 * edits see the result of the latest draw. Keyboard input reaches the edit methods through a
 * listener registered while the window has focus, and the chosen encoding converts bytes on load,
 * save and encoding change.
 */
package com.torratia.windows.gui;

import android.view.KeyEvent;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.GLControl;
import com.torratia.windows.KeyboardListener;
import com.torratia.windows.L;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.ScrollBar;
import com.torratia.windows.graphics.WMenu;
import com.torratia.windows.graphics.WTextEditorWindow;
import com.torratia.windows.menues.TextWindowMenu;
import com.torratia.windows.model.WindowsManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MultiLineText extends GraphicView
{
  /**
   * Each row pairs a charset name, as passed to String and getBytes, with a display label; the
   * three tables group ISO, Windows and other charsets.
   */
  public static final String[][] encoding_iso =
	  { { "ISO-8859-1", "ISO 8859-1, Latin Alphabet No. 1 " },
		{ "ISO-8859-2", "ISO-8859-2, Latin Alphabet No. 2 " },
		{ "ISO-8859-3", "ISO-8859-3, Latin Alphabet No. 3 " },
		{ "ISO-8859-4", "ISO-8859-4, Latin Alphabet No. 4 " },
		{ "ISO-8859-5", "ISO-8859-5, Latin/Cyrillic Alphabet " },
		{ "ISO-8859-6", "ISO-8859-6, Latin/Arabic Alphabet " },
		{ "ISO-8859-7", "ISO-8859-7, Latin/Greek Alphabet " },
		{ "ISO-8859-8", "ISO-8859-8, Latin/Hebrew Alphabet " },
		{ "ISO-8859-9", "ISO-8859-9, Latin Alphabet No. 5 " },
		{ "ISO-8859-13", "ISO-8859-13, Latin Alphabet No. 7 " },
		{ "ISO-8859-15", "ISO-8859-15, Latin Alphabet No. 9 " },
		{ "ISO-2022-CN", "ISO 2022, Chinese" },
		{ "ISO-2022-JP", "ISO-2022-JP, Japanese " },
		{ "ISO-2022-KR", "ISO-2022-KR, Korean " } };
  public static final String[][] encoding_windows =
	  { { "windows-1250", "windows-1250, Eastern European " },
		{ "windows-1251", "windows-1251, Cyrillic " },
		{ "windows-1252", "windows-1252, Latin-1 " },
		{ "windows-1253", "windows-1253, Greek " },
		{ "windows-1254", "windows-1254, Turkish " },
		{ "windows-1255", "windows-1255, Hebrew " },
		{ "windows-1256", "windows-1256, Arabic " },
		{ "windows-1257", "windows-1257, Baltic " },
		{ "windows-1258", "windows-1258, Vietnamese " },
		{ "windows-31j", "windows-31j, Japanese " } };
  public static final String[][] encoding_other =
	  { { "KOI8-R", "KOI8-R, Russian" },
		{ "US-ASCII", "US-ASCII" },
		{ "UTF-8", "UTF-8" },
		{ "UTF-16", "UTF-16" },
		{ "UTF-16BE", "UTF-16BE big-endian" },
		{ "UTF-16LE", "UTF-16LE little-endian" },
		{ "EUC-JP", "EUC-JP, Japanese " },
		{ "EUC-KR", "EUC-KR, Korean " },
		{ "GB18030", "GB18030, Chinese" },
		{ "GB2312", "GB2312, Chinese " },
		{ "GBK", "GBK, Chinese " } };
  /**
   * Holds the whole document; every edit goes through this buffer and later draws read it
   * directly.
   */
  private StringBuffer m_Text = new StringBuffer ();
  private int m_LastY;
  /**
   * Holds, for each line, the char index where that wrapped or newline-started line begins; -1
   * marks an entry an edit has invalidated until OnDraw writes it again.
   */
  private List<Integer> m_LinesStart = new ArrayList <Integer> ();
  /**
   * ColorF takes alpha first, so this is opaque black text, and the selection colour below is
   * opaque blue.
   */
  private ColorF m_Clr = new ColorF (1.0f, 0.0f, 0.0f, 0.0f);
  private ColorF m_SelectionClr = new ColorF (1.0f, 0.0f, 0.0f, 1.0f);
  private ScrollBar m_Bar;
  /**
   * The first visible line, kept within 0 to m_LinesCount - m_LinesOnScreen by UpdatePosition and
   * by the end of OnDraw.
   */
  private int m_StartLine = 0;
  private float m_StartPercent;
  private boolean m_Changed = false;
  private WTextEditorWindow m_Wnd;
  private String m_Encoding = "UTF-16";
  private boolean m_ReadOnly = false;
  private int m_LastWidth;
  int m_LinesCount = 99999;
  int m_LinesOnScreen;
  private boolean m_NeedToRecalculate = false;
  private long m_LastResizeTime = 0;
  /**
   * m_CursorChar is the index of the char the caret follows, with -1 meaning before the first
   * char; m_CursorX holds a pending touch x and goes back to -1 once OnDraw has resolved it to a
   * char.
   */
  private int m_CursorLine;
  private float m_CursorX;
  private int m_CursorChar;
  /**
   * Selection bounds are inclusive char indices, -1 when empty; the X and line fields hold touch
   * positions waiting for OnDraw to resolve them.
   */
  private int m_SelectionCharStart, m_SelectionCharEnd;
  private int m_SelectionStartX, m_SelectionEndX;
  private int m_SelectionStartLine, m_SelectionEndLine;
  private boolean m_SelectionMode;
  private int m_FontSize;
  ITextFont m_Font;
  private KeyboardListener m_KeyListener;
  private Rectangle m_CursorRect;

  public MultiLineText (GraphicView parent, WTextEditorWindow master_wnd) {
	super (parent);
	m_Wnd = master_wnd;
	m_Font = GraphicsCollection.Instance ().GetFont ("FONT_TEXT");
	// Forwards edit keys to this view's methods; OnWindowFocusChanged registers the listener with
	// the application only while the window is focused.
	m_KeyListener = new KeyboardListener () {

	  @Override
	  public void OnChar (final char c) {
		MultiLineText.this.OnChar (c);
	  }

	  @Override
	  public void OnBackspace () {
		MultiLineText.this.OnBackspace ();
	  }

	  @Override
	  public void OnDelete () {
		MultiLineText.this.OnDelete ();
	  }

	  @Override
	  public void OnNewLine () {
		MultiLineText.this.OnNewLine ();
	  }

	  @Override
	  public void OnKey (final int keyCode, final KeyEvent event) {
	  }
	};
	m_CursorRect = new Rectangle ("TEXTURE_TEXT_CURSOR");
	m_CursorRect.UpdateSizes (32, 32);
	// SetFontSize runs as a GL task, so the size and rewrap apply after construction; SetEncoding
	// re-decodes the current, still empty, text with the saved encoding.
	SetFontSize (Application.Instance ().GetPreferences ().GetFontSize ());
	SetEncoding (Application.Instance ().GetPreferences ().GetFontEncoding ());
  }

  public void SetScroll (final ScrollBar bar) {
	m_Bar = bar;
  }

  public void SetColor (final ColorF clr) {
	m_Clr = clr;
  }

  public boolean Unsaved () {
	return m_Changed;
  }

  public boolean IsReadOnly () {
	return m_ReadOnly;
  }

  public void SetReadOnly (final boolean read_only) {
	m_ReadOnly = read_only;
  }

  public void ScrollToPercent (final float percent) {
	m_StartPercent = percent;
	int actual_lines = m_LinesCount - m_LinesOnScreen;
	if (actual_lines < 0) {
	  actual_lines = 0;
	}
	if (m_Bar != null) {
	  m_Bar.SetScrollPosition (m_StartPercent);
	}
	m_StartLine = (int) (actual_lines * percent / 100);
	// Clearing the cursor line stops the end-of-draw visibility check from pulling the view back
	// to an old cursor line; OnDraw sets it again when it reaches the cursor char.
	m_CursorLine = -1;
  }

  public boolean IsChanged () {
	return m_Changed;
  }

  public void OnSave () {
	m_Changed = false;
	m_Wnd.UpdateTitle ();
  }

  /**
   * Returns null when the encoding name is not supported, after printing the stack trace.
   */
  public byte [] GetBytes () {
	byte [] bytes;
	try {
	  bytes = m_Text.toString ().getBytes (m_Encoding);
	} catch (final UnsupportedEncodingException e) {
	  e.printStackTrace ();
	  bytes = null;
	}
	return bytes;
  }

  public void SetSelectionMode (final boolean enabled) {
	m_SelectionMode = enabled;
	if (!m_SelectionMode) {
	  ResetSelection ();
	}
  }

  /**
   * Decodes with the current encoding and replaces the whole text; a text too large for memory
   * shows an alert and destroys the view instead.
   */
  public void SetText (final byte [] data) {
	try {
	  final String str = new String (data, m_Encoding);
	  MapText (str);
	  m_Changed = false;
	} catch (final UnsupportedEncodingException e) {
	  e.printStackTrace ();
	} catch (final OutOfMemoryError e) {
	  C.ShowMessage (L._Alert.s (), L._Err19.s ());
	  Destroy ();
	}
  }

  /**
   * Replaces the text and rebuilds the wrap, then scrolls to the top and clears selection and
   * cursor; callers that must keep the scroll save m_StartPercent first and restore it after.
   */
  private void MapText (final String str) {
	m_LinesOnScreen = (int) Math.floor ((float) GetHeight () / m_Font.GetHeight ());
	m_Text = new StringBuffer (str);
	m_LinesCount = ParseLines ();
	ScrollToPercent (0.0f);
	ResetSelection ();
	ResetCursor ();
  }

  /**
   * Computes every line start from scratch for the current width and returns the line count; an
   * empty text, or one that fits a single row with no newline, gives 1.
   */
  private int ParseLines () {
	m_LinesStart.clear ();
	final int w = GetWidth ();
	float cur_x = 0.0f;
	int cur_line = 0;
	int char_index = 0;
	m_LinesStart.add (0);
	final int len = m_Text.length ();
	for (int i = 0; i < len; i++) {
	  final char ch = m_Text.charAt (i);
	  char_index++;
	  // char_index is already past the newline here, so the next line starts at the char after it.
	  if (ch == '\n') {
		cur_x = 0.0f;
		cur_line++;
		m_LinesStart.add (char_index);
	  } else {
		final float ch_len = m_Font.GetCharLength (ch);
		cur_x += ch_len;
		// When a character overflows the width, it becomes the first character of the next line,
		// so x restarts at that character's own width and the line starts at its index.
		if (cur_x >= w) {
		  cur_x = (int) ch_len;
		  cur_line++;
		  m_LinesStart.add (char_index - 1);
		}
	  }
	}
	m_LastWidth = w;
	return cur_line + 1;
  }

  /**
   * Writes a line start, appending when the index equals the list size and adding zero
   * placeholders first when the index lies further out.
   */
  public void SetLineStartChar (final int line_index, final int char_pos) {
	if (line_index > m_LinesStart.size ()) {
	  for (int i = 0; i <= line_index - m_LinesStart.size (); i++) {
		m_LinesStart.add (0);
	  }
	  m_LinesStart.set (line_index, char_pos);
	  return;
	}
	if (line_index == m_LinesStart.size ()) {
	  m_LinesStart.add (char_pos);
	} else {
	  m_LinesStart.set (line_index, char_pos);
	}
  }

  /**
   * After an edit at char_index, invalidates the first start at or after that index and every
   * later start, since wrapping past the edit point may shift; OnDraw fills them in as it draws.
   */
  public void ResetLineStartFrom (final int char_index) {
	boolean reset = false;
	for (int i = 0; i < m_LinesStart.size (); i++) {
	  if (m_LinesStart.get (i) >= char_index) {
		reset = true;
	  }
	  if (reset) {
		m_LinesStart.set (i, -1);
	  }
	}
  }

  /**
   * Unknown or invalidated starts fall back to 0, which makes OnDraw scan from the beginning of
   * the text.
   */
  private int GetStartCharacter (final int start_line) {
	if (start_line < m_LinesStart.size ()) {
	  final int v = m_LinesStart.get (start_line);
	  if (v != -1) {
		return v;
	  }
	}
	return 0;
  }

  /**
   * Colour with alpha first, then red, green and blue, as handed to DrawRawString.
   */
  class ColorF {
	public ColorF (final float aa, final float rr, final float gg, final float bb) {
	  a = aa;
	  r = rr;
	  g = gg;
	  b = bb;
	}

	float a, r, g, b;
  }

  @Override
  public void OnDraw (final GL10 gl) {
	if (m_Text.length () == 0) {
	  return;
	}
	final int w = GetWidth ();
	float cur_x = 0.0f;
	final int font_height = m_Font.GetHeight ();
	int cur_line = 0;
	int char_index = 0;
	final int start_character = GetStartCharacter (m_StartLine);
	if (start_character != 0) {
	  char_index = start_character;
	  cur_line = m_StartLine;
	}
	final int text_len = m_Text.length ();
	// char_index advances once per iteration in both branches, so it always equals i.
	for (int i = char_index; i < text_len; i++) {
	  final char ch = m_Text.charAt (i);
	  if (m_CursorChar == char_index) {
		m_CursorLine = cur_line;
	  }
	  if (ch == '\n') {
		cur_x = 0.0f;
		cur_line++;
		// A cursor sitting on a newline is drawn at the start of the following line.
		if (char_index == m_CursorChar) {
		  gl.glPushMatrix ();
		  gl.glTranslatef (GetAbsX () + cur_x, GetAbsY () + (cur_line - m_StartLine) * font_height, 0);
		  m_CursorRect.draw (gl);
		  gl.glPopMatrix ();
		}
		char_index++;
		// Same convention as ParseLines: the line after a newline begins at the next char.
		SetLineStartChar (cur_line, char_index);
	  } else {
		final String ch_str = ch + "";
		final float ch_len = m_Font.GetCharLength (ch);
		final int next_x = (int) (cur_x + ch_len);
		// Wraps before drawing the char that would cross the width, so that char starts the new
		// line and its own index is stored as the start.
		if (next_x >= w) {
		  cur_x = 0.0f;
		  cur_line++;
		  SetLineStartChar (cur_line, char_index);
		}
		if (cur_line >= m_StartLine) {
		  if (m_CursorX != -1) {
			// The first char on the touched line at or right of the touch x puts the caret just
			// before it.
			if (cur_x >= m_CursorX && cur_line == m_CursorLine) {
			  m_CursorChar = char_index - 1;
			  m_CursorX = -1;
			}
			else if (cur_line > m_CursorLine) {
			  // If the scan has moved past the touched line, the touch was right of its last char;
			  // for a line ended by a newline, char_index - 1 is that newline, so the caret lands
			  // just before it.
			  m_CursorChar = char_index - 2;
			  m_CursorX = -1;
			}
		  }
		  // Selection start control
		  if (m_SelectionMode) {
			// The selection starts at the first char at or right of the touch on the start line,
			// or at the first char of any later line.
			if (m_SelectionStartX != -1 && (cur_x >= m_SelectionStartX && cur_line == m_SelectionStartLine || cur_line > m_SelectionStartLine)) {
			  m_SelectionCharStart = char_index - 1;
			  m_SelectionCharEnd = char_index - 1;
			  m_SelectionStartX = -1;
			}
			// Selection end control
			if (m_SelectionEndX != -1 && cur_x <= m_SelectionEndX && char_index >= m_SelectionCharStart && cur_line <= m_SelectionEndLine && char_index > m_SelectionCharEnd) {
			  m_SelectionCharEnd = char_index;
			}
		  }

		  // The line just below the visible area is still scanned but not drawn, so a cursor or
		  // selection there still resolves; scanning stops at the line after it.
		  if (cur_line >= m_StartLine + m_LinesOnScreen + 1) {
			break;
		  }
		  if (cur_line < m_StartLine + m_LinesOnScreen) {
			// Selection draw
			final ColorF f = char_index >= m_SelectionCharStart && char_index <= m_SelectionCharEnd ? m_SelectionClr : m_Clr;
			m_Font.DrawRawString (ch_str, GetAbsX () + cur_x, GetAbsY () + (cur_line - m_StartLine) * font_height, f);
		  }
		  // Cursor draw
		  if (char_index == m_CursorChar) {
			gl.glPushMatrix ();
			gl.glTranslatef (GetAbsX () + cur_x + ch_len, GetAbsY () + (cur_line - m_StartLine) * font_height, 0);
			m_CursorRect.draw (gl);
			gl.glPopMatrix ();
		  }
		  cur_x += ch_len;
		}
		char_index++;
	  }
	}
	// A touch right of all text on the cursor line, or below the last line, puts the caret after
	// the last char scanned.
	if (m_CursorX != -1 && (m_CursorX >= cur_x && cur_line == m_CursorLine || m_CursorLine > cur_line)) {
	  m_CursorChar = char_index - 1;
	  m_CursorX = -1;
	}
	// A caret at -1 is drawn at the top-left corner, and only while the view is scrolled to the
	// top.
	if (m_CursorChar == -1 && m_StartLine == 0) {
	  gl.glPushMatrix ();
	  gl.glTranslatef (GetAbsX (), GetAbsY (), 0);
	  m_CursorRect.draw (gl);
	  gl.glPopMatrix ();
	}
	if (m_CursorLine >= m_StartLine + m_LinesOnScreen) {
	  m_StartLine = m_CursorLine - m_LinesOnScreen + 1;
	} else if (m_CursorLine < m_StartLine && m_CursorLine != -1) {
	  m_StartLine = m_CursorLine;
	}
	if (m_StartLine + m_LinesOnScreen >= m_LinesCount) {
	  m_StartLine = m_LinesCount - m_LinesOnScreen;
	}
	if (m_StartLine < 0) {
	  m_StartLine = 0;
	}
	// The selection end touch is consumed once per draw; the next move event supplies a new one.
	m_SelectionEndX = -1;
  }

  @Override
  public void OnTick (final long time_ms) {
	// Re-wrap the lines once the size has been stable for a while
	if (m_NeedToRecalculate && System.currentTimeMillis () - m_LastResizeTime > 300) {
	  // The rewrap is queued as a GL task and keeps the current scroll percent; resizes at 0 and
	  // 100 ms push it to the first tick after 400 ms.
	  GLControl.Instance ().AddTask (new GLControl.GLTask () {

		@Override
		public void Run () {
		  m_LinesCount = ParseLines ();
		  ScrollToPercent (m_StartPercent);
		}
	  });
	  m_NeedToRecalculate = false;
	}
  }

  /**
   * Pairs a string token with its line, x and char index, each -1 until assigned.
   */
  class MappedToken {
	TextFont.StringToken token;
	int line = -1;
	int x = -1;
	int char_index = -1;

	public MappedToken (final TextFont.StringToken token) {
	  this.token = token;
	}
  }

  private void ResetSelection () {
	m_SelectionStartX = -1;
	m_SelectionStartLine = -1;
	m_SelectionEndX = -1;
	m_SelectionEndLine = -1;
	m_SelectionCharStart = -1;
	m_SelectionCharEnd = -1;
  }

  /**
   * All three at -1 means the caret sits before the first char and no touch is pending.
   */
  private void ResetCursor () {
	m_CursorX = -1;
	m_CursorLine = -1;
	m_CursorChar = -1;
  }

  @Override
  public boolean OnTouchEvent (final TouchEvent event, final int x, final int y) {
	if (event == TouchEvent.Event_Down) {
	  m_LastY = y;
	  m_CursorX = x;
	  // Maps y to a line: round(y / height - 0.5) acts as a floor, so with height 20, y = 35 gives
	  // 1.25, which rounds to 1, i.e. line m_StartLine + 1.
	  m_CursorLine = (int) (m_StartLine + Math.round (((float) y / m_Font.GetHeight () - 0.5)));
	  // The char is left unresolved so that the next OnDraw places the caret from m_CursorX and
	  // m_CursorLine.
	  m_CursorChar = -1;
	  if (m_SelectionMode) {
		m_SelectionStartX = x;
		m_SelectionStartLine = (int) (m_StartLine + Math.round (((float) y / m_Font.GetHeight () - 0.5)));
		m_SelectionEndX = m_SelectionStartX;
		m_SelectionEndLine = m_SelectionStartLine;
	  }
	}
	if (event == TouchEvent.Event_Move) {
	  m_CursorX = x;
	  m_CursorLine = (int) (m_StartLine + Math.round (((float) y / m_Font.GetHeight () - 0.5)));
	  if (m_SelectionMode) {
		m_SelectionEndX = x;
		m_SelectionEndLine = (int) (m_StartLine + Math.round (((float) y / m_Font.GetHeight () - 0.5)));
	  } else {
		// Without selection mode, dragging scrolls one line each time the finger travels more than
		// a font height; moving down shows earlier lines.
		final int dy = y - m_LastY;
		if (Math.abs (dy) > m_Font.GetHeight ()) {
		  if (dy > 0) {
			UpdatePosition (m_StartLine - 1);
		  } else {
			UpdatePosition (m_StartLine + 1);
		  }
		  m_LastY = y;
		}
	  }
	}
	if (event == TouchEvent.Event_Secondary_Down) {
	  // A secondary press opens the edit menu at the touch point, converted to absolute
	  // coordinates.
	  final WMenu context_menu = TextWindowMenu.CreateEditMenu (WindowsManager.Instance ().GetDesktop (), m_Wnd, true);
	  C.MoveContextMenuTo (context_menu, GetAbsX () + x, GetAbsY () + y);
	}
	return false;
  }

  /**
   * Clamps the start line to the scrollable range, then derives the scroll bar percent: with 50
   * lines, 10 on screen and start 20, it is 20 / 40 * 100 = 50.
   */
  private void UpdatePosition (final int new_start_line) {
	m_StartLine = new_start_line;
	if (m_StartLine > m_LinesCount - m_LinesOnScreen) {
	  m_StartLine = m_LinesCount - m_LinesOnScreen;
	}
	if (m_StartLine < 0) {
	  m_StartLine = 0;
	}
	// When every line fits on screen there is nothing to scroll, and the percent stays 0.
	m_StartPercent = m_LinesCount > m_LinesOnScreen
		? (float) m_StartLine / (m_LinesCount - m_LinesOnScreen) * 100.0f : 0.0f;
	if (m_Bar != null) {
	  m_Bar.SetScrollPosition (m_StartPercent);
	}
  }

  @Override
  public void OnSizeChanged (final int w, final int h) {
	m_LastResizeTime = System.currentTimeMillis ();
	m_NeedToRecalculate = true;
	m_LinesOnScreen = (int) ((float) GetHeight () / m_Font.GetHeight ());

  }

  @Override
  public void OnDestroy (final GL10 gl) {
  }

  public void Cut () {
	// Copy must run first, because Erase clears the selection it reads.
	Copy ();
	Erase ();
  }

  public void Copy () {
	// The selection end is inclusive, so a single char has end equal to start.
	if (m_SelectionCharStart < 0 || m_SelectionCharEnd < m_SelectionCharStart) {
	  return;
	}
	final String copy = m_Text.substring (m_SelectionCharStart, m_SelectionCharEnd + 1);
	Application.Instance ().SetTextClipbuffer (copy);
  }

  /**
   * Inserts after the caret, then rebuilds the wrap; MapText resets the cursor and scroll, so the
   * saved percent is restored afterwards.
   */
  public void Paste () {
	final String text2paste = Application.Instance ().GetTextClipbuffer ();
	if (text2paste == null) {
	  return;
	}
	final float percent = m_StartPercent;
	m_Text.insert (m_CursorChar + 1, text2paste);
	ResetSelection ();
	MapText (m_Text.toString ());
	m_Changed = true;
	m_Wnd.UpdateTitle ();
	ScrollToPercent (percent);
  }

  public void OnChar (final char ch) {
	if (m_ReadOnly) {
	  return;
	}
	// A caret past the end is pulled back to the last char before the new char is inserted after
	// it.
	if (m_CursorChar > m_Text.length ()) {
	  m_CursorChar = m_Text.length () - 1;
	}
	m_Text.insert (m_CursorChar + 1, ch);
	// Only invalidates cached line starts; m_LinesCount is not recounted here.
	ResetLineStartFrom (m_CursorChar);
	m_CursorChar++;
	m_Changed = true;
	m_Wnd.UpdateTitle ();
  }

  public void OnBackspace () {
	if (m_ReadOnly) {
	  return;
	}
	// The caret index names the char before the caret, so backspace removes that char; at -1 there
	// is nothing before it.
	if (m_CursorChar == -1 || m_CursorChar >= m_Text.length ()) {
	  return;
	}
	m_Text.deleteCharAt (m_CursorChar);
	m_CursorChar--;
	ResetLineStartFrom (m_CursorChar);
	m_Changed = true;
	m_Wnd.UpdateTitle ();
  }

  public void OnDelete () {
	if (m_ReadOnly) {
	  return;
	}
	// Deletes the char after the cursor, so there must be one; -1 puts the cursor before the
	// first char.
	if (m_CursorChar >= m_Text.length () - 1) {
	  return;
	}
	m_Text.deleteCharAt (m_CursorChar + 1);
	ResetLineStartFrom (m_CursorChar);
	m_Changed = true;
	m_Wnd.UpdateTitle ();
  }

  public void OnNewLine () {
	if (m_ReadOnly) {
	  return;
	}
	OnChar ('\n');
	// Adds the line the newline created, then re-clamps the scroll with the new count.
	m_LinesCount++;
	UpdatePosition (m_StartLine);
  }

  public void OnWindowFocusChanged (final boolean focus) {
	if (focus) {
	  Application.Instance ().SetKeyListener (m_KeyListener);
	} else {
	  Application.Instance ().RemoveKeyListener (m_KeyListener);
	}
  }

  public void SelectAll () {
	// Selects index 0 through the last char inclusive; an empty text leaves the selection
	// unchanged.
	if (m_Text.length () > 0) {
	  m_SelectionCharStart = 0;
	  m_SelectionCharEnd = m_Text.length () - 1;
	}
  }

  /**
   * Removes the inclusive selection by rebuilding the text around it, keeping the scroll percent
   * across the MapText reset.
   */
  public void Erase () {
	if (m_SelectionCharStart < 0 || m_SelectionCharEnd < m_SelectionCharStart) {
	  return;
	}
	final float percent = m_StartPercent;
	final String pt1 = m_Text.substring (0, m_SelectionCharStart);
	final String pt2 = m_Text.substring (m_SelectionCharEnd + 1, m_Text.length ());
	final String res = pt1.concat (pt2);
	ResetSelection ();
	MapText (res);
	m_Changed = true;
	m_Wnd.UpdateTitle ();
	ScrollToPercent (percent);
  }

  public int GetFontSize () {
	return m_FontSize;
  }

  public void SetFontSize (final int sz) {
	// Runs on the GL thread. The caret height follows the font, so size 20 gives 30, and the size
	// is saved to preferences. The cast fails unless the collection's font is a ScaledTextFont.
	GLControl.Instance ().AddTask (new GLControl.GLTask () {
	  @Override
	  public void Run () {
		m_FontSize = sz;
		((ScaledTextFont) m_Font).SetSize (m_FontSize);
		MapText (m_Text.toString ());
		m_CursorRect.UpdateSizes (32, (int) (1.5 * m_FontSize));
		Application.Instance ().GetPreferences ().SetFontSize (m_FontSize);
	  }
	});
  }

  public String GetEncoding () {
	return m_Encoding;
  }

  /**
   * Reads the bytes in the old encoding, then decodes the same bytes with the new one, so the text
   * is reinterpreted rather than converted; the choice is also saved.
   */
  public void SetEncoding (final String enc) {
	final byte [] data = GetBytes ();
	m_Encoding = enc;
	Application.Instance ().GetPreferences ().SetFontEncoding (m_Encoding);
	SetText (data);
  }

  /**
   * Only changes the encoding used by later GetBytes calls; the text stays as it is and is marked
   * unsaved.
   */
  public void Convert2Encoding (final String enc) {
	m_Encoding = enc;
	Application.Instance ().GetPreferences ().SetFontEncoding (m_Encoding);
	m_Changed = true;
	m_Wnd.UpdateTitle ();
  }

  public void AppendText (final String text, final int chars_limit) {
	// Queued on the GL thread; keeps only the last chars_limit chars, so a limit of 1000 over 1200
	// chars drops the first 200, then scrolls to the bottom.
	GLControl.Instance ().AddTask (new GLControl.GLTask () {

	  @Override
	  public void Run () {
		m_Text.append (text);
		String res_text = m_Text.toString ();
		if (res_text.length () > chars_limit) {
		  res_text = res_text.substring (res_text.length () - chars_limit, res_text.length ());
		}
		MapText (res_text);
		ScrollToPercent (100.0f);
	  }
	});
  }

  public String GetText () {
	return m_Text.toString ();
  }

  public void Clear () {
	// MapText already scrolls to the top; clearing still counts as an unsaved change.
	MapText ("");
	ScrollToPercent (0.0f);
	m_Changed = true;
	m_Wnd.UpdateTitle ();
  }

  public void GoToStart () {
	ResetCursor ();
	ScrollToPercent (0.0f);
  }

  public void GoToEnd () {
	// Puts the caret after the last char; with an empty text this is -1, the start.
	m_CursorChar = m_Text.length () - 1;
	ScrollToPercent (100.0f);
  }

}
