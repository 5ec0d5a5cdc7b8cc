// Stand-in for the in-app billing helper's result (stubs/, see README): only what the app calls.
package com.android.vending.billing.util;

public class IabResult {
	private final boolean success;

	/**
	 * A flag here; the real class takes a response code and message.
	 */
	public IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
