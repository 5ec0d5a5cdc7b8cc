// Stand-in for the in-app billing helper (stubs/, see README): no store is reached. Setup
// succeeds and every product answers unpaid; only a test's own call to subscribe() marks one.
package com.android.vending.billing.util;

import android.content.Context;

public class IabHelper {
	private static final String PURCHASES = "billing_stand_in";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * Always succeeds, unlike the real helper, which can fail.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true));
	}

	public boolean is_Subscriber(Context ctx, String sku) {
		return ctx.getSharedPreferences(PURCHASES, 0).getBoolean(sku, false);
	}

	/** For tests only: marks a subscription to sku as paid. */
	public static void subscribe(Context ctx, String sku) {
		ctx.getSharedPreferences(PURCHASES, 0).edit().putBoolean(sku, true).commit();
	}

	public void dispose() {
	}
}
