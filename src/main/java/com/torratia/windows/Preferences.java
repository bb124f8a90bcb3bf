/*
 * Wraps the app's default SharedPreferences behind typed getters and setters, each of which looks
 * up the store from the held Context on every call; every write commits a single key synchronously
 * through EditorCommit. GUIPrefs groups the display settings as mutable IntegerParam and
 * FloatParam holders, so a settings screen can change them in place. Load builds a fresh instance
 * from stored values, falling back to per-key defaults, and Save writes every field back under the
 * same key names. The other accessors persist a day-of-year flag, a Google Drive toggle, numbered
 * host entries, text editor options and per-mode best times.
 */
package com.torratia.windows;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import java.util.Calendar;

/**
 *         <p/>
 *         Application preferences object.
 */
public class Preferences
{
    /**
     * Used only to fetch the default SharedPreferences on each get or set, so it must be non-null
     * before any accessor runs.
     */
    private Context m_Ctx;

    public Preferences(Context ctx)
    {
        m_Ctx = ctx;
    }

    /**
     * Mutable holder, so code that keeps a reference to it, such as a settings picker, sees a
     * value written through another reference.
     */
    public static class FloatParam
    {
        public float value;

        public FloatParam(float v)
        {
            value = v;
        }
    }

    /**
     * Same holder pattern for int settings; GUIPrefs exposes each setting as one of these instead
     * of a bare int.
     */
    public static class IntegerParam
    {
        public int value;

        public IntegerParam(int v)
        {
            value = v;
        }
    }

    public static class GUIPrefs
    {
        /**
         * Choices offered by both icon-size pickers, in this order. The list is not sorted, and it
         * includes sizes that are not powers of two (24, 48, 96, 160, 196), which GetLargeIconSize
         * rounds up.
         */
        public final static int[] ICONS_SIZE = {16, 32, 64, 128, 256,
                24, 48, 96, 160, 196};
        /**
         * These codes double as list indices in the settings string pickers, where the picked
         * index becomes the stored value, so each group must stay 0-based and contiguous.
         */
        public final static int ORIENTATION_NOT_SET = 0;
        public final static int ORIENTATION_PORTRAIT = 1;
        public final static int ORIENTATION_LANDSCAPE = 2;
        public final static int SCREEN_UNLOCKED = 0;
        public final static int SCREEN_LOCKED = 1;
        public final static int OPEN_IMAGE_IN_OTHER_APP = 0;
        public final static int OPEN_IMAGE_IN_CURRENT = 1;
        public final static int OPEN_TEXT_IN_OTHER_APP = 0;
        public final static int OPEN_TEXT_IN_CURRENT = 1;
        public final static int DO_NOT_USE_STENCIL_MODE = 0;
        public final static int USE_STENCIL_MODE  = 1;
        /**
         * The polarity here is the reverse of the other pairs: the stored value 1 means images are
         * not remembered.
         */
        public final static int REMEMBER_IMAGES = 0;
        public final static int DO_NOT_REMEMBER_IMAGES  = 1;

