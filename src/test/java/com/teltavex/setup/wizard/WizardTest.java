/*
 * Tests the wizard list built by MessageAPI. Names, build addresses and previews come as three
 * text files from the test server and are paired line by line into numbered URLUpdateoption items,
 * shown only to a subscriber. It also checks how stored addresses lead to an update broadcast, and
 * that going offline yields no list.
 */
package com.teltavex.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.android.vending.billing.util.IabHelper;
import com.teltavex.setup.wizard.service.MessageAPI;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	private static final String FOLDER = "/app/KodiWizard/";

	@Rule
	public Device.Server server = new Device.Server();

	/**
	 * Writes the three files the app fetches, one entry per line, matched by line number.
	 */
	private void serve(String options, String locations, String previews) throws Exception {
		server.put(FOLDER + "wizardoptions.txt", options);
		server.put(FOLDER + "wizardlocation.txt", locations);
		server.put(FOLDER + "preview.txt", previews);
	}

	/** The main screen switched to the wizard list by a subscriber, once the list is there. */
	static ListView subscribedList(int rows) throws Exception {
		// Marks the subscription paid first, so the version button opens VersionFragment rather
		// than the premium screen.
		IabHelper.subscribe(RuntimeEnvironment.getApplication(), "com.teltavex.setup.y.unlock");
		HomeActivityStausBar home = Robolectric.setupActivity(HomeActivityStausBar.class);
		assertTrue(MainScreenTest.tap(home, R.id.versionbtn) instanceof VersionFragment);
		ListView list = (ListView) home.findViewById(R.id.list________);
		// The list fills off the main thread, so wait until it has the expected number of rows.
		Device.until(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void subscriberSeesTheNumberedList() throws Exception {
		serve("Gold\nSilver\n", "http://b/gold.zip\nhttp://b/silver.zip\n", "http://y/?v=g1\nhttp://p/silver\n");
		ListView list = subscribedList(2);
		URLUpdateoption second = (URLUpdateoption) list.getAdapter().getItem(1);
		assertEquals("1. Gold", ((URLUpdateoption) list.getAdapter().getItem(0)).getTitle());
		assertEquals("2. Silver", second.getTitle());
		assertEquals("http://p/silver", second.getPreviewURL());
	}

	@Test
	public void listRulesAndUpdateNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Three names but only two addresses, and two items come back.
		serve("Gold\nSilver\nBronze\n", "http://b/gold.zip\nhttp://b/silver.zip\n", "p1\np2\np3\n");
		ArrayList<URLUpdateoption> first = new MessageAPI(app).GetALLINFO();
		assertEquals(2, first.size());
		assertEquals("http://b/silver.zip", first.get(1).getURL());
		// The first fetch records each name's address in CHECK_UPDATE_ and sends no broadcast.
		assertEquals("http://b/gold.zip", app.getSharedPreferences("CHECK_UPDATE_", 0).getString("Gold", ""));
		assertEquals(0, shadowOf(app).getBroadcastIntents().size());

		// Both addresses change on this fetch, yet exactly one update broadcast is sent.
		serve("Gold\nSilver\n", "http://b/gold2.zip\nhttp://b/silver2.zip\n", "p1\np2\n");
		new MessageAPI(app).GetALLINFO();
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		assertEquals("UPDATE_NOTIFICATION_KODI", shadowOf(app).getBroadcastIntents().get(0).getAction());
		// getyoutubeURL returns the preview file's text unchanged.
		assertEquals("p1\np2\n", new MessageAPI(app).getyoutubeURL());
	}

	@Test
	public void offlineGivesNoList() throws Exception {
		serve("Gold\n", "http://b/gold.zip\n", "p1\n");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clears every network the connectivity service reports, so the app sees no connection and
		// returns null instead of a list.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertNull(new MessageAPI(RuntimeEnvironment.getApplication()).GetALLINFO());
	}
}
