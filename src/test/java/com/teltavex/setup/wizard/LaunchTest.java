/*
 * Checks where LoadingPage sends the user: to HomeActivityStausBar when the org.xbmc.kodi package
 * is installed, otherwise to MainActivity, whose dialog opens the store on OK and finishes on
 * Cancel.
 */
package com.teltavex.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * The splash starts its next screen for a result and stays until that result arrives; this
	 * waits for the start, feeds back RESULT_OK and checks that the splash then finishes.
	 */
	private Intent launch(LoadingPage splash) throws InterruptedException {
		Intent next = Device.startedBy(splash);
		assertTrue(!splash.isFinishing());
		shadowOf(splash).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(splash.isFinishing());
		return next;
	}

	@Test
	public void splashOpensTheMainScreenWhenKodiIsInstalled() throws Exception {
		Device.install("org.xbmc.kodi");
		Intent next = launch(Robolectric.setupActivity(LoadingPage.class));
		assertEquals(HomeActivityStausBar.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void splashAsksToInstallKodiWhenItIsMissing() throws Exception {
		Intent next = launch(Robolectric.setupActivity(LoadingPage.class));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// Builds MainActivity from the very intent the splash sent, as the system would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please install Kodi first", shadowOf(dialog).getMessage().toString());
		Device.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("market://details?id=org.xbmc.kodi",
				shadowOf(main).getNextStartedActivity().getDataString());
		// OK alone must not close the activity.
		assertTrue(!main.isFinishing());
		Device.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(main.isFinishing());
	}
}
