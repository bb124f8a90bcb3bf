/*
 * Settings screen that binds each view to one field of the GUIPrefs object returned by
 * Application. onCreate shows each field's current value and attaches a click listener that builds
 * a CommandsDialog of choices. The chosen command writes straight into that field's IntegerParam
 * or FloatParam and updates the label. Only OnSave persists the fields, through GUIPrefs.Save, and
 * then brings MainActivity forward; OnCancel just finishes. A separate button records a
 * no-advertisement day through Preferences and then hides that button.
 */
package com.torratia.windows;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torratia.awm.R;

import java.util.ArrayList;
import java.util.List;

/**
 *         <p/>
 *         Application settings activity.
 */
public class SettingsActivity extends Activity
{
    /**
     * Every picker captures one of this object's param holders and writes the chosen value into it
     * in place.
     */
    private Preferences.GUIPrefs m_GuiPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // Must be assigned before the Setup calls below, since each of them captures a field of
        // this object.
        m_GuiPrefs = Application.Instance().GetGuiPrefs();

        // With bounds 8 and 28 and a step of 2, each dialog offers 8, 10, ... 28, which is 11
        // choices.
        SetupSizeControl(R.id.files_font_size, m_GuiPrefs.file_font_size, 8, 28);
        SetupSizeControl(R.id.menues_font_size, m_GuiPrefs.menu_font_size, 8, 28);
        SetupSizeControl(R.id.title_font_size, m_GuiPrefs.title_font_size, 8, 28);

        // Copies ICONS_SIZE in its unsorted order, so the dialog lists 16 through 256 and then 24
        // through 196.
        List<Integer> sizes = new ArrayList<Integer>();
        int i;
        for(i = 0; i < Preferences.GUIPrefs.ICONS_SIZE.length; i ++){
            sizes.add(Preferences.GUIPrefs.ICONS_SIZE[i]);
        }
        SetupEnumControl(R.id.small_icons_size, m_GuiPrefs.small_icons_size, sizes);

        // A new list is built for the large-icon picker, so each listener keeps its own list.
        sizes = new ArrayList<Integer>();
        for(i = 0; i < Preferences.GUIPrefs.ICONS_SIZE.length; i ++){
            sizes.add(Preferences.GUIPrefs.ICONS_SIZE[i]);
        }
        SetupEnumControl(R.id.large_icons_size, m_GuiPrefs.large_icons_size, sizes);


        sizes = C.MakeIntArray(16, 24, 32, 48, 64);
        SetupEnumControl(R.id.scroll_bar_size, m_GuiPrefs.scroll_bar_size, sizes);

        sizes = C.MakeIntArray(120, 160, 200, 240, 280, 320, 400, 480, 540, 600);
        // Width and height share one list; this is fine because the setup methods only read it.
        SetupEnumControl(R.id.windows_width, m_GuiPrefs.window_default_width, sizes);
        SetupEnumControl(R.id.windows_height, m_GuiPrefs.window_default_height, sizes);


        sizes = C.MakeIntArray(32, 40, 48);
        SetupEnumControl(R.id.title_buttons_size, m_GuiPrefs.title_buttons_size, sizes);

        sizes = C.MakeIntArray(48, 56, 64, 72);
        SetupEnumControl(R.id.start_menu_height, m_GuiPrefs.start_menu_height, sizes);

        List<Float> floatSizes = C.MakeFloatArray(0.25f, 0.5f, 0.8f, 0.9f, 1.0f,
                                                  1.1f, 1.2f, 1.4f, 1.6f, 1.8f, 2.0f);
        SetupFloatEnumControl(R.id.display_scale, m_GuiPrefs.display_scale_factor, floatSizes);

        sizes = C.MakeIntArray(8, 12, 16, 20, 24, 28, 32);
        SetupEnumControl(R.id.max_file_chars, m_GuiPrefs.max_file_name_chars, sizes);

        // The picture list is passed alongside the texture names; when it is non-null, GetIcon
        // looks it up by the same index as the name, so the two must be index-aligned.
        List<String> textures = C.GetWindowImageTextures();
        SetupStringEnumControl(R.id.window_background_picture,
        					   m_GuiPrefs.window_picture_index,
                               textures,
                               C.GetWindowImageRes());

        sizes = C.MakeIntArray(5, 10, 15, 20, 25,30,35,40,45,50);
        SetupEnumControl(R.id.programs_list_size, m_GuiPrefs.program_menu_list_size, sizes);

        // The order must match the ORIENTATION_* codes, because the picked index is stored: 0 is
        // not set, 1 is portrait and 2 is landscape.
        List<String> orientationModes = new ArrayList<String>();
        orientationModes.add(L._Not_set2.s());
        orientationModes.add(L._Portrait.s());
        orientationModes.add(L._Landscape.s());
        SetupStringEnumControl(R.id.orientation_mode, m_GuiPrefs.orientation, orientationModes, null);
        
