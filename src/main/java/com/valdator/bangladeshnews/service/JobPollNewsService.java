/*
 * Wraps JobScheduler so news polling runs as a one-shot job on Android M and up.
 * schedulePollNewsJob replaces any pending poll job with one that waits the given delay and needs
 * any network. When that job runs, onStartJob hands the work to NewsPollingService.
 */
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

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobPollNewsService extends JobService {

    /**
     * Fixed ID shared by schedule and cancel, so at most one poll job is pending; the favourites
     * job uses a different ID.
     */
    private static final int POLL_NEWS_JOB_ID = 4321;

    @Override
    public void onCreate() {
        super.onCreate();
        String TAG = "JobSyncBtEventsService";
        Log.i(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String TAG = "JobSyncBtEventsService";
        Log.i(TAG, "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        String TAG = "JobSyncBtEventsService";
        Log.d(TAG, "onStartJob()");

        // NOTE: will be called on the main thread of service-declared process.
        // This one will make jobFinished() called immediately
        jobFinished(params, false);

        // Let's do what's needed
        NewsPollingService.startService(this, NewsPollingService.actionPollNews);

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped before it
        // completes.
        String TAG = "JobSyncBtEventsService";
        Log.d(TAG, "onStopJob()");
        // Return true to reschedule this job.
        return true;
    }


    public static void schedulePollNewsJob(Context context, long delayMillis) {
        String TAG = "JobSyncBtEventsService";
        Log.d(TAG, "schedulePollNewsJob()");

        // Below M this does nothing; the receivers set an alarm there instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Any pending poll job is cancelled first, so the new delay always takes effect.
            cancelPollNewsJob(context);

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JobScheduler.class);
            ComponentName jobService = new ComponentName(context, JobPollNewsService.class);
            JobInfo.Builder builder = new JobInfo.Builder(POLL_NEWS_JOB_ID, jobService);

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

            // The schedule result is only logged; on failure no poll job is pending and nothing is
            // retried here.
            if (jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS) {
                Log.d(TAG, "schedulePollNewsJob() -> success");
            } else {
                Log.d(TAG, "schedulePollNewsJob() -> failure");
            }

        }
    }


    public static void cancelPollNewsJob(Context context) {
        String TAG = "JobSyncBtEventsService";
        Log.d(TAG, "cancelPollNewsJob()");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JobScheduler.class);
            // A null scheduler service is tolerated, which makes the cancel a no-op.
            if (jobScheduler != null) {
                jobScheduler.cancel(POLL_NEWS_JOB_ID);
            }
        }

    }


}
