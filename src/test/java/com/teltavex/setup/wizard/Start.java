package com.teltavex.setup.wizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric, as a user would on a box with Kodi installed:
 * the splash, then the activity it asks for, whose texts are printed. Kept out of the test run
 * (its name is no test's); run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device.install("org.xbmc.kodi");
		Intent next = Device.startedBy(Robolectric.setupActivity(LoadingPage.class));
		// Builds whichever activity the splash asked for, by class name, with its intent.
		Activity activity = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Lets posted work, such as fragment commits, run before printing.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Only shown TextViews print, depth-first in child order.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
