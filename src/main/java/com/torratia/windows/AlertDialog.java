/*
 * Untitled dialog showing a message with OK and Cancel buttons; after construction, one of the
 * Set...Form methods decides whether it only informs or asks a question, and wires the buttons to
 * match.
 */
package com.torratia.windows;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torratia.awm.R;

public class AlertDialog extends Dialog {

	private TextView m_Message;
	private Button m_Ok;
	private Button m_Cancel;
	
	public AlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.alert_dialog);
		
		m_Message = (TextView) findViewById(R.id.alert_message);
		m_Ok = (Button) findViewById(R.id.ok_button);
		m_Cancel = (Button) findViewById(R.id.cancel_button);
		
		// This is Cancel's default action until SetAskForm replaces it.
		m_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.this.cancel();
			}			
		});
	}
	
	public void SetMessage(String message) {
		m_Message.setText(message);
	}
	
	/**
	 * Info form: Cancel is hidden and OK simply closes the dialog.
	 */
	public void SetMessageForm() {
		m_Cancel.setVisibility(View.GONE);			
		m_Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.this.cancel();
			}
		});
	}
	
	/**
	 * OK runs only the given listener, so the dialog stays open unless that listener closes it.
	 */
	public void SetMessageForm(View.OnClickListener on_ok) {
		m_Cancel.setVisibility(View.GONE);			
		m_Ok.setOnClickListener(on_ok);
	}
	
	public void SetAskForm(View.OnClickListener on_ok, View.OnClickListener on_cancel) {
		// Made visible again because an earlier message form may have hidden it.
		m_Cancel.setVisibility(View.VISIBLE);			
		m_Ok.setOnClickListener(on_ok);
		m_Cancel.setOnClickListener(on_cancel);
	}
	
	public void SetButtonsText(String ok, String cancel) {
		m_Ok.setText(ok);
		m_Cancel.setText(cancel);
	}
}
