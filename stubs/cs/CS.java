// Small stand-in for the maker's CS library, which is not served; written from its callers.
package cs;

import android.util.Log;

/**
 * Android side of the maker's library.
 */
public class CS {
    /**
     * Logging for native Android code, through android.util.Log.
     */
    public static class Native {
        private static final String TAG = "CS";

        public static void debug(String message) {
            Log.d(TAG, message);
        }
    }
}
