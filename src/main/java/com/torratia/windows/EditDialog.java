/*
 * Activity that lets the user edit one text value, the one last registered with GLControl, under a
 * heading taken from the EXTRA_NAME intent extra. Ready completes the value with the typed text
 * and closes. Leaving the activity any other way cancels the value in onPause, and GLControl's
 * polling later picks up either outcome.
 */
package com.torratia.windows;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torratia.awm.R;

public class EditDialog extends Activity
{

    public static final String EXTRA_VALUE = "EXTRA_VALUE";
    public static final String EXTRA_NAME  = "EXTRA_NAME";

    private TextView           m_ParameterNameText;
    private EditText           m_Edit;
    private Button             m_ReadyButton;
    private EditableValue      m_Data;

    public EditDialog()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_dialog);

        m_ParameterNameText = (TextView) findViewById(R.id.parameter_name);
        m_Edit = (EditText) findViewById(R.id.edit_field);
        m_ReadyButton = (Button) findViewById(R.id.button_ready);

        m_ReadyButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                String text = m_Edit.getText().toString();

                // Empty text is not accepted: the dialog stays open and the value stays pending.
                if (!text.equals(""))
                {
                    m_Data.CompleteEdit(text);
                    finish();
                }
            }
        });

        // The intent must carry extras, and a value must already be registered with GLControl, or
        // these lines fail on null.
        String name = getIntent().getExtras().getString(EXTRA_NAME);
        m_ParameterNameText.setText(name);
        m_Data = GLControl.Instance().GetLastValue();
        m_Edit.setText(m_Data.GetValue());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (!m_Data.Completed())
        {
            m_Data.CancelEdit();
        }
    }

}
