/*
 * Stateless static helpers for the rest of the app, grouped around device state, background news
 * polling, sharing, and news list rows. The polling helpers work as a pair. setupNewsPollingAlarm
 * first cancels any alarm pending for the same broadcast PendingIntent, then sets one one-shot
 * wakeup alarm, so at most one polling alarm is pending. openNewsDetailsView measures a tapped row
 * and its image on screen and passes that geometry as intent extras for the details activity.
 * bindNewsRow fills a row's number, date and time views, formatting through DateFormatter.
 */
package com.valdator.bangladeshnews.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.activity.NewsDetailsInWebViewActivity;
import com.valdator.bangladeshnews.receiver.AlarmBroadcastReceiver;
import com.facebook.drawee.view.SimpleDraweeView;

import timber.log.Timber;

import java.util.Date;

public class AppUtils {

    public static int getVersionCode(Context context) {
        // 0 is returned on every failure path: a null package manager or package name, a
        // NameNotFoundException, or any other exception.
        int versionCode = 0;
        try {
            if (context.getPackageManager() != null && context.getPackageName() != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "getVersionCode -> NameNotFoundException");
        } catch (Exception e) {
            Timber.e(e, "getVersionCode -> Exception");
        }

        return versionCode;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Any exception, such as a null ConnectivityManager, leaves the result false, so this
        // method does not throw.
        boolean networkConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // Requires isConnected, not just a network object, so a network that is still
            // connecting counts as unavailable.
            if(activeNetwork != null && activeNetwork.isConnected()) {
                networkConnected = true;
            }

        } catch (Exception e) {

        }

