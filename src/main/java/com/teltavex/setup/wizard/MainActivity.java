/*
 * Asks the user, in a dialog that cannot be dismissed, to install the org.xbmc.kodi player. OK
 * opens its store listing and Cancel finishes the activity.
 */
package com.teltavex.setup.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

public class MainActivity extends Activity implements DialogInterface.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder leaveonDialog = new AlertDialog.Builder(this);
		leaveonDialog.setCancelable(false);
		leaveonDialog.setTitle("Install Kodi");
		leaveonDialog.setMessage("Please install Kodi first");
		leaveonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true for Back consumes the key, so with setCancelable(false) the
				// dialog stays until a button is pressed; other keys pass through.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		leaveonDialog.setPositiveButton("OK", this);
		leaveonDialog.setNegativeButton("Cancel", this);
		leaveonDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other button, here only OK, opens the listing and leaves this activity open.
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			finish();
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.xbmc.kodi")));
			} catch (ActivityNotFoundException anfe) {
				// Reached when no app handles market: links, so the same listing is opened as a
				// web address instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.xbmc.kodi")));
			}
		}
	}
}
