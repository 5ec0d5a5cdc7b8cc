/*
 * Hosts the main screen: three of the four bar buttons swap fragments in the container view and
 * the fourth opens Menu_2_Activity, with HomeFragment shown first.
 */
package com.teltavex.setup.wizard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class HomeActivityStausBar extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_stausbar);
		findViewById(R.id.homebtn).setOnClickListener(this);
		findViewById(R.id.versionbtn).setOnClickListener(this);
		findViewById(R.id.premiumbtn).setOnClickListener(this);
		findViewById(R.id.chromecastbtn).setOnClickListener(this);
		// Only on a fresh start, because after recreation the fragment manager restores the
		// previous fragment, which replacing here would throw away.
		if (savedInstanceState == null) {
			showFragment(new HomeFragment());
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.homebtn) {
			showFragment(new HomeFragment());
		} else if (view.getId() == R.id.versionbtn) {
			showFragment(new VersionFragment());
		} else if (view.getId() == R.id.premiumbtn) {
			Gofullaccess();
		} else if (view.getId() == R.id.chromecastbtn) {
			startActivity(new Intent(this, Menu_2_Activity.class));
		}
	}

	public void Gofullaccess() {
		showFragment(new PremiumFragment());
	}

	/**
	 * Replace rather than add keeps one fragment in the container at a time; the commit is carried
	 * out later on the main thread, not at once.
	 */
	private void showFragment(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
