/*
 * Decides on each call whether to show the rate prompt by counting calls in the "apprater"
 * preferences, and stops once the prompt's buttons set its suppression flag.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppRater {

	public static void showRateDialogIfNeeded(final Context context) {
		if (shouldShowRateDialog(context)) {
			AppDialogs.showRateDialog(context);
		}
	}

	/**
	 * Example: calls one to three return false; the fourth and every later call return true until
	 * suppressed.
	 */
	private static boolean shouldShowRateDialog(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dont_show_again", false)) {
			return false;
		}

		// Increment launch counter
		final long launch_count = prefs.getLong("running_count", 0) + 1;
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("running_count", launch_count);
		editor.commit();

		// Show the dialog once the app has been launched at least 4 times
		if (launch_count >= 4) {
			return true;
		}
		return false;
	}
}
