package com.torratia.windows;

import android.view.KeyEvent;

/**
 * Maps a raw key press to one editing callback (none for a key with no character), then always
 * reports it through OnKey as well, so subclasses see every typing key twice.
 */
public abstract class KeyboardListener {
	public void onKeyDown(final int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_FORWARD_DEL){
			OnDelete();
		}
		else if(keyCode == KeyEvent.KEYCODE_DEL){
            OnBackspace();
        }
		else if(keyCode == KeyEvent.KEYCODE_ENTER){
            OnNewLine();
        }
		else{
			// Keys with no printable character yield 0 here and type nothing.
			char c = (char) event.getUnicodeChar();			
			if(c != 0){
				OnChar(c);
			}
		}
		OnKey(keyCode, event);
	}
	
	public abstract void OnKey(int keyCode, KeyEvent event);
	public abstract void OnDelete();
	public abstract void OnBackspace();
	public abstract void OnNewLine();
	public abstract void OnChar(char c);
}