        return networkConnected;
    }

    public static void setBackgroundThreadPriority() {
        // Lowers both the Java priority and the Linux thread priority. It affects only the calling
        // thread, which stays lowered until something changes it.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    public static void setupNewsPollingAlarm(Context context, long interval) {
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (null == mgr) {
            Timber.i("setupNewsPollingAlarm: There is no alarm manager!");
            return;
        }

        // Cancelling first removes any alarm already pending for the same PendingIntent before the
        // new time is set.
        cancelNewsPollingAlarm(context, mgr);
        PendingIntent pendingIntent = createNewsPollingIntent(context);

        Timber.d("set news polling alarm in %s ms", interval);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // For example, an interval of 900000 fires about 15 minutes from now. set() is one-shot,
        // so polling repeats only if this method is called again.
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pendingIntent);
    }

    public static void acquireWakeLock(PowerManager.WakeLock wakeLock, long timeout) {
        if (null != wakeLock) {
            Timber.d("acquireWakeLock (before): %s", wakeLock);
            // acquire(timeout) releases the lock by itself after timeout ms, even if
            // releaseWakeLock is never called.
            wakeLock.acquire(timeout);
            Timber.d("acquireWakeLock (after): %s", wakeLock);
        } else {
            Timber.w("wakeLock: trying to take a NULL wakelock!");
        }
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        try {
            // The isHeld check skips release() on a lock that is no longer held. Any exception
            // from release is logged at debug level and dropped.
            if (wakeLock != null && wakeLock.isHeld()) {
                Timber.d("releaseWakeLock (before): %s", wakeLock);
                wakeLock.release();
                Timber.d("releaseWakeLock (after): %s", wakeLock);
            }
        } catch (Exception e) {
            Timber.d(e, "releaseWakeLock");
        }
    }

    public static void cancelNewsPollingAlarm(Context context, AlarmManager mgr) {
        Timber.d("removeUpcomingAlarms called");
        // cancel matches by action, component and request code, not by object identity, so the
        // freshly built PendingIntent finds the one scheduled earlier.
        mgr.cancel(createNewsPollingIntent(context));
    }

    private static PendingIntent createNewsPollingIntent(Context context) {
        // Scheduling and cancelling both build their intent here, so the two always match.
        // Changing the action or request code 0 would stop cancel from finding alarms set with the
        // old values.
        Intent i = new Intent(context.getApplicationContext(), AlarmBroadcastReceiver.class);
        i.setAction("ALARM_ACTION_NEWS_POLLING");
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its extras
        // with those of the new intent.
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void shareApp(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_promo));

        if ("bangladesh".equals("nepal")) {
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.app_url_nepal));
        } else {
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.app_url));
        }

        // The chooser makes the user pick the target app on every share, even when a default is
        // set.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_app)));
    }

    public static void shareNews(Context context, String title, String url) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        // The title goes in as the subject and the URL as the plain-text body. Neither is checked
        // for null.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_news)));
    }

    public static Intent openNewsDetailsView(Activity activity, RelativeLayout newsRow, int imageCode, SimpleDraweeView selectedBigImageView,
                                             SimpleDraweeView selectedSmallImageView, boolean hasParallaxImage) {

        Intent intent = new Intent(activity, NewsDetailsInWebViewActivity.class);

        int[] rowLocationOnScreen = new int[2];
        // Gives the row's top-left corner in absolute screen pixels, so the status bar and any
        // window offset are included.
        newsRow.getLocationOnScreen(rowLocationOnScreen);

        Timber.d("openBdNews24DetailsView -> rowLocationOnScreen: x[" + rowLocationOnScreen[0] + "], y[" + rowLocationOnScreen[1] + "]");
        intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_LOCATION_X, rowLocationOnScreen[0]);
        intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_LOCATION_Y, rowLocationOnScreen[1]);

        Rect rowDimensions = new Rect();
        // The visible rect is clipped to what is on screen. For example, a 300 px row with 100 px
        // scrolled above the top passes a height of 200.
        newsRow.getGlobalVisibleRect(rowDimensions);

        Timber.d("openBdNews24DetailsView -> rowDimensions: width[" + rowDimensions.width() + "], height[" + rowDimensions.height() + "]");
        intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_WIDTH, rowDimensions.width());
        intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_HEIGHT, rowDimensions.height());

        // 10: big image, 11: small image, anything else: no image
        int[] imageLocation = new int[2];
        if (imageCode == 10) {
            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_TYPE, 10);
            // Code 10 needs a non-null big image view and code 11 a non-null small one. The other
            // image argument is not touched and may be null.
            selectedBigImageView.getLocationOnScreen(imageLocation);
            Timber.d("openBdNews24DetailsView -> imageLocation[BIG]: x[" + imageLocation[0] + "], y[" + imageLocation[1] + "]");

            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_IMAGE_LOCATION_X, imageLocation[0]);
            if (!hasParallaxImage) {
                intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_IMAGE_LOCATION_Y, imageLocation[1]);
            } else {
                // With a parallax image the measured Y is discarded and 0 is sent, while X, width
                // and height are still measured.
                intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_IMAGE_LOCATION_Y, 0);
            }
            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_IMAGE_WIDTH, selectedBigImageView.getWidth());
            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_IMAGE_HEIGHT, selectedBigImageView.getHeight());

        } else if (imageCode == 11) {
            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_TYPE, 11);
            selectedSmallImageView.getLocationOnScreen(imageLocation);
            Timber.d("openBdNews24DetailsView -> imageLocation[small]: x[" + imageLocation[0] + "], y[" + imageLocation[1] + "]");

            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_IMAGE_LOCATION_X, imageLocation[0]);
            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_IMAGE_LOCATION_Y, imageLocation[1]);

            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_IMAGE_WIDTH, selectedSmallImageView.getWidth());
            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_IMAGE_HEIGHT, selectedSmallImageView.getHeight());
        } else {
            // Type 12 adds no image extras, so on the receiving side those keys fall back to
            // whatever defaults the reader supplies.
            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_TYPE, 12);
            Timber.d("openNewsDetailsView -> no image");
        }

        return intent;
    }

    public static void bindNewsRow(Context context, TextView newsNumber, TextView dateView, TextView timeView, int position, Date newsDate) {
        // position is shown as given, so position 0 displays "0". Any 1-based numbering has to
        // happen in the caller.
        newsNumber.setText(String.valueOf(position));

        // A null date and an empty formatted string both become "", so the date view is cleared
        // rather than left showing earlier text.
        String date = newsDate != null ? DateFormatter.formatRelativeDate(context, newsDate) : null;
        date = TextUtils.isEmpty(date) ? "" : date;
        // toUpperCase() uses the device's default locale, so the casing of letters can differ
        // between locales.
        dateView.setText(date.toUpperCase());

        // A null date or empty result likewise sets the time view to empty text.
        String time = newsDate != null ? DateFormatter.formatTime(newsDate) : null;
        time = TextUtils.isEmpty(time) ? "" : time;
        timeView.setText(time);
    }

}
