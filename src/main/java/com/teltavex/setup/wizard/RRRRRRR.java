/*
 * Broadcast receiver whose only action is writing one error-level log line per broadcast.
 */
package com.teltavex.setup.wizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RRRRRRR extends BroadcastReceiver {
	 

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("KeyBoard", "KeyBoard>>>>>" );
}

}