        /**
         * These initializers only matter for an instance created with new and never loaded. Load
         * overwrites every field, sometimes with a different default: title_font_size is 20 here
         * but 24 in Load, and the window size is 320 here but 400 in Load.
         */
        public IntegerParam menu_font_size = new IntegerParam(20);
        public IntegerParam title_font_size = new IntegerParam(20);
        public IntegerParam file_font_size = new IntegerParam(12);
        public IntegerParam text_font_size= new IntegerParam(26);
        public IntegerParam small_icons_size= new IntegerParam(32);
        public IntegerParam large_icons_size= new IntegerParam(64);
        public IntegerParam scroll_bar_size = new IntegerParam(32);
        public IntegerParam window_default_width = new IntegerParam(320);
        public IntegerParam window_default_height = new IntegerParam(320);
        public FloatParam display_scale_factor = new FloatParam(1.0f);
        public IntegerParam max_file_name_chars = new IntegerParam(16);
        public IntegerParam title_buttons_size = new IntegerParam(32);
        public IntegerParam start_menu_height = new IntegerParam(48);
        public IntegerParam window_picture_index = new IntegerParam(0);
        public IntegerParam program_menu_list_size = new IntegerParam(15);
        public IntegerParam orientation = new IntegerParam(ORIENTATION_NOT_SET);
        public IntegerParam screen_lock = new IntegerParam(SCREEN_UNLOCKED);
        public IntegerParam textures_cache_size = new IntegerParam(50);
        public IntegerParam image_open_procedure = new IntegerParam(OPEN_IMAGE_IN_OTHER_APP);
        public IntegerParam text_open_procedure = new IntegerParam(OPEN_TEXT_IN_OTHER_APP);
        public IntegerParam borders_cut_mode = new IntegerParam(DO_NOT_USE_STENCIL_MODE);
        public IntegerParam remember_images = new IntegerParam(DO_NOT_REMEMBER_IMAGES);
        public IntegerParam slideshow_interval = new IntegerParam(5);
        public IntegerParam ask_on_exit = new IntegerParam(1);
        public IntegerParam recent_documents_count = new IntegerParam(5);
        
        
        /**
         * Returns the configured size first and the rounded-up power of two second, e.g. a stored
         * 96 gives (96, 128) and 64 gives (64, 64).
         */
        public Pair<Integer, Integer> GetLargeIconSize()
        {
        	return new Pair<Integer, Integer>(large_icons_size.value, GetNearestPowerOfTwo(large_icons_size.value));
        }
        
        /**
         * Scans an ascending table and returns the first entry that is at least icon_sz, e.g. 160
         * gives 256, 24 gives 32 and 16 gives 16.
         */
        private static int GetNearestPowerOfTwo(int icon_sz)
        {
        	//We need nearest greater power of two
        	final int[] powers_of_two = {16, 32, 64, 128, 256, 512};
        	int pow_of_two;
        	for(int i = 0; i < powers_of_two.length; i ++)
        	{
        		pow_of_two = powers_of_two[i];
        		if(pow_of_two >= icon_sz)
        		{
        			return pow_of_two;
        		}
        	}
        	// Reached only when icon_sz is above 512, which yields 32 rather than a larger value.
        	return 32;
        }

        /**
         * Each key name here must match the one written in Save; a key that was never stored
         * yields the default given in the second argument.
         */
        public static GUIPrefs Load(Preferences prefs)
        {
            GUIPrefs result = new GUIPrefs();
            result.menu_font_size.value = prefs.GetIntPref("menu_font_size",20);
            result.title_font_size.value = prefs.GetIntPref("title_font_size",24);
            result.file_font_size.value = prefs.GetIntPref("file_font_size",18);
            result.text_font_size.value = prefs.GetIntPref("text_font_size",24);
            result.small_icons_size.value = prefs.GetIntPref("small_icons_size",32);
            result.large_icons_size.value = prefs.GetIntPref("large_icons_size",64);

            result.title_buttons_size.value = prefs.GetIntPref("title_buttons_size",32);
            result.start_menu_height.value = prefs.GetIntPref("start_menu_height",48);

            result.scroll_bar_size.value = prefs.GetIntPref("scroll_bar_size",32);
            result.window_default_width.value = prefs.GetIntPref("window_default_width",400);
            result.window_default_height.value = prefs.GetIntPref("window_default_height",400);
            // Read with the float getter because Save writes this key with SetFloatPref; reading
            // it as an int would fail.
            result.display_scale_factor.value = prefs.GetFloatPref("display_scale_factor",1.0f);
            result.max_file_name_chars.value = prefs.GetIntPref("max_file_name_chars",16);
            result.window_picture_index.value = prefs.GetIntPref("window_picture_index",0);
            result.program_menu_list_size.value = prefs.GetIntPref("program_menu_list_size",15);
            result.orientation.value = prefs.GetIntPref("orientation",ORIENTATION_NOT_SET);
            result.screen_lock.value = prefs.GetIntPref("screen_lock",SCREEN_UNLOCKED);
            // The default here is 100, while the field initializer is 50, so a fresh install that
            // goes through Load starts at 100.
            result.textures_cache_size.value = prefs.GetIntPref("textures_cache_size", 100);
            result.image_open_procedure.value = prefs.GetIntPref("image_open_procedure", 0);
            result.text_open_procedure.value = prefs.GetIntPref("text_open_procedure", 1);
            result.borders_cut_mode.value = prefs.GetIntPref("borders_cut_mode", DO_NOT_USE_STENCIL_MODE);
            result.remember_images.value = prefs.GetIntPref("remember_images", DO_NOT_REMEMBER_IMAGES);
            result.slideshow_interval.value = prefs.GetIntPref("slideshow_interval", 5);
            result.ask_on_exit.value = prefs.GetIntPref("ask_on_exit", 1);
            result.recent_documents_count.value = prefs.GetIntPref("recent_documents_count", 5);
            return result;
        }

