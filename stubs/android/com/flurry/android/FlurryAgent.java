/*
 * Stand-in for the Flurry analytics SDK (stubs/, not the real package): no served package has
 * this call, and analytics is an outside service. It sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}
}