        // Index 0 stores SCREEN_UNLOCKED and index 1 stores SCREEN_LOCKED.
        List<String> screenLockModes = new ArrayList<String>();
        screenLockModes.add(L._Not_set.s());
        screenLockModes.add(L._Keep_screen_on.s());
        SetupStringEnumControl(R.id.screen_lock_mode, m_GuiPrefs.screen_lock, screenLockModes, null);
        

        sizes = C.MakeIntArray(50, 100, 150, 200, 250,300,350,400,450,500);
        SetupEnumControl(R.id.icons_cache_size, m_GuiPrefs.textures_cache_size, sizes);

        // Index 0 stores OPEN_IMAGE_IN_OTHER_APP and index 1 stores OPEN_IMAGE_IN_CURRENT; the
        // text list below follows the same order.
        List<String> imageModes = new ArrayList<String>();
        imageModes.add(L._Open_in_associated_app.s());
        imageModes.add(L._Open_in_current_app.s());
        SetupStringEnumControl(R.id.images_open_mode, m_GuiPrefs.image_open_procedure, imageModes, null);

        List<String> textModes = new ArrayList<String>();
        textModes.add(L._Open_in_associated_app.s());
        textModes.add(L._Open_in_current_app.s());
        SetupStringEnumControl(R.id.text_open_mode, m_GuiPrefs.text_open_procedure, textModes, null);

        // Index 0 stores DO_NOT_USE_STENCIL_MODE and index 1 stores USE_STENCIL_MODE.
        List<String> stencilModes = new ArrayList<String>();
        stencilModes.add(L._Default_mode.s());
        stencilModes.add(L._Extended_mode.s());
        SetupStringEnumControl(R.id.stencil_mode, m_GuiPrefs.borders_cut_mode, stencilModes, null);

        // Index 0 stores REMEMBER_IMAGES and index 1 stores DO_NOT_REMEMBER_IMAGES, matching that
        // pair's reversed polarity.
        List<String> rememberModes = new ArrayList<String>();
        rememberModes.add(L._Remember_images.s());
        rememberModes.add(L._Not_remember_images.s());
        SetupStringEnumControl(R.id.remember_images_mode, m_GuiPrefs.remember_images, rememberModes, null);

        sizes = C.MakeIntArray(1,2,5,7,10,30,60);
        SetupEnumControl(R.id.slideshow_interval, m_GuiPrefs.slideshow_interval, sizes);

        // Index 0 stores 0 and index 1 stores 1, so the Load default of 1 shows the second entry.
        List<String> askModes = new ArrayList<String>();
        askModes.add(L._Dont_Ask.s());
        askModes.add(L._Ask.s());
        SetupStringEnumControl(R.id.ask_on_exit, m_GuiPrefs.ask_on_exit, askModes, null);

