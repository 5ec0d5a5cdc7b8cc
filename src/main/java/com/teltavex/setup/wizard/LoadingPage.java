/*
 * Splash screen that waits two seconds on a worker thread. It then opens MainActivity if the
 * org.xbmc.kodi package is not installed, or HomeActivityStausBar if it is. The next screen is
 * started for a result so that onActivityResult closes this splash once that screen returns.
 */
package com.teltavex.setup.wizard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class LoadingPage extends Activity {

	/**
	 * Duration of wait
	 **/
	private final long _splashTime = 2000;
	private Thread splashTread;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this activity is not the root of its task, the splash closes at once and starts no
		// timer.
		if (!isTaskRoot()) {
			finish();
		} else {
			setContentView(R.layout.loading_page);
			// Skipped when the activity is recreated, so a rotation does not start a second timer
			// thread.
			if (savedInstanceState == null) {
				splashTread = new Thread() {
					@Override
					public void run() {
						try {
							// wait on the thread's own monitor returns after _splashTime ms, or
							// earlier if the thread is interrupted. The finally block navigates in
							// both cases.
							synchronized (this) {
								// Wait given period of time
								wait(_splashTime);
							}
						} catch (InterruptedException ex) {
							
						} finally {
							if(appInstalledOrNot("org.xbmc.kodi")==false){
								Intent intent = new Intent(LoadingPage.this, MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addCategory(Intent.CATEGORY_HOME);
								startActivityForResult(intent, 0);
							}else{
								Intent intent = new Intent(LoadingPage.this,HomeActivityStausBar.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addCategory(Intent.CATEGORY_HOME);
								startActivityForResult(intent, 0);	
							}
						}
						try {
							splashTread.interrupt();
						} catch (Exception es) {

						}
					}
				};
				splashTread.start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package, which gives false.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
		pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		app_installed = false;
		}
		return app_installed;
		}
	}
