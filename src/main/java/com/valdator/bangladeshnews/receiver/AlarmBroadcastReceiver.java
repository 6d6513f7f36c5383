package com.valdator.bangladeshnews.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.service.NewsPollingService;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;

import timber.log.Timber;

/**
 * Only runs the polling cycle below API 23. From API 23 the receivers schedule JobPollNewsService
 * instead, so this does nothing there.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive: %s", intent);

        if (Build.VERSION.SDK_INT < 23) {
            // okay we have an alarm and we need to show a notification if:
            // A) has network
            if (intent != null && intent.getAction().equals("ALARM_ACTION_NEWS_POLLING")) {

                if (!AppUtils.isNetworkAvailable(context)) {
                    // have no internet
                    // NOTE: re-schedule the polling in order to ensure news polling
                    AppUtils.setupNewsPollingAlarm(context, AppConstants.FIFTEEN_MINUTES_MILLIS);
                    // Zeroes the stored limit. The connectivity and boot receivers poll only when
                    // isPollingTimeLimitExpired, so this limit decides whether they poll once the
                    // network is back.
                    AppPreferences.setPollingMaxTimeLimit(context, 0);

                    Timber.d("onReceive -> no internet, polling in %s ms", AppConstants.FIFTEEN_MINUTES_MILLIS);
                    return;
                }

                // let's handle the alarm
                Timber.d("onReceive: showing a notification");

                // update the alarm polling MAX polling time limit
                AppPreferences.setPollingMaxTimeLimit(context, AppPreferences.getPollingFrequency(context));

                NewsPollingService.startService(context, NewsPollingService.actionPollNews);

                // Re-armed on every handled firing: with the user's frequency here, and fifteen
                // minutes out when offline.
                AppUtils.setupNewsPollingAlarm(context, AppPreferences.getPollingFrequency(context));
            }
        }


    }

}
