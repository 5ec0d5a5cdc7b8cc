/*
 * Drives Menu_2_Activity's cast toggle under Robolectric. Without the casting package, a tap shows
 * an install dialog whose buttons open the store or finish the screen. With the package, a tap
 * fetches playercorefactory.xml from the test server into the player's userdata folder, a second
 * tap deletes it, and the toggle's image tracks each state.
 */
package com.teltavex.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {
	private static final String XML = Device.KODI + "userdata/playercorefactory.xml";

	@Rule
	public Device.Server server = new Device.Server();

	/**
	 * Reads which drawable resource the toggle's image was created from, which is how the tests
	 * tell red (off) from green (on).
	 */
	private static int toggle(Menu_2_Activity menu) {
		return shadowOf(((ImageView) menu.findViewById(R.id.chromecasttoggle)).getDrawable()).getCreatedFromResId();
	}

	private static void tap(Menu_2_Activity menu) {
		Device.click(menu.findViewById(R.id.chromecasttoggle));
	}

	@Test
	public void withoutLocalCastTheToggleAsksToInstallIt() {
		Menu_2_Activity menu = Robolectric.setupActivity(Menu_2_Activity.class);
		tap(menu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please install LocalCast first", shadowOf(dialog).getMessage().toString());
		Device.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("market://details?id=com.example.localcast",
				shadowOf(menu).getNextStartedActivity().getDataString());
		Device.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void withLocalCastTheToggleDownloadsThenDeletesTheFile() throws Exception {
		Device.install("com.example.localcast");
		server.put("/KodiWizard/playercorefactory.xml", "<playercorefactory>cast</playercorefactory>");
		Device.file(Device.KODI + "userdata").mkdirs();
		Menu_2_Activity menu = Robolectric.setupActivity(Menu_2_Activity.class);
		assertEquals(R.drawable.toggle_red_selector, toggle(menu));

		tap(menu);
		// The fetch runs off the main thread, so the test polls, idling the looper, until the
		// image turns green and only then reads the file.
		Device.until(() -> toggle(menu) == R.drawable.toggle_green_selector);
		assertEquals("<playercorefactory>cast</playercorefactory>",
				new String(Files.readAllBytes(Device.file(XML).toPath())));

		// Deletion is checked straight after this tap with no waiting, so the app must delete the
		// file before the tap returns.
		tap(menu);
		assertFalse(Device.file(XML).exists());
		assertEquals(R.drawable.toggle_red_selector, toggle(menu));

		menu.findViewById(R.id.backbtn).performClick();
		assertTrue(menu.isFinishing());
	}
}
