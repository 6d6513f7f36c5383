package com.valdator.bangladeshnews.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.service.CacheFavouriteNewsItemsService;
import com.valdator.bangladeshnews.service.JobPollNewsService;
import com.valdator.bangladeshnews.service.NewsPollingService;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;

import timber.log.Timber;

/**
 * Restores polling after a reboot. It polls at once if the network is up and the limit has
 * expired; otherwise it only schedules the next poll.
 */
public class SystemBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive - intent: %s", intent);
        /**
         * Set up a-periodic and periodic alarms after system boot
         */
        if (intent == null || !TextUtils.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            // Any other action, or a null intent, leaves everything unscheduled.
            Timber.d("onReceive - event not meant for us: %s", intent != null ? intent.getAction() : "null");
            return;
        }

        // everything as expected, lets set up the alarm (in appropriate time)
        // but still if have Internet and is time to perform a cache of favourite items
        if (AppUtils.isNetworkAvailable(context) && !AppPreferences.areFavouriteNewsItemsSynced(context)) {
            // Favourite caching does not depend on the polling decision below.
            context.startService(new Intent(context, CacheFavouriteNewsItemsService.class));
        }

        // polling is needed
        // build and issue a notification
        if (AppUtils.isNetworkAvailable(context) && AppPreferences.isPollingTimeLimitExpired(context)) {

            {
                // let's handle the alarm
                Timber.d("onReceive: showing a notification & setting up the alarm");

                // update the alarm polling MAX polling time limit
                AppPreferences.setPollingMaxTimeLimit(context, AppPreferences.getPollingFrequency(context));

                // As in the other receivers, the limit is stored before the service starts.
                context.startService(new Intent(context, NewsPollingService.class));


                // Job from API 23, alarm below it, both at the user's polling frequency.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    JobPollNewsService.schedulePollNewsJob(context, AppPreferences.getPollingFrequency(context));

                } else {
                    AppUtils.setupNewsPollingAlarm(context, AppPreferences.getPollingFrequency(context));
                }

            }

        } else {
            // reschedule the alarm
            {
                // Nothing is polled now, but the next poll is still set fifteen minutes out, so
                // the polling chain does not end after a reboot.
                Timber.d("onReceive: lets set the news polling alarms ..");

                // event is not needed, make sure we still got the polling
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    JobPollNewsService.schedulePollNewsJob(context, AppConstants.FIFTEEN_MINUTES_MILLIS);

                } else {
                    AppUtils.setupNewsPollingAlarm(context, AppConstants.FIFTEEN_MINUTES_MILLIS);
                }
            }
        }
    }
}