        sizes = C.MakeIntArray(5, 7, 10);
        SetupEnumControl(R.id.recent_documents_count, m_GuiPrefs.recent_documents_count, sizes);
        // Hides the button when a no-advertisement day already matches today's day of year.
        if(Application.Instance().GetPreferences().NoAdvertisementToday()){
            findViewById(R.id.no_adv_btn).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * finish only schedules the activity's destruction, so the following lines still run.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes the activities
     * above it in the task.
     */
    public void OnSave(View view)
    {
        finish();
        m_GuiPrefs.Save(Application.Instance().GetPreferences());
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void OnCancel(View view)
    {
        finish();
    }

    /**
     * Only the confirming button records the day and hides the trigger button; the other button
     * just closes the dialog.
     */
    public void NoAdvToday(View view){
        final AlertDialog dlg = new AlertDialog(this);
        dlg.SetMessage(L._Really_no_advertisement_today.s());
        dlg.SetButtonsText(L._Yes.s(), L._Not_sure.s());
        dlg.SetAskForm(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                Application.Instance().GetPreferences().DoNotShowAdvToday();
                dlg.cancel();
                findViewById(R.id.no_adv_btn).setVisibility(View.GONE);
            }

        }, new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                dlg.cancel();
            }
        });
        dlg.show();
    }

    /**
     * The choice list is rebuilt on each click, and the label is set once at setup from the stored
     * value, even if that value is not one of the stepped choices.
     */
    private void SetupSizeControl(final int text_id, final Preferences.IntegerParam sz, final int start, final int end)
    {
        final TextView size_control = (TextView)findViewById(text_id);
        size_control.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<AbstractCommand> cmds = new ArrayList<AbstractCommand>();
                // Because the step is 2, the end bound is included only when end minus start is
                // even, as it is for 8 and 28.
                for(int i = start; i <= end; i += 2)
                {
                    // This local class captures sz and size_control, which is why those variables
                    // are declared final.
                    class SizeCommand implements AbstractCommand
                    {
                        public SizeCommand(int val)
                        {
                            m_Value = val;
                        }

                        private int m_Value;

                        @Override
                        public String GetDescription()
                        {
                            return "" + m_Value;
                        }

                        @Override
                        public void Execute()
                        {
                            // Writes into the held param, which is persisted only when OnSave
                            // runs.
                            sz.value = m_Value;
                            size_control.setText("" + sz.value);
                        }

                        @Override
                        public int GetIcon()
                        {
                            return 0;
                        }
                    }
                    cmds.add(new SizeCommand(i));
                }
                new CommandsDialog(L._Select_size.s(), SettingsActivity.this, cmds).show();
            }
        });
        size_control.setText("" + sz.value);
    }

    /**
     * The dialog offers exactly the items in enum_items, and both the choice and the label show
     * the plain number.
     */
    private void SetupEnumControl(final int text_id, final Preferences.IntegerParam param, final List<Integer> enum_items)
    {
        final TextView enum_control = (TextView)findViewById(text_id);
        enum_control.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<AbstractCommand> cmds = new ArrayList<AbstractCommand>();
                for(int i = 0; i < enum_items.size(); i ++)
                {
                    class EnumCommand implements AbstractCommand
                    {
                        public EnumCommand(int val)
                        {
                            m_Value = val;
                        }

                        private int m_Value;

                        @Override
                        public String GetDescription()
                        {
                            return "" + m_Value;
                        }

                        @Override
                        public void Execute()
                        {
                            // Stores the chosen value itself, unlike the string picker, which
                            // stores an index.
                            param.value = m_Value;
                            enum_control.setText("" + m_Value);
                        }

                        @Override
                        public int GetIcon()
                        {
                            return 0;
                        }
                    }
                    cmds.add(new EnumCommand(enum_items.get(i)));
                }
                new CommandsDialog("", SettingsActivity.this, cmds).show();
            }
        });
        enum_control.setText("" + param.value);
    }

    /**
     * Float values are shown through string concatenation, so 1.0f appears as "1.0" both in the
     * dialog and in the label.
     */
    private void SetupFloatEnumControl(final int text_id, final Preferences.FloatParam param, final List<Float> enum_items)
    {
        final TextView enum_control = (TextView)findViewById(text_id);
        enum_control.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<AbstractCommand> cmds = new ArrayList<AbstractCommand>();
                for(int i = 0; i < enum_items.size(); i ++)
                {
                    class EnumCommand implements AbstractCommand
                    {
                        public EnumCommand(float val)
                        {
                            m_Value = val;
                        }

                        private float m_Value;

                        @Override
                        public String GetDescription()
                        {
                            return "" + m_Value;
                        }

                        @Override
                        public void Execute()
                        {
                            param.value = m_Value;
                            enum_control.setText("" + m_Value);
                        }

                        @Override
                        public int GetIcon()
                        {
                            return 0;
                        }
                    }
                    cmds.add(new EnumCommand(enum_items.get(i)));
                }
                new CommandsDialog("", SettingsActivity.this, cmds).show();
            }
        });
        enum_control.setText("" + param.value);
    }

    /**
     * Stores the picked position in enum_items rather than its text, so param.value must be a
     * valid index into enum_items.
     */
    private void SetupStringEnumControl(final int text_id,
    									final Preferences.IntegerParam param,
                                        final List<String> enum_items,
                                        final List<Integer> images)
    {
        final TextView enum_control = (TextView)findViewById(text_id);
        enum_control.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<AbstractCommand> cmds = new ArrayList<AbstractCommand>();
                for(int i = 0; i < enum_items.size(); i ++)
                {
                    class EnumCommand implements AbstractCommand
                    {
                        public EnumCommand(int val, String name)
                        {
                            m_Value = val;
                            m_Name = name;
                        }

                        private int m_Value;
                        private String m_Name;

                        @Override
                        public String GetDescription()
                        {
                            return m_Name;
                        }

                        @Override
                        public void Execute()
                        {
                            param.value = m_Value;
                            enum_control.setText(m_Name);
                        }

                        @Override
                        public int GetIcon()
                        {
                            // When images is non-null, the icon is taken from the same index as
                            // the name, e.g. item 3 shows images.get(3).
                            return images != null? images.get(m_Value): 0;
                        }
                    }
                    // The loop index i is the value stored when the command runs.
                    cmds.add(new EnumCommand(i, enum_items.get(i)));
                }
                new CommandsDialog("", SettingsActivity.this, cmds).show();
            }
        });
        // The label shows the entry at the stored index, e.g. an orientation of 2 shows the third
        // entry; a stored value outside the list throws IndexOutOfBoundsException here.
        enum_control.setText(enum_items.get(param.value));
    }
}
