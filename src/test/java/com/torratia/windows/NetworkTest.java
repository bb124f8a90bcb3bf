/*
 * Drives the app's network features against live SMB hosts whose addresses, credentials and shared
 * folder come from environment variables read once when the class loads. The helpers chain:
 * Network opens the network window from the start menu, Login turns the next intent the app
 * started into a running login activity, Connect fills, submits and tears down that prompt, and
 * OpenShare combines them to bring a files window into the host's share. Tests seed known hosts
 * through preferences before starting the app, and write fixture files straight into the shared
 * folder on disk so the app meets them remotely.
 */
package com.torratia.windows;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torratia.awm.R;
import com.torratia.windows.graphics.WDesktop;
import com.torratia.windows.graphics.WImageWindow;
import com.torratia.windows.graphics.WItemsWindow;
import com.torratia.windows.graphics.WNetworkWindow;
import com.torratia.windows.graphics.WTextEditorWindow;
import com.torratia.windows.graphics.WWindow;
import com.torratia.windows.gui.GraphicView;
import com.torratia.windows.gui.MultiLineText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.torratia.windows.DesktopTest.Make;
import static com.torratia.windows.DesktopTest.StartMenu;
import static com.torratia.windows.FileOpsTest.ContextMenu;
import static com.torratia.windows.FileOpsTest.Desk;
import static com.torratia.windows.FileOpsTest.Focus;
import static com.torratia.windows.FileOpsTest.Folder;
import static com.torratia.windows.FileOpsTest.Read;
import static com.torratia.windows.FileWindowTest.Menu;
import static org.junit.Assert.*;

