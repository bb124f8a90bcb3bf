package com.torratia.windows.gui;

import android.view.KeyEvent;

import com.torratia.windows.AppDriver;
import com.torratia.windows.Application;
import com.torratia.windows.L;
import com.torratia.windows.graphics.GraphicsCollection;
import com.torratia.windows.graphics.ScrollBar;
import com.torratia.windows.graphics.WTextEditorWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
	/** The editor's font, recording each character that the editor draws. */
	static class RecordingFont extends ScaledTextFont
	{
		final List<String> chars = new ArrayList<String>();
		final List<float[]> places = new ArrayList<float[]>();
		final List<MultiLineText.ColorF> colors = new ArrayList<MultiLineText.ColorF>();

		RecordingFont(TextFont original)
		{
			super(original, original.GetSize());
		}

		@Override
		public void DrawRawString(String str, float x, int y, MultiLineText.ColorF clr)
		{
			chars.add(str);
			places.add(new float[] {x, y});
			colors.add(clr);
			// Still draws, so the editor behaves as with the plain font.
			super.DrawRawString(str, x, y, clr);
		}

		/**
		 * Clears the lists first, so they hold only the one frame drawn here.
		 */
		String Frame(AppDriver app)
		{
			chars.clear();
			places.clear();
			colors.clear();
			app.Frames(1);
			// Line breaks are not drawn, so "Hello\nworld" comes back as "Helloworld".
			return String.join("", chars);
		}
	}

	@SuppressWarnings("unchecked")
	static RecordingFont Record()
	{
		// Reaches the private font map by reflection and puts the recording font under FONT_TEXT;
		// each test calls this after Start and before opening the editor.
		Map<String, ITextFont> fonts = (Map<String, ITextFont>) AppDriver.Get(GraphicsCollection.Instance(), "m_Fonts");
		// Built on the wrapped font's m_Original, at that font's own size.
		RecordingFont font = new RecordingFont((TextFont) AppDriver.Get(fonts.get("FONT_TEXT"), "m_Original"));
		fonts.put("FONT_TEXT", font);
		return font;
	}

	static void Key(AppDriver app, int code)
	{
		app.activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		app.Frames(3);
	}

	static File Write(String name, byte[] data) throws Exception
	{
		AppDriver.DesktopDir().mkdirs();
		File f = new File(AppDriver.DesktopDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/** Double-taps the file's desktop icon: with the default setting a text file opens in the editor. */
	static WTextEditorWindow Open(AppDriver app, String name)
	{
		// The wait keeps the double tap apart from any earlier tap.
		app.Wait(450);
		app.DoubleTap(app.Icon(name));
		assertTrue(app.WaitFor(() -> app.Window(name) != null, 2000));
		app.Frames(4);
		return (WTextEditorWindow) app.Window(name);
	}

	static MultiLineText Text(WTextEditorWindow editor)
	{
		return (MultiLineText) AppDriver.Get(editor, "m_TextView");
	}

	static String Read(File f) throws Exception
	{
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Taps just right of the left edge of the n-th drawn character. */
	static void TapChar(AppDriver app, RecordingFont font, int n)
	{
		app.Tap((int) font.places.get(n)[0] + 1, (int) font.places.get(n)[1] + 14);
	}

	static int Messages(AppDriver app)
	{
		return AppDriver.FindAll(app.Desktop(), com.torratia.windows.graphics.WMessageBox.class).size();
	}

	@Test
	public void editorShowsTypesSelectsSavesAndCloses() throws Exception
	{
		AppDriver.MountStorage();
		File note = Write("note.txt", "Hello\nworld".getBytes("UTF-8"));
		AppDriver app = AppDriver.Start();
		RecordingFont font = Record();
		WTextEditorWindow editor = Open(app, "note.txt");
		MultiLineText text = Text(editor);

		// The text shows, in opaque black.
		assertEquals("Hello\nworld", text.GetText());
		assertEquals("Helloworld", font.Frame(app));
		for (MultiLineText.ColorF c : font.colors)
		{
			assertEquals(1f, c.a, 0f);
			assertEquals(0f, c.r + c.g + c.b, 0f);
		}

		// A tap places the cursor; keys type (Shift types nothing), delete backwards and forwards,
		// and break the line.
		TapChar(app, font, 6);
		Key(app, KeyEvent.KEYCODE_Z);
		Key(app, KeyEvent.KEYCODE_SHIFT_LEFT);
		assertEquals("Hello\nwozrld", text.GetText());
		assertEquals("note.txt*", editor.GetTitle());
		// After the Z the cursor follows it: DEL takes the z, FORWARD_DEL the r, and ENTER breaks
		// "wo|ld" into "wo\nld".
		Key(app, KeyEvent.KEYCODE_DEL);
		Key(app, KeyEvent.KEYCODE_FORWARD_DEL);
		Key(app, KeyEvent.KEYCODE_ENTER);
		assertEquals("Hello\nwo\nld", text.GetText());

		// The button at index 4 saves: the file gets the text and the title loses its star.
		app.Tap(AppDriver.FindAll(editor, WGraphicButton.class).get(4));
		assertEquals("Hello\nwo\nld", Read(note));
		assertEquals("note.txt", editor.GetTitle());

		// Selection mode: a drag selects, a tap selects one character; selected text is blue.
		font.Frame(app);
		app.Tap(AppDriver.FindAll(editor, WGraphicCheckButton.class).get(0));
		app.Wait(450);
		// From drawn character 1 to 3, both ends included: "ell".
		app.Drag((int) font.places.get(1)[0] + 1, (int) font.places.get(1)[1] + 14, (int) font.places.get(3)[0] + 1, (int) font.places.get(3)[1] + 14);
		com.torratia.windows.FileWindowTest.Menu(app, editor, L._edit, L._Copy.s());
		assertEquals("ell", Application.Instance().GetTextClipbuffer());
		font.Frame(app);
		// Drawn character 2 is an l inside the selected "ell".
		MultiLineText.ColorF selected = font.colors.get(2);
		assertEquals(1f, selected.a, 0f);
		assertEquals(1f, selected.b, 0f);
		app.Wait(450);
		TapChar(app, font, 1);
		com.torratia.windows.FileWindowTest.Menu(app, editor, L._edit, L._Cut.s());
		assertEquals("e", Application.Instance().GetTextClipbuffer());
		assertEquals("Hllo\nwo\nld", text.GetText());

		// A second tap on the check button leaves selection mode before pasting.
		app.Tap(AppDriver.FindAll(editor, WGraphicCheckButton.class).get(0));
		// After the button at index 7, pasted and typed text lands at the end of the text.
		app.Tap(AppDriver.FindAll(editor, WGraphicButton.class).get(7));
		com.torratia.windows.FileWindowTest.Menu(app, editor, L._edit, L._Paste.s());
		assertEquals("Hllo\nwo\nlde", text.GetText());
		com.torratia.windows.FileWindowTest.Menu(app, editor, L._edit, L._SelectAll.s());
		com.torratia.windows.FileWindowTest.Menu(app, editor, L._edit, L._Erase.s());
		assertEquals("", text.GetText());

		// Close on a changed text asks; not saving closes once and keeps the file.
		com.torratia.windows.FileWindowTest.Menu(app, editor, L._file, L._Close.s());
		assertEquals(1, Messages(app));
		app.Tap(L._DontSaveExit.s());
		assertNull(app.Window("note.txt"));
		assertEquals(0, Messages(app));
		// The file keeps the last saved text, not the erased one.
		assertEquals("Hello\nwo\nld", Read(note));

		// Close on an unchanged text closes at once.
		editor = Open(app, "note.txt");
		com.torratia.windows.FileWindowTest.Menu(app, editor, L._file, L._Close.s());
		assertNull(app.Window("note.txt"));
		assertEquals(0, Messages(app));

		// Saving and closing writes the change and closes once.
		editor = Open(app, "note.txt");
		app.Tap(AppDriver.FindAll(editor, WGraphicButton.class).get(7));
		Key(app, KeyEvent.KEYCODE_X);
		com.torratia.windows.FileWindowTest.Menu(app, editor, L._file, L._Close.s());
		app.Tap(L._SaveExit.s());
		assertNull(app.Window("note.txt"));
		assertEquals(0, Messages(app));
		assertEquals("Hello\nwo\nldx", Read(note));
	}

	@Test
	public void fontSizeEncodingsAndShellFunction() throws Exception
	{
		AppDriver.MountStorage();
		File ru = Write("ru.txt", "Привет мир".getBytes("windows-1251"));
		Write("script.txt", "echo from editor".getBytes("UTF-8"));
		AppDriver app = AppDriver.Start();
		RecordingFont font = Record();
		WTextEditorWindow editor = Open(app, "ru.txt");

		com.torratia.windows.FileWindowTest.Menu(app, editor, L._view, L._FontSize.s(), "30");
		assertEquals(30, editor.GetFontSize());

		com.torratia.windows.FileWindowTest.Menu(app, editor, L._view, L._Encoding.s(), L._WINDOWS.s(), "windows-1251, Cyrillic");
		assertEquals("Привет мир", Text(editor).GetText());
		// Cyrillic is measured at the editor's size, like Latin text.
		assertEquals("Привет", font.Frame(app).substring(0, 6));
		// A drawer for 0x3b0 to 0x500, which holds the Cyrillic block 0x400 to 0x4FF, loaded at 24
		// and scaled by 30 / 24 = 1.25 to the editor's size.
		com.torratia.windows.text.GLText cyrillic = new com.torratia.windows.text.GLText(new glstub.NullGL10(), Application.Instance().getAssets(), (char) 0x3b0, (char) 0x500);
		cyrillic.load("LiberationSerif-Regular.ttf", 24, 2, 2);
		cyrillic.setScale(30 / 24f);
		// The x step between the first two drawn characters is the width of П.
		assertEquals(cyrillic.getCharWidth('П'), font.places.get(1)[0] - font.places.get(0)[0], 0.01f);

		// Converting the encoding changes how the text is saved; it and Clear mark the text changed.
		com.torratia.windows.FileWindowTest.Menu(app, editor, L._edit, L._Convert2Encoding.s(), "UTF-8");
		assertEquals("ru.txt*", editor.GetTitle());
		// Read decodes UTF-8, so this matches only if saving wrote UTF-8 instead of windows-1251.
		app.Tap(AppDriver.FindAll(editor, WGraphicButton.class).get(4));
		assertEquals("Привет мир", Read(ru));
		app.Tap(AppDriver.FindAll(editor, WGraphicButton.class).get(3));
		app.Tap(L._Yes.s());
		assertEquals("ru.txt*", editor.GetTitle());

		editor = Open(app, "script.txt");
		com.torratia.windows.FileWindowTest.Menu(app, editor, L._file, L._Functions.s(), L._ExecuteAsShell.s());
		MultiLineText console = Text(com.torratia.windows.FileToolsTest.Console(app));
		// The shell runs apart from the test, so its output is awaited for up to 5000 ms.
		assertTrue(app.WaitFor(() -> console.GetText().contains("from editor\n"), 5000));
	}

	@Test
	public void aWrappedLineReachedByTheScrollBarKeepsItsFirstCharacter() throws Exception
	{
		// One long line of a single letter wraps into full screen lines of the same length.
		AppDriver.MountStorage();
		String text = new String(new char[1500]).replace('\0', 'x');
		Write("long.txt", text.getBytes("UTF-8"));
		AppDriver app = AppDriver.Start();
		RecordingFont font = Record();
		WTextEditorWindow editor = Open(app, "long.txt");
		font.Frame(app);
		// No line breaks in the text, so the first screen line is a full wrapped line.
		int per_line = Lines(font).get(0).length();

		ScrollBar bar = AppDriver.FindAll(editor, ScrollBar.class).get(0);
		// A quick flick of the thumb to the bottom: one move, no line drawn on the way.
		app.Down(AppDriver.CenterX(bar), bar.GetAbsY() + 5);
		app.Move(AppDriver.CenterX(bar), bar.GetAbsY() + bar.GetHeight() - 2);
		app.Up(AppDriver.CenterX(bar), bar.GetAbsY() + bar.GetHeight() - 2);
		font.Frame(app);
		List<String> lines = Lines(font);
		// The screen now ends with the text's last character and starts at a line start.
		int first_char = text.length() - String.join("", lines).length();
		assertTrue(first_char > 0);
		// With 40 per line, for example, 1500 characters make 37 full lines and one of 20, so the
		// screen may start only at 0, 40, 80 and so on.
		assertEquals(0, first_char % per_line);
		assertEquals(per_line, lines.get(0).length());

		// Later a touch begins on the text and moves onto the bar: the bar no longer drags.
		app.Wait(450);
		// 40 pixels left of the bar, on the text.
		app.Down(bar.GetAbsX() - 40, AppDriver.CenterY(bar));
		app.Move(AppDriver.CenterX(bar), bar.GetAbsY() + 5);
		app.Up(AppDriver.CenterX(bar), bar.GetAbsY() + 5);
		font.Frame(app);
		// Unchanged lines mean the move onto the bar did not scroll.
		assertEquals(lines, Lines(font));
	}

	@Test
	public void mixedScriptsAreParsedOnceAndEveryTokenIsWrapped()
	{
		AppDriver.MountStorage();
		AppDriver.Start();
		@SuppressWarnings("unchecked")
		Map<String, ITextFont> fonts = (Map<String, ITextFont>) AppDriver.Get(GraphicsCollection.Instance(), "m_Fonts");
		TextFont font = (TextFont) AppDriver.Get(fonts.get("FONT_TEXT"), "m_Original");

		// \u0150 gets a drawer of its own, whose range begins where the default one ends, at
		// \u0128; that character is drawn once.
		font.ParseString("\u0150");
		String mixed = "a\u0128\u0150";
		assertEquals(mixed, Texts(font.ParseString(mixed)));
		// Within 1: GetLength gives whole numbers, so two rounded parts can differ by one from the
		// rounded whole.
		assertEquals(font.GetLength(font.ParseString("a\u0128")) + font.GetLength(font.ParseString("\u0150")),
				font.GetLength(font.ParseString(mixed)), 1);

		// A line filled exactly by "aaa" passes the next token on to a new line.
		int full = font.GetLength(font.ParseString("aaa"));
		List<List<TextFont.StringToken>> lines = font.SplitLines("aaa\u0150", full, '\n');
		assertEquals(2, lines.size());
		assertEquals("\u0150", Texts(lines.get(1)));

		// A line narrower than two characters still takes one, and wrapping ends.
		int narrow = (int) (font.GetLength(font.ParseString("a")) * 1.5f);
		lines = font.SplitLines("aaaa", narrow, '\n');
		assertEquals(4, lines.size());
		for (List<TextFont.StringToken> line : lines)
		{
			assertEquals("a", Texts(line));
		}
	}

	static String Texts(List<TextFont.StringToken> tokens)
	{
		StringBuilder res = new StringBuilder();
		for (TextFont.StringToken token : tokens)
		{
			res.append(token.GetText());
		}
		return res.toString();
	}

	/** The drawn characters, a string per screen line. */
	static List<String> Lines(RecordingFont font)
	{
		List<String> lines = new ArrayList<String>();
		// NaN equals nothing, so the first character always starts a line.
		float y = Float.NaN;
		for (int i = 0; i < font.chars.size(); i++)
		{
			// Consecutive characters at the same y form one line; this relies on lines being drawn
			// in order.
			if (font.places.get(i)[1] != y)
			{
				lines.add("");
				y = font.places.get(i)[1];
			}
			lines.set(lines.size() - 1, lines.get(lines.size() - 1) + font.chars.get(i));
		}
		return lines;
	}
}
