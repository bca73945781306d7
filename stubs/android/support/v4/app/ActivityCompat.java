// Small replacement of the outside support library: the one static method the payment app calls.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
	/** Finishes the activity and the ones below it in the task. */
	public static void finishAffinity(Activity activity) {
		// Unlike the support library, which calls finish() below API 16, this always calls
		// finishAffinity.
		activity.finishAffinity();
	}
}