/**
 * Jobs 33 to 35 on real Samba: the SMB test hosts that .ci/smb-hosts starts, found in its
 * AWM_SMB_* variables.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
	/**
	 * Fails with an AssertionError naming the variable when it is unset; because the static fields
	 * below call it during class initialisation, one missing variable fails every test in the
	 * class before any of them runs.
	 */
	static String Env(String name)
	{
		String value = System.getenv(name);
		if (value == null)
		{
			throw new AssertionError(name + " is not set: run the tests through .ci/smb-hosts (README)");
		}
		return value;
	}

	/**
	 * Split on single spaces and kept in the given order; the scan test compares the scanned list
	 * to this order exactly, and the other tests index entries 0 and 1.
	 */
	static final String[] HOSTS = Env("AWM_SMB_HOSTS").split(" ");
	static final String USER = Env("AWM_SMB_USER");
	static final String PASS = Env("AWM_SMB_PASS");
	/**
	 * Local path of the folder the hosts serve as their share, so tests can create and check
	 * remote files with plain file operations.
	 */
	static final File SHARE = new File(Env("AWM_SMB_SHARE_DIR"));

	/** Hosts as the preferences keep them between starts. */
	static void KnownHosts(String[]... hosts)
	{
		// Each argument is {address, login, password}, so every array needs at least three
		// elements; entry i is stored under index i and the count is set to the number of
		// arguments.
		Preferences prefs = Application.Instance().GetPreferences();
		prefs.SetKnownHostsCountPref(hosts.length);
		for (int i = 0; i < hosts.length; i++)
		{
			prefs.SetKnownHostIpPref(i, hosts[i][0]);
			prefs.SetKnownHostLoginPref(i, hosts[i][1]);
			prefs.SetKnownHostPassPref(i, hosts[i][2]);
		}
	}

	static WNetworkWindow Network(AppDriver app)
	{
		// Opening the window is not immediate, so this waits up to two seconds for it and returns
		// the first one found.
		StartMenu(app, L._Network.s());
		assertTrue(app.WaitFor(() -> !AppDriver.FindAll(app.Desktop(), WNetworkWindow.class).isEmpty(), 2000));
		return AppDriver.FindAll(app.Desktop(), WNetworkWindow.class).get(0);
	}

	/** The login prompt that the app opened, built from its intent as the system does. */
	static ActivityController<HostConnectionDialog> Login(AppDriver app)
	{
		// The assertion makes sure the next intent the app started is the login prompt; setup()
		// then creates, starts and resumes it from that same intent, as the system would.
		Intent intent = Apps.NextStarted();
		assertEquals(HostConnectionDialog.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HostConnectionDialog.class, intent).setup();
	}

	static void Connect(AppDriver app, ActivityController<HostConnectionDialog> login, String user, String pass, boolean remember)
	{
		// The fields must be filled before the click below, since Connect takes its answer from
		// them.
		HostConnectionDialog dlg = login.get();
		((EditText) dlg.findViewById(R.id.login_field)).setText(user);
		((EditText) dlg.findViewById(R.id.password_field)).setText(pass);
		((CheckBox) dlg.findViewById(R.id.remember_pass_check)).setChecked(remember);
		AndroidScreensTest.ButtonWithText(dlg.getWindow().getDecorView(), R.string.str_Connect).performClick();
		// The click must have ended the dialog; its lifecycle is then run out to destroy, and four
		// frames let the desktop act on the answer.
		assertTrue(dlg.isFinishing());
		login.pause().stop().destroy();
		app.Frames(4);
	}

	/** Network > host > login: the window on the host, then on its share. */
	static WItemsWindow OpenShare(AppDriver app, String host)
	{
		WNetworkWindow net = Network(app);
		// The double tap asks for credentials through the login prompt, so Login must find that
		// intent; remember is true, so the login is kept for later starts.
		app.DoubleTap(AppDriver.Find(net, host));
		Connect(app, Login(app), USER, PASS, true);
		// The host's window is titled with its smb path, and listing it waits on the network,
		// hence the five-second limits.
		assertTrue(app.WaitFor(() -> app.Window("smb://" + host) != null, 5000));
		WItemsWindow wnd = (WItemsWindow) app.Window("smb://" + host);
		assertTrue(app.WaitFor(() -> AppDriver.Find(wnd, "share/") != null, 5000));
		app.DoubleTap(AppDriver.Find(wnd, "share/"));
		// The share opens in the same window, so success shows as that window's title changing to
		// the share path.
		assertTrue(app.WaitFor(() -> wnd.GetTitle().equals("smb://" + host + "/share/"), 5000));
		app.Frames(4);
		return wnd;
	}

	@Test
	public void networkWindowScansAddsRefusesAndDeletesHosts()
	{
		AppDriver app = AppDriver.Start();
		WNetworkWindow net = Network(app);
		// No hosts are known at start, so the list begins empty.
		assertTrue(AppDriver.ItemNames(net).isEmpty());
		GraphicView add = (GraphicView) AppDriver.Get(net, "add_button");

		app.Tap(add);
		app.Tap(L._Autoscan.s());
		// Autoscan searches the network and can be slow, hence the 30-second limit; the result
		// must equal HOSTS in the same order.
		assertTrue(app.WaitFor(() -> !AppDriver.ItemNames(net).isEmpty(), 30000));
		assertEquals(Arrays.asList(HOSTS), AppDriver.ItemNames(net));

		app.Tap(add);
		app.Tap(L._Enter_ip.s());
		// Adding the loopback address by hand puts it in the list without any scan.
		app.Answer("127.0.0.1");
		assertTrue(app.WaitFor(() -> AppDriver.ItemNames(net).contains("127.0.0.1"), 3000));

		app.Tap(add);
		app.Tap(L._Enter_ip.s());
		// The address in AWM_SMB_FREE is refused with the L._Err13 message, and the list stays at
		// three entries: the two scanned hosts plus the one added by hand.
		app.Answer(Env("AWM_SMB_FREE"));
		assertTrue(app.WaitFor(() -> app.Find(L._Err13.s()) != null, 3000));
		assertEquals(3, AppDriver.ItemNames(net).size());
		app.Tap("Ok");

		// The pause keeps the long press from being taken together with the taps just before it.
		app.Wait(450);
		app.LongPress(AppDriver.Find(net, "127.0.0.1"));
		app.Tap(L._Delete_host.s());
		// Deleting the hand-added host leaves exactly the scanned list again.
		assertTrue(app.WaitFor(() -> AppDriver.ItemNames(net).equals(Arrays.asList(HOSTS)), 2000));
	}

	@Test
	public void aHostOpensWithItsLoginAsksAgainAfterAWrongOneAndRemembers() throws Exception
	{
		Make(SHARE, "hello.txt", "hi there");
		// Empty login and password for this host, so opening it has to ask.
		KnownHosts(new String[] {HOSTS[1], "", ""});
		AppDriver app = AppDriver.Start();

		WNetworkWindow net = Network(app);
		app.DoubleTap(AppDriver.Find(net, HOSTS[1]));
		// A wrong password: the host shows nothing but the app's message, and the next opening asks again.
		Connect(app, Login(app), USER, "wrong", false);
		// A five-second wait, since the refusal comes back from the host.
		assertTrue(app.WaitFor(() -> app.Find(L._Err15.s()) != null, 5000));
		assertTrue(AppDriver.ItemNames(app.Window("smb://" + HOSTS[1])).isEmpty());
		app.Tap("Ok");
		// Closing the failed window first means the next opening makes a new one, and OpenShare's
		// lookup by title can only find that.
		app.Window("smb://" + HOSTS[1]).Destroy();
		app.Frames(4);

		// Success here proves the app asked again after the failure rather than keeping the wrong
		// password; this time remember is ticked.
		WItemsWindow wnd = OpenShare(app, HOSTS[1]);
		assertTrue(AppDriver.ItemNames(wnd).contains("hello.txt"));

		// Ending the activity and starting a new driver acts as a restart, so whatever the prompt
		// shows next comes from what the preferences kept.
		app.controller.pause().stop().destroy();
		AppDriver again = AppDriver.Start();
		net = Network(again);
		again.DoubleTap(AppDriver.Find(net, HOSTS[1]));
		HostConnectionDialog dlg = Login(again).get();
		// The prompt comes prefilled with the remembered login and password, and the box is still
		// ticked.
		assertEquals(USER, ((EditText) dlg.findViewById(R.id.login_field)).getText().toString());
		assertEquals(PASS, ((EditText) dlg.findViewById(R.id.password_field)).getText().toString());
		assertTrue(((CheckBox) dlg.findViewById(R.id.remember_pass_check)).isChecked());

		// The desktop starts again while the prompt is open, and the system builds the prompt
		// again from its intent: with no answer pending, it still pauses and stops.
		again.controller.pause().stop().destroy();
		AppDriver.Start();
		Robolectric.buildActivity(HostConnectionDialog.class, dlg.getIntent()).setup().pause().stop().destroy();
	}

	@Test
	public void remoteFilesCopyBothWaysDeleteRenameMakeFoldersAndOpen() throws Exception
	{
		Make(Desk("Local/Dir"), "inner.txt", "inside a folder");
		Make(Desk("Local"), "up.txt", "going up");
		Make(SHARE, "down.txt", "coming down");
		Make(SHARE, "song.mp3", "la la");
		ImagesTest.Png(SHARE, "pic.png", 420, 300, 0xff00ff00);
		// Known with full credentials, yet OpenShare still expects the login prompt to open,
		// filled in, before it connects.
		KnownHosts(new String[] {HOSTS[0], USER, PASS});
		AppDriver app = AppDriver.Start();
		// A viewer for audio/mpeg must exist so that opening the mp3 can end in a started view
		// intent.
		Apps.RegisterViewer("audio/mpeg");
		WItemsWindow local = Folder(app, "Local");
		WItemsWindow remote = OpenShare(app, HOSTS[0]);

		// Local to the share: a file, and a folder with a file in it.
		Focus(app, local);
		// Both Dir and up.txt are selected, so one copy carries a folder with its file and a loose
		// file.
		ContextMenu(app, local, "Dir", "up.txt");
		app.Tap(L._Copy.s());
		Focus(app, remote);
		Menu(app, remote, L._edit, L._Paste.s());
		// 8 is the length of "going up"; waiting on the size and not only on existence gives the
		// copy time to finish writing.
		assertTrue(app.WaitFor(() -> new File(SHARE, "Dir/inner.txt").exists() && new File(SHARE, "up.txt").length() == 8, 5000));
		assertEquals("inside a folder", Read(new File(SHARE, "Dir/inner.txt")));
		assertEquals("going up", Read(new File(SHARE, "up.txt")));

		// The share to local.
		assertTrue(app.WaitFor(() -> AppDriver.Find(remote, "down.txt") != null, 3000));
		ContextMenu(app, remote, "down.txt");
		app.Tap(L._Copy.s());
		Focus(app, local);
		Menu(app, local, L._edit, L._Paste.s());
		// 11 bytes is the whole of "coming down".
		assertTrue(app.WaitFor(() -> Desk("Local/down.txt").length() == 11, 5000));
		assertEquals("coming down", Read(Desk("Local/down.txt")));

		// Delete, rename and a new folder on the share.
		Focus(app, remote);
		ContextMenu(app, remote, "up.txt");
		app.Tap(L._Delete.s());
		// Deleting needs a second, confirming choice.
		app.Tap(L._Delete2.s());
		assertTrue(app.WaitFor(() -> !new File(SHARE, "up.txt").exists(), 5000));
		ContextMenu(app, remote, "down.txt");
		app.Tap(L._Rename.s());
		app.Answer("renamed.txt");
		assertTrue(app.WaitFor(() -> new File(SHARE, "renamed.txt").exists() && !new File(SHARE, "down.txt").exists(), 5000));
		Menu(app, remote, L._file, L._Create_folder.s());
		app.Answer("Made");
		assertTrue(app.WaitFor(() -> new File(SHARE, "Made").isDirectory(), 5000));

		// Opening: text in the editor, an image in the viewer, anything else from the cache.
		assertTrue(app.WaitFor(() -> AppDriver.Find(remote, "renamed.txt") != null, 3000));
		// The pause keeps this double tap from joining the taps before it.
		app.Wait(450);
		app.DoubleTap(AppDriver.Find(remote, "renamed.txt"));
		assertTrue(app.WaitFor(() -> app.Window("renamed.txt") != null, 5000));
		// The editor's text is read through its field m_TextView.
		MultiLineText text = (MultiLineText) AppDriver.Get(app.Window("renamed.txt"), "m_TextView");
		assertEquals("coming down", text.GetText());
		app.Window("renamed.txt").Destroy();
		app.Frames(4);

		ContextMenu(app, remote, "pic.png");
		app.Tap(L._View_image.s());
		assertTrue(app.WaitFor(() -> !AppDriver.FindAll(app.Desktop(), WImageWindow.class).isEmpty()
				&& AppDriver.FindAll(app.Desktop(), WImageWindow.class).get(0).GetTitle().equals("pic.png"), 5000));
		AppDriver.FindAll(app.Desktop(), WImageWindow.class).get(0).Destroy();
		app.Frames(4);

		app.Wait(450);
		app.DoubleTap(AppDriver.Find(remote, "song.mp3"));
		// A file that is neither text nor image is confirmed first, then copied into the app's
		// cache dir; 5 bytes is all of "la la".
		app.Tap(L._Yes.s());
		File cached = new File(C.GetCacheDir(Application.Instance()), "song.mp3");
		assertTrue(app.WaitFor(() -> cached.length() == 5, 5000));
		// A one-slot array lets the lambda hand the intent out, since a lambda may only capture
		// effectively final locals.
		Intent[] view = new Intent[1];
		assertTrue(app.WaitFor(() -> (view[0] = Apps.NextStarted()) != null, 5000));
		// The outside viewer is given the cached copy's file Uri, not a remote path.
		assertEquals(Uri.fromFile(cached), view[0].getData());
	}

	@Test
	public void aSavedRemoteWindowOpensAgainOnItsOwnHost() throws Exception
	{
		// The hosts' addresses start alike (".3" and ".30"); the window is on the second.
		Make(SHARE, "mine.txt", "x");
		// HOSTS[1] has the right password and HOSTS[0] a wrong one, so the restored window can
		// only list files if its credentials are looked up by its own full address, not by one
		// that merely starts the same.
		KnownHosts(new String[] {HOSTS[1], USER, PASS}, new String[] {HOSTS[0], USER, "wrong"});
		DesktopInfo info = new DesktopInfo();
		info.SetDesktopParams(new WDesktop.DesktopParams());
		// A saved desktop with one window on the share, written before start so that the app
		// restores it.
		info.AddWindow(new DesktopInfo.DesktopWindowItem("smb://" + HOSTS[1] + "/share/", 300, 300, 50, 40));
		AppDriver.MountStorage();
		assertTrue(Application.Instance().Save(info));

		AppDriver app = AppDriver.Start();
		assertTrue(app.WaitFor(() -> app.Window("smb://" + HOSTS[1] + "/share/") != null, 5000));
		WWindow wnd = app.Window("smb://" + HOSTS[1] + "/share/");
		assertTrue(app.WaitFor(() -> AppDriver.ItemNames(wnd).contains("mine.txt"), 5000));
		// The saved x position of 50 comes back with the window.
		assertEquals(50, wnd.GetRelX());

		// Without stored passwords the login is asked for that host, not for the other.
		app.controller.pause().stop().destroy();
		// Order swapped, passwords emptied and the active session's credentials cleared, so on the
		// next start the only source of a login is the prompt.
		KnownHosts(new String[] {HOSTS[0], USER, ""}, new String[] {HOSTS[1], USER, ""});
		Application.Instance().GetActiveRemoteSession().SetLoginPassword("", "", "");
		assertTrue(Application.Instance().Save(info));
		AppDriver third = AppDriver.Start();
		// Exactly one prompt is answered; the window it leads to must be on HOSTS[1], with none
		// opened on HOSTS[0].
		Connect(third, Login(third), USER, PASS, false);
		assertTrue(third.WaitFor(() -> third.Window("smb://" + HOSTS[1]) != null, 5000));
		assertNull(third.Window("smb://" + HOSTS[0]));
	}
}
