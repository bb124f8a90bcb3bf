/*
 * Activity for entering the login and password of the host being edited, which is fetched from
 * Application and paired with the value last registered with GLControl. The fields start from the
 * host's stored login and password, with the remember box ticked when a password is stored.
 * Connect writes both fields straight into the shared host object and completes the value with
 * RES_SAVE_PASS or RES_SKIP_PASS, depending on the check box. Cancel just finishes, and onPause
 * then cancels the pending value.
 */
package com.torratia.windows;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torratia.awm.R;
import com.torratia.windows.graphics.WDesktop;

public class HostConnectionDialog extends Activity 
{
	
	public static final String EXTRA_VALUE 		= "EXTRA_VALUE";
	public static final String EXTRA_NAME		= "EXTRA_NAME";

	private CheckBox 			remember_pass_check;
	private EditText 			login_field;
	private EditText 			password_field;
	
	public static final String RES_SAVE_PASS	= "save_pass";
	public static final String RES_SKIP_PASS	= "skip_pass";

	private EditableValue	m_Data;
	
	private WDesktop.KnownHost	m_Host;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.host_connection_dialog);
	    remember_pass_check = (CheckBox)findViewById(R.id.remember_pass_check);
	    login_field = (EditText)findViewById(R.id.login_field);
	    password_field = (EditText)findViewById(R.id.password_field);
	    
	    m_Data = GLControl.Instance().GetLastValue();
	    m_Host = Application.Instance().GetEditedHost();
	    
	    UpdateGraphic();
	}
	
	private void UpdateGraphic()
	{
		login_field.setText(m_Host.m_Login);
	    password_field.setText(m_Host.m_Pass);
	    // m_Pass must not be null here.
	    if(!m_Host.m_Pass.equals(""))
		{
	    	remember_pass_check.setChecked(true);
		}
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    // Without a pending value, as OnConnect allows, there is nothing to cancel.
	    if( m_Data != null && !m_Data.Completed() )
	    {
	    	m_Data.CancelEdit();
	    }
	}
	
	public void OnCancel(View v)
	{
		finish();
	}
	
	public void OnConnect(View v)
	{
		boolean save_password_flag = remember_pass_check.isChecked();
		String login = login_field.getText().toString();
		String password = password_field.getText().toString();
		
		m_Host.m_Login = login;
		// The password is stored in the host object whichever way the box is set; only the result
		// string records the choice.
		m_Host.m_Pass = password;
		
		if(m_Data != null)
		{
			m_Data.CompleteEdit( save_password_flag ? RES_SAVE_PASS : RES_SKIP_PASS);
		}
		finish();
	}
}
