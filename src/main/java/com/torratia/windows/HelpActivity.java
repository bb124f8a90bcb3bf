package com.torratia.windows;

import android.app.Activity;
import android.os.Bundle;

import com.torratia.awm.R;

/**
 * About page, opened from Start > More > About.
 */
public class HelpActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This layout holds the help_text view showing the str_help text.
        setContentView(R.layout.help);
    }
}
