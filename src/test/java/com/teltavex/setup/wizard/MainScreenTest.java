/*
 * Covers the main screen: the bar's fragment switching, the home status texts read from the
 * player's userdata files, the launch button, and the RRRRRRR receiver's log line. The static tap
 * and text helpers are reused by the install, premium and wizard tests.
 */
package com.teltavex.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Idling after the click lets the fragment transaction commit, so the returned fragment is the
	 * one now in the container.
	 */
	static Fragment tap(HomeActivityStausBar home, int button) {
		Device.click(home.findViewById(button));
		return home.getFragmentManager().findFragmentById(R.id.container);
	}

	static String text(HomeActivityStausBar home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void barSwitchesScreensAndTheUnpaidWizardGoesToPremium() {
		HomeActivityStausBar home = Robolectric.setupActivity(HomeActivityStausBar.class);
		assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
		assertTrue(tap(home, R.id.premiumbtn) instanceof PremiumFragment);
		assertTrue(tap(home, R.id.homebtn) instanceof HomeFragment);

		// Without a subscription, the version button lands on PremiumFragment with a toast instead
		// of the wizard list.
		assertTrue(tap(home, R.id.versionbtn) instanceof PremiumFragment);
		assertEquals("Purchase an option to active this option.", ShadowToast.getTextOfLatestToast());

		tap(home, R.id.chromecastbtn);
		assertEquals(Menu_2_Activity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeStatusWithoutKodiFiles() {
		HomeActivityStausBar home = Robolectric.setupActivity(HomeActivityStausBar.class);
		// With none of the userdata files present, every status shows its fallback text.
		assertEquals("OFF", text(home, R.id.chromecaststatustxt));
		assertEquals("Not Installed", text(home, R.id.advancedtxt));
		assertEquals("Unknown version", text(home, R.id.versiondetails));
		tap(home, R.id.lunchkodi);
		// Without the package installed, the launch button starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void homeStatusWithKodiFilesAndLaunchButton() throws Exception {
		Device.install("org.xbmc.kodi");
		Device.write(Device.KODI + "userdata/playercorefactory.xml", "<playercorefactory/>");
		Device.write(Device.KODI + "userdata/advancedsettings.xml", "<advancedsettings/>");
		Device.write(Device.KODI + "userdata/versiontype.txt", "Build 7");
		HomeActivityStausBar home = Robolectric.setupActivity(HomeActivityStausBar.class);
		assertEquals("ON", text(home, R.id.chromecaststatustxt));
		assertEquals("Installed", text(home, R.id.advancedtxt));
		// The shown version is the file's text followed by a line end.
		assertEquals("Build 7\n", text(home, R.id.versiondetails));

		tap(home, R.id.lunchkodi);
		Intent kodi = shadowOf(home).getNextStartedActivity();
		// The launch intent is found through the launcher lookup that Device.install sets up for
		// the package.
		assertEquals("org.xbmc.kodi", kodi.getComponent().getPackageName());
	}

	@Test
	public void keyboardReceiverLogsEachBroadcast() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(RuntimeEnvironment.getApplication(), RRRRRRR.class));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast names the receiver's class directly, so no intent filter is involved; only
		// the first line logged under its tag is checked.
		assertEquals("KeyBoard>>>>>", ShadowLog.getLogsForTag("KeyBoard").get(0).msg);
	}
}
