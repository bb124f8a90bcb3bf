/*
 * Drives the whole app under Robolectric through AppDriver, opening screens by tapping through the
 * start menu. No activity is really started, so each test takes the next started intent from
 * Apps.NextStarted and builds the target activity from it by hand. Saved settings are checked both
 * in the stored preferences and in a MainActivity rebuilt from the restart intent.
 */
package com.torratia.windows;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.torratia.awm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.torratia.windows.DesktopTest.StartMenu;
import static org.junit.Assert.*;

/** Jobs 9 to 11: settings, about, the banner. */
@RunWith(RobolectricTestRunner.class)
public class AndroidScreensTest
{
	/** The button whose text is this string resource. */
	static Button ButtonWithText(View root, int text)
	{
		// Compares each touchable Button's text with the string resource resolved in root's
		// context. When none matches, the test fails and names the missing label.
		for (View v : root.getTouchables())
		{
			if (v instanceof Button && ((Button) v).getText().toString().equals(root.getContext().getString(text)))
			{
				return (Button) v;
			}
		}
		throw new AssertionError("No button " + root.getContext().getString(text));
	}

	static SettingsActivity OpenSettings(AppDriver app)
	{
		StartMenu(app, L._More.s(), L._Settings.s());
		// The intent the menu item asked to start; the settings activity is built from it as the
		// system would build it.
		Intent intent = Apps.NextStarted();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	static Object AdRequestOf(MainActivity activity)
	{
		// Reads the ad view's private m_Request by reflection; these tests take a null value to
		// mean a banner that made no request.
		return AppDriver.Get(activity.findViewById(R.id.adView), "m_Request");
	}

	@Test
	public void aChangedSettingIsSavedAndTheRestartedDesktopUsesIt()
	{
		AppDriver app = AppDriver.Start();
		assertEquals(48, app.Desktop().GetPanelHeight());
		SettingsActivity settings = OpenSettings(app);

		TextView row = settings.findViewById(R.id.start_menu_height);
		assertEquals("48", row.getText().toString());
		row.performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		ListView choices = list.findViewById(R.id.custom_dialog_list);
		// Runs queued main-thread work so the dialog's list has its items before they are counted.
		ShadowLooper.idleMainLooper();
		assertEquals(4, choices.getAdapter().getCount());
		// Position 2 of the four choices is the one the row then shows as 64.
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		assertEquals("64", row.getText().toString());
		assertFalse(list.isShowing());

		ButtonWithText(settings.getWindow().getDecorView(), R.string.str_Save_and_restart).performClick();
		// Saving finishes the activity, stores the new height and starts MainActivity again.
		assertTrue(settings.isFinishing());
		assertEquals(64, Preferences.GUIPrefs.Load(Application.Instance().GetPreferences()).start_menu_height.value);
		Intent restart = Apps.NextStarted();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

		// The first activity is torn down before a second one is built from the restart intent, so
		// the desktop is made again from the stored preferences.
		app.controller.pause().stop().destroy();
		AppDriver again = new AppDriver(Robolectric.buildActivity(MainActivity.class, restart));
		assertEquals(64, again.Desktop().GetPanelHeight());
	}

	@Test
	public void laterLeavesWithoutSaving()
	{
		AppDriver app = AppDriver.Start();
		SettingsActivity settings = OpenSettings(app);
		ButtonWithText(settings.getWindow().getDecorView(), R.string.str_Later).performClick();
		assertTrue(settings.isFinishing());
		// Later starts no restart and leaves the stored height at its default.
		assertNull(Apps.NextStarted());
		assertEquals(48, Preferences.GUIPrefs.Load(Application.Instance().GetPreferences()).start_menu_height.value);
	}

	@Test
	public void theBannerLoadsUnlessNoAdvertisementToday()
	{
		AppDriver app = AppDriver.Start();
		assertNotNull(AdRequestOf(app.activity));
		SettingsActivity settings = OpenSettings(app);

		View no_adv = settings.findViewById(R.id.no_adv_btn);
		no_adv.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof AlertDialog);
		assertEquals(L._Really_no_advertisement_today.s(), ((TextView) ask.findViewById(R.id.alert_message)).getText().toString());
		// Confirming hides the button and sets the preference that the next start reads.
		ask.findViewById(R.id.ok_button).performClick();
		assertEquals(View.GONE, no_adv.getVisibility());
		assertTrue(Application.Instance().GetPreferences().NoAdvertisementToday());

		app.controller.pause().stop().destroy();
		AppDriver again = AppDriver.Start();
		assertNull(AdRequestOf(again.activity));
	}

	@Test
	public void aboutShowsTheHelpPage()
	{
		AppDriver app = AppDriver.Start();
		StartMenu(app, L._More.s(), L._About.s());
		Intent intent = Apps.NextStarted();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the intent the About item started; its text view must show the help string.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		TextView text = help.findViewById(R.id.help_text);
		assertEquals(help.getString(R.string.str_help), text.getText().toString());
	}
}
