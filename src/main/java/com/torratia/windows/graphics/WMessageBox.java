/*
 * Shows a window with a text label and a centered row holding an OK button and, when cancel text
 * is given, a spacer and a Cancel button. The constructor stores the strings and listeners before
 * calling Init, because Init reads those fields to build the widgets. Each button's wrapper
 * destroys the box first and then calls the caller's listener with the clicked view. Init sizes
 * the box to the label's width, clamped between 320 and the parent's width, at a height of 200,
 * then centers it.
 */
package com.torratia.windows.graphics;

import com.torratia.windows.C;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.Listeners.OnClickListener;
import com.torratia.windows.gui.WLayout;
import com.torratia.windows.gui.WLayout.Gravity;
import com.torratia.windows.gui.WTextButton;
import com.torratia.windows.gui.WTextLabel;

public class WMessageBox extends WWindow {
	
	public WMessageBox(GraphicView parent, String title, String text, String ok_text, OnClickListener ok_listener, String cancel_text, OnClickListener cancel_listener) {
		super(parent,title);
		
		m_Text = text;
		m_OkText = ok_text;
		m_OkListener = ok_listener;
		m_CancelText = cancel_text;
		m_CancelListener = cancel_listener;
		
		// The message box z-order is meant to keep the box stacked above ordinary windows.
		SetZOrder(C.Z_ORDER_MESSAGE_BOX);
		
		Init();
	}
	
	@Override
	public void OnSizeChanged(int w, int h) {
		super.OnSizeChanged(w, h);
		int width = GetContentLayout().GetWidth();
		int height = GetContentLayout().GetHeight();
		// The button row gets whatever height is left under the label; for example, a 180-high
		// content area with a 30-high label gives a 150-high row.
		m_ButtonsLayout.Resize(width, height-m_TextLabel.GetHeight());
		
		m_TextLabel.SetMaxWidth(width);
	}
	
	private void Init() {
		GetContentLayout().SetTexture("TEXTURE_INFO_BACK");
		m_TextLabel = new WTextLabel(GetContentLayout(),"FONT_FILENAMES");
		m_TextLabel.SetText(m_Text);
		m_TextLabel.SetTextColor(C.CLR_FILES_TEXT);
		
		m_ButtonsLayout = new WLayout(GetContentLayout());
		
		// This uses the window size from before the Resize at the end of Init, so the row's first
		// size comes from the base window's initial size.
		m_ButtonsLayout.Resize(GetWidth(), GetHeight()-m_TextLabel.GetHeight());
		m_ButtonsLayout.SetGravity(Gravity.Center);
		m_ButtonsLayout.SetPadding(16, 8);
		
		OnClickListener ok_listener = new OnClickListener() {
			@Override
			public void OnClick(GraphicView view) {
				Destroy();
				m_OkListener.OnClick(view);
			}
		};
		
		m_Ok = new WTextButton(m_ButtonsLayout, "FONT_MENUES",C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED,ok_listener);
		m_Ok.SetText(m_OkText);
		m_Ok.SetPadding(4, 4);
		m_Ok.SetTextures("TEXTURE_BTN", "TEXTURE_BTN");
		
		// A null cancel text gives a single-button box, and the cancel listener is never used.
		if(m_CancelText != null) {
			// spacer between the two buttons
			new WLayout(m_ButtonsLayout).Resize(64, 32);
			
			OnClickListener cancel_listener = new OnClickListener() {
				@Override
				public void OnClick(GraphicView view) {
					Destroy();
					m_CancelListener.OnClick(view);
				}
			};
			
			m_Cancel = new WTextButton(m_ButtonsLayout, "FONT_MENUES",C.CLR_MENU_LABEL_IDLE, C.CLR_MENU_LABEL_PUSHED,cancel_listener);
			
			m_Cancel.SetText(m_CancelText);
			m_Cancel.SetTextures("TEXTURE_BTN", "TEXTURE_BTN");
			m_Cancel.SetPadding(4, 4);
		}
		
		// The label is updated before its width is read, and that width drives the box width.
		m_TextLabel.Update();
		int width = m_TextLabel.GetWidth();
		// For example, a 250-wide label gives a 320-wide box, and a 900-wide label on an 800-wide
		// parent gives an 800-wide box.
		if(width < 320)
			width = 320;
		if(width < GetParent().GetWidth())
			Resize(width, 200);
		else 
			Resize(GetParent().GetWidth(), 200);
		MoveToCenter();
	}
	
	private WTextButton m_Cancel;
	private WTextButton m_Ok;
	
	private WLayout m_ButtonsLayout;
	private WTextLabel m_TextLabel;
	
	private String m_Text;
	private String m_OkText;
	private OnClickListener m_OkListener;
	private String m_CancelText;
	private OnClickListener m_CancelListener;
}
