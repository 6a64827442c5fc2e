/*
 * Check helpers that log under the tag "TAPDAQ" and return false on failure, so a caller can
 * branch on the result.
 */
package com.tapdaq;

import android.util.Log;

class ValidationLog {

    public static boolean notNull (Object obj, String message, Object... formatArgs) {
        if (obj == null) {
            // The message is formatted only when the check fails.
            Log.e("TAPDAQ", String.format(message, formatArgs));
            return false;
        }
        return true;
    }

    public static boolean isTrue(boolean condition, String message, Object... formatArgs) {
        if (!condition) {
            Log.e("TAPDAQ", String.format(message, formatArgs));
            return false;
        }
        return true;
    }
}