        /**
         * Each setter opens its own editor and commits, so this performs 25 separate commits. A
         * failed commit only logs a warning and the loop of calls continues, leaving the keys
         * written before it persisted.
         */
        public void Save(Preferences prefs)
        {
            prefs.SetIntPref("menu_font_size", menu_font_size.value);
            prefs.SetIntPref("title_font_size", title_font_size.value);
            prefs.SetIntPref("file_font_size", file_font_size.value);
            prefs.SetIntPref("text_font_size", text_font_size.value);
            prefs.SetIntPref("small_icons_size", small_icons_size.value);
            prefs.SetIntPref("large_icons_size", large_icons_size.value);

            prefs.SetIntPref("title_buttons_size", title_buttons_size.value);
            prefs.SetIntPref("start_menu_height", start_menu_height.value);

            prefs.SetIntPref("scroll_bar_size", scroll_bar_size.value);
            prefs.SetIntPref("window_default_width", window_default_width.value);
            prefs.SetIntPref("window_default_height", window_default_height.value);
            prefs.SetFloatPref("display_scale_factor", display_scale_factor.value);
            prefs.SetIntPref("max_file_name_chars", max_file_name_chars.value);
            prefs.SetIntPref("window_picture_index", window_picture_index.value);
            prefs.SetIntPref("program_menu_list_size", program_menu_list_size.value);
            prefs.SetIntPref("orientation", orientation.value);
            prefs.SetIntPref("screen_lock", screen_lock.value);
            prefs.SetIntPref("textures_cache_size", textures_cache_size.value);
            prefs.SetIntPref("image_open_procedure", image_open_procedure.value);
            prefs.SetIntPref("text_open_procedure", text_open_procedure.value);
            prefs.SetIntPref("borders_cut_mode", borders_cut_mode.value);
            prefs.SetIntPref("remember_images", remember_images.value);
            prefs.SetIntPref("slideshow_interval", slideshow_interval.value);
            prefs.SetIntPref("ask_on_exit", ask_on_exit.value);
            prefs.SetIntPref("recent_documents_count", recent_documents_count.value);
        }
    }

    /**
     * Only the day-of-year number (1 to 366) is stored, not the year.
     */
    public void DoNotShowAdvToday(){
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        SetIntPref("day_with_no_adv", day);
    }

    /**
     * The -1 default never equals a day of year, so this is false until DoNotShowAdvToday has run.
     * The comparison ignores the year, so only the day-of-year numbers must match.
     */
    public boolean NoAdvertisementToday(){
         int day = GetIntPref("day_with_no_adv", -1);
         int cday = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
         return cday == day;
    }

    public boolean GetGoogleDriveState()
    {
        return GetBooleanPref("pref_google_drive_enabled", false);
    }
    public void SetGoogleDriveState(boolean enabled)
    {
        SetBooleanPref("pref_google_drive_enabled", enabled);
    }

    /**
     * Entries are keyed by a fixed prefix plus the index, e.g. index 2 reads "prev_host_ip2"; a
     * missing entry returns an empty string.
     */
    public String GetKnownHostIpPref(int index)
    {
        return GetStringPref("prev_host_ip" + index, "");
    }

    public void SetKnownHostIpPref(int index, String ip)
    {
        SetStringPref("prev_host_ip" + index, ip);
    }

