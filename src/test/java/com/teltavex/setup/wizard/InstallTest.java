/*
 * Follows one build from the wizard list into the player's folder. Tapping a row and confirming
 * clears userdata and addons and queues a DownloadManager request. A periodic poll turns the
 * request's counters into the row's progress bar. The completion broadcast for that id then
 * unpacks the zip and reports success. The download id is the key that links the request to the
 * file name saved in the INTERNAL_DB preferences.
 */
package com.teltavex.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	private static final String FOLDER = "/app/KodiWizard/";

	@Rule
	public Device.Server server = new Device.Server();

	private final Application app = RuntimeEnvironment.getApplication();
	private ListView list;
	/**
	 * Static because the framework, not the test, creates the shadow; it lets the test see the
	 * last cursor the app got and check that it was closed.
	 */
	private static Cursor polled;

	/** The device's DownloadManager, whose cursor names its columns, as a device's does. */
	@Implements(DownloadManager.class)
	public static class DeviceDownloads extends ShadowDownloadManager {
		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			// One row per queried id, in the query's order, carrying the two counters under the
			// column names the poll looks up.
			MatrixCursor cursor = new MatrixCursor(new String[] {"bytes_so_far", "total_size"});
			for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
				ShadowRequest request = Shadow.extract(getRequest(id));
				cursor.addRow(new Object[] {request.getBytesSoFar(), request.getTotalSize()});
			}
			return polled = cursor;
		}
	}

	private ListView wizard() throws Exception {
		server.put(FOLDER + "wizardoptions.txt", "Gold\nSilver\nBronze\n");
		// Only Gold's address points at the test server, so the first row is the only one these
		// tests can really download.
		server.put(FOLDER + "wizardlocation.txt", server.address("/builds/gold.zip") + "\nhttp://b/silver.zip\nhttp://b/bronze.zip\n");
		// The blank second line leaves Silver without a preview, which
		// previewOpensYoutubeOrTheAddress relies on.
		server.put(FOLDER + "preview.txt", "https://www.youtube.com/watch?v=g1\n\nhttp://p/bronze.mp4\n");
		return WizardTest.subscribedList(3);
	}

	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private String info(int i) {
		return ((TextView) row(i).findViewById(R.id.row_2_item)).getText().toString();
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** Taps the first row and answers Yes; returns the queued download's id. */
	private long update() throws Exception {
		// Seeded so the test can show that confirming removes both folders before the download
		// starts.
		Device.write(Device.KODI + "userdata/old.xml", "old");
		Device.write(Device.KODI + "addons/old/addon.xml", "old");
		list = wizard();
		Device.click(row(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to update\n1. Gold", shadowOf(dialog).getMessage().toString());
		Device.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// Confirming works off the main thread, so wait until exactly one request is queued.
		Device.until(() -> downloads().getRequestCount() == 1);
		assertFalse(Device.file(Device.KODI + "userdata").exists());
		assertFalse(Device.file(Device.KODI + "addons").exists());
		assertEquals("Downloading...", info(0));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.currentstatus).getVisibility());
		// With a single queued download, the only key in INTERNAL_DB is that download's id.
		return Long.parseLong(app.getSharedPreferences("INTERNAL_DB", 0).getAll().keySet().iterator().next());
	}

	@Test
	@Config(shadows = DeviceDownloads.class)
	public void yesQueuesTheBuildAndThePollShowsItsProgress() throws Exception {
		long id = update();
		DownloadManager.Request request = downloads().getRequest(id);
		assertEquals(server.address("/builds/gold.zip"), shadowOf(request).getUri().toString());
		String name = app.getSharedPreferences("INTERNAL_DB", 0).getString("" + id, "");
		assertTrue(name, name.matches("update_\\d+\\.zip"));
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/" + name));

		shadowOf(request).setBytesSoFar(50);
		shadowOf(request).setTotalSize(200);
		// 1.5 seconds of looper time lets the poll run; 50 of 200 bytes gives 50 * 100 / 200 = 25
		// on the bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(25, ((ProgressBar) row(0).findViewById(R.id.currentstatus)).getProgress());
		assertTrue(polled.isClosed());
	}

	@Test
	public void completionInstallsTheBuildIntoKodi() throws Exception {
		long id = update();
		Device.zip(new java.io.File(server.folder, "builds/gold.zip"),
				"files/.kodi/userdata/advancedsettings.xml", "<advancedsettings/>",
				"files/.kodi/userdata/versiontype.txt", "Gold 2.0");
		String name = app.getSharedPreferences("INTERNAL_DB", 0).getString("" + id, "");
		Device.file("Download").mkdirs();
		// Does the download's work here: fetches the queued address from the test server and saves
		// it in Download under the recorded name.
		try (InputStream in = new URL(shadowOf(downloads().getRequest(id)).getUri().toString()).openStream()) {
			Files.copy(in, Device.file("Download/" + name).toPath());
		}

		// A completion for another id (id + 1) must be ignored, so the row still reads
		// Downloading.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Downloading...", info(0));

		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Runs the looper one task at a time, up to 20, to catch the brief Installing text before
		// the install finishes.
		for (int i = 0; i < 20 && !info(0).equals("Installing..."); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("Installing...", info(0));
		Device.until(() -> info(0).equals("Update has successfully completed"));
		assertFalse(Device.file("Download/" + name).exists());
		// Exactly one completion broadcast with this action must go out.
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
				.filter(sent -> "com.avs.update.SEND_COMPLETE_".equals(sent.getAction())).count());

		// The list's context is the hosting activity, so the home tab can show the status of the
		// files the zip put in place.
		HomeActivityStausBar home = (HomeActivityStausBar) list.getContext();
		MainScreenTest.tap(home, R.id.homebtn);
		assertEquals("Installed", MainScreenTest.text(home, R.id.advancedtxt));
		assertEquals("Gold 2.0\n", MainScreenTest.text(home, R.id.versiondetails));
	}

	@Test
	public void previewOpensYoutubeOrTheAddress() throws Exception {
		list = wizard();
		Activity home = (Activity) list.getContext();
		Device.click(row(0).findViewById(R.id.preview));
		// A watch address opens the app's video scheme with just the id, while other addresses
		// open as given.
		assertEquals("vnd.youtube://g1", shadowOf(home).getNextStartedActivity().getDataString());
		Device.click(row(1).findViewById(R.id.preview));
		// Silver's empty preview line starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		Device.click(row(2).findViewById(R.id.preview));
		assertEquals("http://p/bronze.mp4", shadowOf(home).getNextStartedActivity().getDataString());
	}
}
