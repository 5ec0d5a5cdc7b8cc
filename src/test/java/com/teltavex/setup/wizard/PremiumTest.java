/*
 * Exercises the premium screen. The buy button opens the vendor's page, and an empty code is
 * refused with a toast. A real code downloads two zips from the test server, unpacks the add-on
 * into addons and its data into userdata, then writes a playlist entry built from the code,
 * leaving Download empty.
 */
package com.teltavex.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
	private static final String PLAYLISTS = "userdata/addon_data/plugin.video.playlistLoader/playLists.txt";

	@Rule
	public Device.Server server = new Device.Server();

	private static HomeActivityStausBar premium() {
		HomeActivityStausBar home = Robolectric.setupActivity(HomeActivityStausBar.class);
		MainScreenTest.tap(home, R.id.premiumbtn);
		return home;
	}

	/**
	 * Opens the code dialog, types the code and presses save; nothing is idled here, so the work
	 * the save starts must be waited for by the caller.
	 */
	private static void enter(HomeActivityStausBar home, String code) {
		MainScreenTest.tap(home, R.id.inputcode);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.keyinput)).setText(code);
		dialog.findViewById(R.id.save).performClick();
	}

	@Test
	public void buyOpensTheVendorsPageAndAnEmptyCodeIsRefused() {
		HomeActivityStausBar home = premium();
		MainScreenTest.tap(home, R.id.buybtn);
		assertEquals("http://www.vendor.example/iptv.html", shadowOf(home).getNextStartedActivity().getDataString());
		enter(home, "");
		assertEquals("Error code", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCodeInstallsThePlaylistAddonWithItsList() throws Exception {
		String folder = "/app/KodiWizard/playlistloader/";
		Device.zip(new File(server.folder, folder + "Playlistaddon.zip"),
				"plugin.video.playlistLoader/resources/settings.xml", "<settings/>",
				"plugin.video.playlistLoader/addon.xml", "<addon/>");
		Device.zip(new File(server.folder, folder + "data/playlistdata.zip"),
				"plugin.video.playlistLoader/" + "playLists.txt", "[]");
		File downloads = Device.file(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();

		enter(premium(), "abc123");
		File playLists = Device.file(Device.KODI + PLAYLISTS);
		// The data zip's list is [] (2 bytes), so a length above 2 means the app has written the
		// code's entry over it.
		Device.until(() -> playLists.length() > 2);
		assertEquals("[{\"url\":\"http://tinyurl.com/abc123\",\"name\":\"AVTV\"}]",
				new String(Files.readAllBytes(playLists.toPath())));
		assertTrue(Device.file(Device.KODI + "addons/plugin.video.playlistLoader/addon.xml").exists());
		// Both downloaded zips must be removed from Download once unpacked.
		assertEquals(0, downloads.list().length);
	}
}
