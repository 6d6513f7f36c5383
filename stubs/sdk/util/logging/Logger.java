// Small logging helper that no library provides: hands on to Timber.
package util.logging;

import timber.log.Timber;

public class Logger {
    public static void logException(Throwable e, String message) {
        Timber.e(e, message);
    }

    public static void logDebug(String message) {
        Timber.d(message);
    }

    public static void logDebug(String message, Throwable e) {
        Timber.d(e, message);
    }

    public static void logError(String message, Throwable e) {
        Timber.e(e, message);
    }
}
