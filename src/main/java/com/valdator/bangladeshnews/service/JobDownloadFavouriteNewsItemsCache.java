package com.valdator.bangladeshnews.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.valdator.bangladeshnews.util.AppPreferences;

/**
 * Only scheduled from API 23. Its only task is to start CacheFavouriteNewsItemsService again.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobDownloadFavouriteNewsItemsCache extends JobService {

    // must differ from the news polling job id, otherwise scheduling one replaces the other
    private static final int DOWNLOAD_FAVOURITE_NEWS_ITEMS_JOB_ID = 4322;

    @Override
    public void onCreate() {
        super.onCreate();
        String TAG = "JobCacheFavourites";
        Log.i(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String TAG = "JobCacheFavourites";
        Log.i(TAG, "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system if the process is killed.
        return START_NOT_STICKY;
    }

    /**
     * jobFinished runs at once, so the job does no work itself. The caching runs in the
     * IntentService, outside the job.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        String TAG = "JobCacheFavourites";
        Log.d(TAG, "onStartJob()");

        // NOTE: will be called on the main thread of service-declared process.
        // This one will make jobFinished() called immediately
        jobFinished(params, false);


        // let's run through our cached items and see what's the deal with them
        if (!AppPreferences.areFavouriteNewsItemsSynced(this)) {
            startService(new Intent(this, CacheFavouriteNewsItemsService.class));
        }

        // Returns true although jobFinished has already ended the job.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        String TAG = "JobCacheFavourites";
        Log.d(TAG, "onStopJob()");
        // Return true to reschedule this job.
        return true;
    }


    /**
     * Only one pending job exists at a time, because any earlier one is cancelled before this one
     * is scheduled. Below API 23 nothing is scheduled.
     */
    public static void scheduleDownloadFavouriteNewsItemsJob(Context context, long delayMillis) {
        String TAG = "JobCacheFavourites";
        Log.d(TAG, "JobDownloadFavouriteItemsCaches()");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            cancelDownloadFavouriteNewsItemsJob(context);

            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            ComponentName jobService = new ComponentName(context, JobDownloadFavouriteNewsItemsCache.class);
            JobInfo.Builder builder = new JobInfo.Builder(DOWNLOAD_FAVOURITE_NEWS_ITEMS_JOB_ID, jobService);

            // set network type here
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            // set job to survive a reboot
            builder.setPersisted(true);

            // set a min time from now
            builder.setMinimumLatency(delayMillis);

            // get it right now if having an idle mode
            builder.setRequiresDeviceIdle(false);

            // get it right now, even if charging
            builder.setRequiresCharging(false);

            // Android rejects a persisted job unless the app holds RECEIVE_BOOT_COMPLETED.
            // Scheduling failures are only logged.
            if (jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS) {
                Log.d(TAG, "JobDownloadFavouriteItemsCaches() -> success");
            } else {
                Log.d(TAG, "JobDownloadFavouriteItemsCaches() -> failure");
            }

        }
    }


    /**
     * Cancels only the favourite-cache job; the polling job has its own id.
     */
    public static void cancelDownloadFavouriteNewsItemsJob(Context context) {
        String TAG = "JobCacheFavourites";
        Log.d(TAG, "cancelJobDownloadFavouriteItemsCaches()");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            if (jobScheduler != null) {
                jobScheduler.cancel(DOWNLOAD_FAVOURITE_NEWS_ITEMS_JOB_ID);
            }
        }

    }


}
