// Small logging helper that no library provides: hands on to Timber.
package logging.debug;

import timber.log.Timber;

public class Logger {
    public static void debug(String format, Object... args) {
        Timber.d(format, args);
    }
}
