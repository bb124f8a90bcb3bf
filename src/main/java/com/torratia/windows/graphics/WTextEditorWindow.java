/*
 * Shows a text file in an editor window with a menu bar, a toolbar and a scrolling MultiLineText,
 * and writes the edited bytes back to the same FileItem. SetFile reads the whole file into a byte
 * buffer and hands the array to the text view, and OverwriteFile later replaces the file with the
 * view's bytes. The text view's change flag drives both the asterisk in the title and the save
 * prompts on Close and Destroy, while m_ReadOnly turns the prompt off. A console process can be
 * tied to the window and is stopped when another replaces it or the window is destroyed.
 */
package com.torratia.windows.graphics;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.torratia.windows.Application;
import com.torratia.windows.C;
import com.torratia.windows.L;
import com.torratia.windows.ShellExecutor;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners.OnClickListener;
import com.torratia.windows.gui.Listeners.OnDownListener;
import com.torratia.windows.gui.MultiLineText;
import com.torratia.windows.gui.WGraphicButton;
import com.torratia.windows.gui.WGraphicCheckButton;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WLayout.Gravity;
import com.torratia.windows.gui.WLayout.Orientation;
import com.torratia.windows.gui.WTextButton;
import com.torratia.windows.menues.TextWindowMenu;
import com.torratia.windows.model.WindowsManager;
import com.torratia.windows.physical.FileItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class WTextEditorWindow extends WWindow
{
	private WLayout m_MenuBar;

	private final WTextButton file_btn;
	private final WTextButton edit_btn;
	private final WTextButton view_btn;

	private WLayout m_Bar;

	private MultiLineText m_TextView;

	private WGraphicCheckButton select_button;

	private WLayout m_TextArea;

	private final WGraphicButton keyboard_button;

	private final WGraphicButton save_button;

	/**
	 * Title without the change marker, kept so UpdateTitle can add or drop the asterisk without
	 * stacking them.
	 */
	private String m_OriginalTitle;

	private ScrollBar m_TextScroll;

	private FileItem m_FileItem;

	/**
	 * Set only by SetReadOnly; when true, Destroy closes without asking to save.
	 */
	private boolean m_ReadOnly = false;
	
	/**
	 * At most one process is tracked; AssociateProcess and OnDestroy stop it through
	 * KillAssociatedProcess.
	 */
	private ShellExecutor.ConsoleProcessThread m_ConsoleProcess;

	public WTextEditorWindow(GraphicView parent) {
		super(parent, "");

		m_MenuBar = new WLayout(GetContentLayout(), "TEXTURE_MENU_BAR");
		m_MenuBar.SetGravity(Gravity.Begin);
		m_MenuBar.SetOnDownListener(new OnDownListener() {
			@Override
			public void OnDown(GraphicView view, int x, int y, boolean secondary) {
				// Press point is stored in absolute coordinates and the action set to move, so
				// dragging the menu bar moves the whole window.
				m_DownX = m_MenuBar.GetAbsX() + x;
				m_DownY = m_MenuBar.GetAbsY() + y;
				m_CurAction = ACTION_MOVE;
				WindowsManager.Instance().GetDesktop().SetActiveWindow(WTextEditorWindow.this);
			}
		});
		
		file_btn = new WTextButton(m_MenuBar, "FONT_MENUES", C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED);
		file_btn.SetText(L._file.s());
		OnClickListener file_btn_listener = new OnClickListener() {
			public void OnClick(GraphicView view) {
				WMenu menu = TextWindowMenu.CreateFileMenu(WindowsManager.Instance().GetDesktop(), WTextEditorWindow.this);
				// Each menu opens left-aligned under its own button, just below the menu bar's
				// bottom edge.
				menu.MoveTo(file_btn.GetAbsX(), m_MenuBar.GetAbsY() + m_MenuBar.GetHeight());
			}
		};
		file_btn.SetListener(file_btn_listener);

		edit_btn = new WTextButton(m_MenuBar, "FONT_MENUES", C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED);
		edit_btn.SetText(L._edit.s());
		edit_btn.SetListener(new OnClickListener() {
			public void OnClick(GraphicView view) {
				WMenu menu = TextWindowMenu.CreateEditMenu(WindowsManager.Instance().GetDesktop(), WTextEditorWindow.this, false);
				menu.MoveTo(edit_btn.GetAbsX(), m_MenuBar.GetAbsY() + m_MenuBar.GetHeight());
			}
		});

		view_btn = new WTextButton(m_MenuBar, "FONT_MENUES", C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED);
		view_btn.SetText(L._view.s());
		view_btn.SetListener(new OnClickListener() {
			public void OnClick(GraphicView view) {
				WMenu menu = TextWindowMenu.CreateViewMenu(WindowsManager.Instance().GetDesktop(), WTextEditorWindow.this);
				menu.MoveTo(view_btn.GetAbsX(), m_MenuBar.GetAbsY() + m_MenuBar.GetHeight());
			}
		});
		
		GetContentLayout().SetGravity(Gravity.Center);
		GetContentLayout().SetOrientation(Orientation.Vertical);

		m_Bar = new WLayout(GetContentLayout(), "TEXTURE_MENU_BAR");
		m_Bar.SetGravity(Gravity.Begin);
		m_Bar.SetOrientation(Orientation.Horizontal);

		WGraphicButton clear_button = new WGraphicButton(m_Bar, "TEXTURE_TEXT_CLEAR", "TEXTURE_TEXT_CLEAR", new OnClickListener()
		{
			public void OnClick(GraphicView view) {
				// The No branch does nothing, so the text is kept and only the box closes.
				WMessageBox msgbox = new WMessageBox(WindowsManager.Instance().GetDesktop(), L._Question.s(), L._Clear_text.s(), L._Yes.s(), new OnClickListener() {
					@Override
					public void OnClick(GraphicView view) {
						WTextEditorWindow.this.Clear();
					}
				}, L._No.s(), new OnClickListener() {
					@Override
					public void OnClick(GraphicView view) {

					}
				});
				msgbox.MoveToCenter();
			}
		});
		clear_button.Resize(44,44);

		save_button = new WGraphicButton(m_Bar, "TEXTURE_TEXT_SAVE", "TEXTURE_TEXT_SAVE",  new OnClickListener() {
			@Override
			public void OnClick(GraphicView view) {
				OverwriteFile();
			}
		});
		save_button.Resize(44,44);

		keyboard_button = new WGraphicButton(m_Bar, "TEXTURE_TEXT_KEYBOARD", "TEXTURE_TEXT_KEYBOARD", new OnClickListener() {
			public void OnClick(GraphicView view) {
				InputMethodManager im = (InputMethodManager) Application.Instance().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(Application.Instance().GetActivity().GetView(), InputMethodManager.SHOW_FORCED);
			}
		});
		keyboard_button.Resize(44,44);

		select_button = new WGraphicCheckButton(m_Bar, "TEXTURE_CHK_SEL1", "TEXTURE_CHK_SEL2", new OnClickListener() {
			public void OnClick(GraphicView view) {
				// Selection mode follows the check state read after the click.
				m_TextView.SetSelectionMode(select_button.IsChecked());				
			}
		});
		select_button.Resize(44,44);

		WGraphicButton left_button = new WGraphicButton(m_Bar, "TEXTURE_ARROW_LEFT", "TEXTURE_ARROW_LEFT", new OnClickListener() {
			public void OnClick(GraphicView view) {
				m_TextView.GoToStart();
			}
		});
		left_button.Resize(44,44);

		WGraphicButton right_button = new WGraphicButton(m_Bar, "TEXTURE_ARROW_RIGHT", "TEXTURE_ARROW_RIGHT", new OnClickListener() {
			public void OnClick(GraphicView view) {
				m_TextView.GoToEnd();
			}
		});
		right_button.Resize(44,44);


		m_TextArea = new WLayout(GetContentLayout());
		m_TextArea.SetOrientation(Orientation.Horizontal);
		m_TextArea.SetTexture("TEXTURE_INFO_BACK");
		m_TextArea.SetGravity(Gravity.Center);
		m_TextView = new MultiLineText(m_TextArea, this);
		// The scroll bar only reports a percentage, which the listener turns into a text position;
		// SetScroll lets the view update the bar in return.
		m_TextScroll =  new ScrollBar(m_TextArea, false);
		m_TextScroll.SetOnScrollChangedListener(new ScrollBar.OnScrollChangedListener() {
			public void OnScroll(float percent) {
				m_TextView.ScrollToPercent(percent);
			}
		});
		m_TextView.SetScroll(m_TextScroll);
	}

	private void Clear() {
		m_TextView.Clear();
	}

	public void SetFile(FileItem f_item) {
		if (OpenFile(f_item)) {
			// The whole backing array is passed, sized from the file length taken before reading.
			m_TextView.SetText(m_TextBuffer.array());
			SetTitle(f_item.GetName());
		}
		else {
			C.ShowMessage(L._Alert.s(), L._Cant_open_file.s());
			// Destroy runs this class's own override, which can prompt only if the text view
			// reports changes.
			Destroy();
		}
	}

	@Override
	public void SetTitle(String title) {
		super.SetTitle(title);
		m_OriginalTitle = title;
	}

	public void UpdateTitle() {
		boolean changed = m_TextView.IsChanged();
		// For example, a title "notes.txt" shows as "notes.txt*" while the text has unsaved
		// changes, and goes back once they are saved.
		super.SetTitle(changed ? m_OriginalTitle + "*" : m_OriginalTitle);
	}

	@Override
	public void OnDestroy(GL10 gl) {
		KillAssociatedProcess();
		super.OnDestroy(gl);
	}

	/**
	 * Holds the bytes from the last OpenFile call that succeeded; a failed read leaves the earlier
	 * buffer in place.
	 */
	private ByteBuffer m_TextBuffer;
	private boolean OpenFile(FileItem f_item) {
		boolean res = false;
		// Size is read before the file might be created, and the cast to int fixes the buffer
		// capacity.
		int file_size = (int)f_item.Length(false);
		m_FileItem = f_item;
		if (!m_FileItem.Exists())
			C.MkFile(m_FileItem);
		if (m_FileItem.Exists()) {
			InputStream is = m_FileItem.GetInputStream();
			if (is != null) {
				ByteBuffer sb =ByteBuffer.allocate(file_size);
				byte buf[] = new byte[1024];
				int len;
				try {
					// Reads in chunks of up to 1024 bytes until the stream ends, appending each
					// chunk to the buffer.
					while ((len = is.read(buf)) != -1) {
						sb.put(buf, 0, len);
					}
					res = true;
					m_TextBuffer = sb;
				} catch (FileNotFoundException e) {
					// whatever was read so far still counts as opened
					res = true;
					m_TextBuffer = sb;
				} catch (IOException e) {

				}
				finally {
					// The stream is closed on every path, and a failing close is only printed.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return res;
	}

	@Override
	public void OnSizeChanged(int w, int h) {
		super.OnSizeChanged(w, h);

		final int cw = GetContentLayout().GetWidth();
		int ch = GetContentLayout().GetHeight();

		// Fixed heights in pixels; the text area gets what the content layout has left after both
		// bars.
		final int menu_height = 38, bar_height = 48;

		m_MenuBar.Resize(cw, menu_height);
		m_Bar.Resize(cw, bar_height);

		// For example, a 400 by 300 content layout gives a 400 by 214 text area, a 32 by 214
		// scroll bar and a 364 by 214 text view placed 4 pixels from the left.
		ch = ch - menu_height - bar_height;
		m_TextArea.Resize(cw,ch);
		final int scroll_size = 32, left_bias = 4;
		m_TextScroll.Resize(scroll_size, ch);
		m_TextView.Resize(cw - scroll_size - left_bias, ch);
		m_TextView.MoveTo(left_bias, 0);
	}
	
	public void OverwriteFile() {
		// Without a file set by SetFile there is nothing to write to, so the call does nothing.
		if (m_FileItem != null) {
			byte data[] = m_TextView.GetBytes();
			if (data == null) {
				// A null byte array from the view is reported with the same message as a failed
				// write, and nothing is written.
				C.ShowMessage(L._Alert.s(), L._Err18.s());			
				return;
			}
			OutputStream os = m_FileItem.GetOutputStream();
			if (os != null) {
				try {
					os.write(data);
					os.flush();
					// The change state is cleared only after write and flush both succeed, so a
					// failed save keeps the document marked as changed.
					m_TextView.OnSave();
				} catch (IOException e) {
					C.ShowMessage(L._Alert.s(), L._Err18.s());			
					e.printStackTrace();
				}
				finally
				{
					try {
						// The stream is closed whether the write succeeded or not.
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void Close() {
		// Asks only when there are unsaved changes; an unchanged text closes at once.
		if (m_TextView.Unsaved()) {
			WMessageBox msgbox = new WMessageBox(WindowsManager.Instance().GetDesktop() , L._Question.s(), L._Document_has_changes.s(), L._SaveExit.s(), new OnClickListener() {
				@Override
				public void OnClick(GraphicView view) {
					// Saving clears the change mark, so Destroy asks again only if the save
					// failed.
					OverwriteFile();
					Destroy();
				}
			}, L._DontSaveExit.s(), new OnClickListener() {
				@Override
				public void OnClick(GraphicView view) {
					// Calls the base Destroy directly, skipping this class's save prompt, since
					// the user has already chosen not to save.
					WTextEditorWindow.super.Destroy();
				}
			});
			msgbox.MoveToCenter();
		}
		else
			Destroy();
	}

	public void Cut() {
		m_TextView.Cut();
	}

	public void Copy() {
		m_TextView.Copy();		
	}
	
	public void SelectAll() {
		m_TextView.SelectAll();
	}
	
	public void Erase() {
		m_TextView.Erase();		
	}

	public void Paste() {
		m_TextView.Paste();
	}

	@Override
	public void OnFocusChanged(boolean gain) {
		super.OnFocusChanged(gain);
		// The text view is told about focus changes as well as the window itself.
		m_TextView.OnWindowFocusChanged(gain);
	}

	@Override
	public void Destroy() {
		// A read-only window, or one whose text is unchanged, is destroyed at once without a
		// prompt.
		if (m_TextView.IsChanged() && !m_ReadOnly) {
			WMessageBox msgbox = new WMessageBox(WindowsManager.Instance().GetDesktop() , L._Question.s(), L._Wanna_save.s(), L._Yes.s(), new OnClickListener() {
				@Override
				public void OnClick(GraphicView view) {
					OverwriteFile();
					// Uses the base Destroy so the window closes even if the save failed and the
					// text still counts as changed.
					WTextEditorWindow.super.Destroy();
				}
			}, L._No.s(), new OnClickListener() {
				@Override
				public void OnClick(GraphicView view) {
					WTextEditorWindow.super.Destroy();
				}
			});
			msgbox.MoveToCenter();
		}
		else
			super.Destroy();
	}

	public int GetFontSize() {
		return m_TextView.GetFontSize();
	}

	public void SetFontSize(int sz) {
		m_TextView.SetFontSize(sz);		
	}

	public String GetEncoding() {
		return m_TextView.GetEncoding();
	}

	public void SetEncoding(String enc) {
		m_TextView.SetEncoding(enc);
		// The file is read again, since its bytes need not survive decoding with the old
		// encoding.
		if (m_FileItem != null && OpenFile(m_FileItem))
			m_TextView.SetText(m_TextBuffer.array());
	}

	public void Convert2Encoding(String enc) {
		// Unlike SetEncoding, the file is not read again; the change is applied to the text
		// already shown.
		m_TextView.Convert2Encoding(enc);
	}

	public void ExecuteInShell() {
		// The entire editor text is used as the command.
		String command = m_TextView.GetText();
		// Runs in the directory holding the file and sends output to the shared console output, so
		// a file must have been set with SetFile first.
		ShellExecutor.Execute(command, m_FileItem.GetParentDir(), WindowsManager.Instance().GetConsoleOutput());
	}

	public void AppendText(String text, int chars_limit) {
		m_TextView.AppendText(text, chars_limit);
	}

	public void SetReadOnly() {
		// The edit menu, clear, select and arrow buttons stay visible; only the file and view
		// menus, save and keyboard buttons are hidden.
		m_ReadOnly = true;
		m_TextView.SetReadOnly(true);
		file_btn.SetVisible(false);
		view_btn.SetVisible(false);
		save_button.SetVisible(false);
		keyboard_button.SetVisible(false);
	}
	
	public void AssociateProcess(ShellExecutor.ConsoleProcessThread proc) {
		// A process tied to the window earlier is stopped before the new one takes its place.
		KillAssociatedProcess();
		m_ConsoleProcess = proc;		
	}

	private void KillAssociatedProcess() {
		if (m_ConsoleProcess != null)
			m_ConsoleProcess.StopExecution();
		// The field is cleared even when nothing was running, so repeated calls have no effect.
		m_ConsoleProcess = null;
	}
}
