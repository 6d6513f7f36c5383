// Small logging helper that no library provides: hands on to Timber.
package logging.core;

import timber.log.Timber;

public class Logger {
    public static void log(String format, Object... args) {
        Timber.d(format, args);
    }
}