    /**
     * Stored with SetStringPref under "prev_host_pass" plus the index, like the ip and login
     * entries.
     */
    public String GetKnownHostPassPref(int index)
    {
        return GetStringPref("prev_host_pass" + index, "");
    }

    public void SetKnownHostPassPref(int index, String pass)
    {
        SetStringPref("prev_host_pass" + index, pass);
    }

    public String GetKnownHostLoginPref(int index)
    {
        return GetStringPref("prev_host_login" + index, "");
    }

    public void SetKnownHostLoginPref(int index, String login)
    {
        SetStringPref("prev_host_login" + index, login);
    }

    /**
     * Nothing in this class ties this count to which indexed host entries actually exist; callers
     * must keep the two in step.
     */
    public int GetKnownHostsCountPref()
    {
        return GetIntPref("prev_known_hosts", 0);
    }

    public void SetKnownHostsCountPref(int count)
    {
        SetIntPref("prev_known_hosts", count);
    }

    public int GetFontSize()
    {
        return GetIntPref("pref_text_editor_font_size", 22);
    }

    public void SetFontSize(int val)
    {
        SetIntPref("pref_text_editor_font_size", val);
    }

    public String GetFontEncoding()
    {
        return GetStringPref("pref_text_editor_encoding", "UTF-8");
    }

    public void SetFontEncoding(String enc)
    {
        SetStringPref("pref_text_editor_encoding", enc);
    }

    /**
     * Each game mode gets its own key, e.g. mode 1 uses "pref_best_time1"; 999 is returned when no
     * time has been recorded.
     */
    public int GetBestTimePref(int game_mode)
    {
        return GetIntPref("pref_best_time" + game_mode, 999);
    }

    public void SetBestTimePref(int game_mode, int value)
    {
        SetIntPref("pref_best_time" + game_mode, value);
    }

    /**
     * Fetches the default SharedPreferences on every call instead of caching the instance.
     */
    private String GetStringPref(String name, String def_value)
    {
        return PreferenceManager.getDefaultSharedPreferences(m_Ctx).getString(name, def_value);
    }

    private void SetStringPref(String name, String value)
    {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(m_Ctx).edit();
        e.putString(name, value);
        EditorCommit(e);
    }

    /**
     * SharedPreferences throws ClassCastException if the key was stored with a different type, so
     * each key must always be read with the same type it was written with.
     */
    private int GetIntPref(String name, int def_value)
    {
        return PreferenceManager.getDefaultSharedPreferences(m_Ctx).getInt(name, def_value);
    }

    /**
     * A new editor per call means every write is its own synchronous commit.
     */
    private void SetIntPref(String name, int value)
    {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(m_Ctx).edit();
        e.putInt(name, value);
        EditorCommit(e);
    }

    private boolean GetBooleanPref(String name, boolean def_value)
    {
        return PreferenceManager.getDefaultSharedPreferences(m_Ctx).getBoolean(name, def_value);
    }

    private void SetBooleanPref(String name, boolean value)
    {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(m_Ctx).edit();
        e.putBoolean(name, value);
        EditorCommit(e);
    }

    /**
     * Same pattern for long values; no key in this class is read or written with it.
     */
    private long GetLongPref(String name, long def_value)
    {
        return PreferenceManager.getDefaultSharedPreferences(m_Ctx).getLong(name, def_value);
    }

    private void SetLongPref(String name, long value)
    {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(m_Ctx).edit();
        e.putLong(name, value);
        EditorCommit(e);
    }

    private float GetFloatPref(String name, float def_value)
    {
        return PreferenceManager.getDefaultSharedPreferences(m_Ctx).getFloat(name, def_value);
    }

    private void SetFloatPref(String name, float value)
    {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(m_Ctx).edit();
        e.putFloat(name, value);
        EditorCommit(e);
    }

    private void EditorCommit(SharedPreferences.Editor e)
    {
        // commit writes to storage synchronously and returns false on failure. The failure is only
        // logged, so callers cannot tell that a value was not saved.
        boolean result = e.commit();
        if(!result)
        {
            Log.w("Preferences", "Can't commit preferences");
        }
    }
}
