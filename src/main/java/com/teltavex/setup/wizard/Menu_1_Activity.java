/*
 * Activity that only runs the base onCreate and sets no layout.
 */
package com.teltavex.setup.wizard;

import android.app.Activity;
import android.os.Bundle;

public class Menu_1_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
