/*
 * Starts background work when a connectivity broadcast arrives and the device has network. If the
 * polling time limit kept in AppPreferences has expired, it refreshes that limit from the polling
 * frequency, starts NewsPollingService and schedules the next poll. Separately, while favourite
 * items are not yet synced, it starts CacheFavouriteNewsItemsService.
 */
package com.valdator.bangladeshnews.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdator.bangladeshnews.service.CacheFavouriteNewsItemsService;
import com.valdator.bangladeshnews.service.JobPollNewsService;
import com.valdator.bangladeshnews.service.NewsPollingService;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;

import timber.log.Timber;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        Timber.d("onReceive: is network available: " + AppUtils.isNetworkAvailable(context) + " | isPollingNeeded: " + AppPreferences.isPollingTimeLimitExpired(context));

        // has Internet and is time to perform an update
        if (AppUtils.isNetworkAvailable(context) && AppPreferences.isPollingTimeLimitExpired(context)) {

            // handle news polling
            {
                // let's handle the alarm
                Timber.d("onReceive: showing a notification");

                // update the alarm polling MAX polling time limit
                AppPreferences.setPollingMaxTimeLimit(context, AppPreferences.getPollingFrequency(context));

                // Polling runs now, and the next poll is scheduled one polling frequency later
                // below.
                context.startService(new Intent(context, NewsPollingService.class));


                // From Android M the next poll is a JobScheduler job; below M an alarm is set
                // instead, both using the stored polling frequency as the delay.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    JobPollNewsService.schedulePollNewsJob(context, AppPreferences.getPollingFrequency(context));

                } else {
                    AppUtils.setupNewsPollingAlarm(context, AppPreferences.getPollingFrequency(context));
                }

            }
        }

        // This check is separate from polling, so favourites get cached whenever network is up,
        // even if no poll is due.
        if (AppUtils.isNetworkAvailable(context) && !AppPreferences.areFavouriteNewsItemsSynced(context)) {
            context.startService(new Intent(context, CacheFavouriteNewsItemsService.class));
        }
    }
}
