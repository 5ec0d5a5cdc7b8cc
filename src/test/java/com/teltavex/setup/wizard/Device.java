package com.teltavex.setup.wizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.rules.ExternalResource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Plays the device's part in the tests: installed apps, Kodi's folder, waiting on the app's threads. */
class Device {
	/**
	 * Kodi's data folder, relative to external storage; use it with file().
	 */
	static final String KODI = "Android/data/org.xbmc.kodi/files/.kodi/";

	/** Installs a package; with a launcher activity, so that getLaunchIntentForPackage finds it. */
	static void install(String packageName) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		pm.installPackage(info);
		// The activity name is made up; the lookup only matches the package and its MAIN/LAUNCHER
		// filter.
		ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
	}

	static File file(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	static File write(String path, String text) throws Exception {
		return write(file(path), text);
	}

	static File write(File file, String text) throws Exception {
		// Parents first, so a nested path can be written on a fresh device.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	/** Runs the main looper until the condition holds, letting the app's own threads work. */
	static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 25 ms, about five seconds; a condition already true returns
		// without idling.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	static void click(android.view.View view) {
		view.performClick();
		// Idles so what the click posted, such as fragment commits and dialogs, has run before the
		// caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent startedBy(Activity activity) throws InterruptedException {
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A zip of the given entries, name then text; a name ending in / is a folder. */
	static File zip(File file, String... entries) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// Entries come in name and text pairs; an odd count throws at the last name.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes());
			}
		}
		return file;
	}

	/** The vendor's servers on this machine, serving folder, with the app pointed at them. */
	static class Server extends ExternalResource {
		File folder;
		private VendorServer server;

		@Override
		protected void before() throws Throwable {
			folder = Files.createTempDirectory("vendor").toFile();
			server = new VendorServer(folder);
			// Cleared again in after(), so a later test never reaches a stopped server.
			System.setProperty("wizard.server", server.address());
		}

		@Override
		protected void after() {
			System.clearProperty("wizard.server");
			server.stop();
		}

		String address(String path) {
			return server.address() + path;
		}

		void put(String path, String text) throws Exception {
			write(new File(folder, path), text);
		}
	}
}
