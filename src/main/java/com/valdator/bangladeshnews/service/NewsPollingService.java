/*
 * Runs one background news poll per start intent. The static starters take a partial wake lock and
 * launch the service in the foreground. onHandleIntent then schedules the next poll, syncs each
 * enabled feed and posts the notifications gathered during the run. Each feed sync compares the
 * newest stored item before and after inserting freshly fetched items; on a change it queues a
 * notification, first trying to download the item's thumbnail. Queued notifications live in
 * pendingNotifications and pendingTitles, which are reset at the start of each run and posted only
 * by showPendingNotifications once all feeds are done.
 */
package com.valdator.bangladeshnews.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.NewsFeedManager;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.activity.MainActivity;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;
import com.valdator.bangladeshnews.util.ConfigParser;
import com.valdator.bangladeshnews.util.NotificationHelper;
import com.google.gson.JsonParser;

import timber.log.Timber;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class NewsPollingService extends IntentService {
    /**
     * Action string for poll requests, built from the simple class name plus a suffix.
     */
    public static final String actionPollNews = NewsPollingService.class.getSimpleName() + ".ACTION_POLL_NEWS";
    /**
     * One partial wake lock shared by the static starters and the running service. It is created
     * lazily and reused, so the acquire in doStartService and the release in onHandleIntent act on
     * the same object.
     */
    protected static PowerManager.WakeLock wakeLock;
    /**
     * Notifications queued during one run, keyed by the feed's sort order. A second notification
     * for the same sort order replaces the first, and iteration follows insertion order.
     */
    private LinkedHashMap<Integer, Notification> pendingNotifications;
    /**
     * Item titles queued during one run, each followed by ". ". They are used as the text of the
     * joined notification.
     */
    private String pendingTitles;


    public interface ImageDownloadAPI {
        @GET
        Call<ResponseBody> download(@Url String fileUrl);
    }

    public NewsPollingService() {
        super("NewsPollingService");
    }

    @SuppressWarnings("SameParameterValue")
    synchronized public static boolean startService(Context context, String action) {
        return startService(context, action, null);
    }

    /**
     * Synchronized on the class, so concurrent callers start the service and take the shared wake
     * lock one at a time.
     */
    synchronized public static boolean startService(Context context, String action, Bundle extras) {
        return doStartService(context, action, extras);
    }

    /**
     * Returns false only when the context or action is missing. If the start itself throws, the
     * error is logged, the wake lock is released again, and true is still returned.
     */
    private static boolean doStartService(Context context, String action, Bundle extras) {
        if (context == null || TextUtils.isEmpty(action)) {
            Timber.d("start - Unable to start the service, either context and/or the action is missing - action: %s", action);
            return false;
        }

        Timber.d("start");
        try {
            // The wake lock is taken before the intent is sent, with a 300000 ms (five minute)
            // timeout argument, so the device can stay awake until onHandleIntent runs.
            AppUtils.acquireWakeLock(acquireWakeLock(context), 300000L);
            Intent intent = createIntent(context, action, extras);
            ContextCompat.startForegroundService(context, intent);
        } catch (Error | RuntimeException e) {
            Timber.w(e, "start");

            // Starting failed, so the service will never reach the release in onHandleIntent;
            // release the lock here instead.
            AppUtils.releaseWakeLock(acquireWakeLock(context));
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = NotificationHelper.buildBackgroundSyncNotification(this);
        // A service launched through startForegroundService must call startForeground soon after
        // it is created. The background sync notification (id 1000) meets that requirement for the
        // whole run.
        startForeground(1000, notification);
    }

    /**
     * Builds an explicit intent for this service. The action and extras are set only when present.
     */
    private static Intent createIntent(Context context, String action, Bundle extras) {
        Intent intent = new Intent(context, NewsPollingService.class);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Despite its name, this only creates the shared lock on first use and returns it; acquiring
     * and releasing are left to AppUtils.
     */
    private static PowerManager.WakeLock acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.valdator.bangladeshnews.service.NewsPollingService");
        }
        return wakeLock;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The next poll is scheduled before any work is done, so polling continues even if this
        // run fails. API 23 and above use a job; older releases use an alarm.
        if (Build.VERSION.SDK_INT >= 23) {
            JobPollNewsService.schedulePollNewsJob(this, AppPreferences.getPollingFrequency(this));
        } else {
            AppUtils.setupNewsPollingAlarm(this, AppPreferences.getPollingFrequency(this));
        }

        AppUtils.setBackgroundThreadPriority();
        Timber.d("onHandleIntent");
        long start = System.currentTimeMillis();
        try {
            // The lock may still be null here if the service was started without going through the
            // static starters.
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.valdator.bangladeshnews.service.NewsPollingService");
            }
            this.apiHolder = new ApiHolder();
            // Per-run state is reset before syncing, so nothing from an earlier run is posted
            // again.
            pendingNotifications = new LinkedHashMap<>();
            pendingTitles = "";
            // Notification channels are created before any notification is built on the news
            // channel.
            NotificationHelper.getInstance(this).createNotificationChannels();

            NewsFeedManager newsFeedManager = NewsFeedManager.getInstance(this);
            String config = AppPreferences.getConfiguration(this);
            // The stored configuration is parsed as a JSON object to get the enabled feed ids. A
            // parse failure jumps to the outer catch, and the wake lock is still released.
            ArrayList<String> enabledFeeds = ConfigParser.parseEnabledNewsFeeds(new JsonParser().parse(config).getAsJsonObject(), newsFeedManager);

            // When no list of enabled feeds comes back, no feed is synced and nothing is posted.
            if (enabledFeeds != null) {
                for (NewsFeed feed : newsFeedManager.getFeeds()) {
                    // Feeds are visited in the manager's order, and only those whose id appears in
                    // the enabled list are synced.
                    if (enabledFeeds.contains(feed.getNewsFeedId())) {
                        // Each feed has its own try, so one failing feed does not stop the others
                        // or the posting of notifications.
                        try {
                            syncFeed(feed);
                        } catch (Exception e) {
                            Timber.e(e, "Failed to sync news feed");
                        }
                    }
                }

                // Posting happens once, after every feed has had a chance to add to the queue.
                showPendingNotifications();
            }
        } catch (Exception e) {
            Timber.e(e, "onHandleIntent()");
        } finally {
            // Runs on every path out of the try, so the lock taken in doStartService is always
            // given back.
            AppUtils.releaseWakeLock(acquireWakeLock(this));
        }
        Timber.d("onHandleIntent done, time taken: %s sec", (System.currentTimeMillis() - start) / 1000.0);
    }

    /**
     * Fetches new items for one feed, stores them, and queues a notification when the newest
     * stored item has changed.
     */
    private void syncFeed(NewsFeed newsFeed) {
        Timber.d("NewsPollingService -> updateNewsFeedAndCreateNotificationIfNeeded [background]");

        // Without a network connection the feed is skipped entirely; the log message mentions a
        // fifteen minute retry, but the next poll comes from the schedule set in onHandleIntent.
        if (getApplication() == null || !AppUtils.isNetworkAvailable(this)) {
            Timber.w("updateNewsFeedAndCreateNotificationIfNeeded [background] -> no internet, polling in %s ms", AppConstants.FIFTEEN_MINUTES_MILLIS);
            return;
        }

        String language = AppPreferences.getLanguage(this);

        List<NewsItem> oldNewsList = null;
        // The newest stored item is read before the insert so that it can be compared afterwards.
        oldNewsList = NewsRepository.getInstance(this).getDatabase().getNews(newsFeed.getNewsFeedId(), 1, newsFeed.getLanguage(language));

        ArrayList<NewsItem> createdNews = newsFeed.requestNewsItems(newsFeed.getLanguage(language));
        // A null or empty fetch result leaves the database untouched and produces no notification.
        if (createdNews == null || createdNews.size() <= 0) {
            return;
        }

        NewsRepository.getInstance(this).getDatabase().bulkInsertNewsItems(createdNews);
        // The newest stored item is read again after the insert, with the same arguments as the
        // first read.
        List<NewsItem> newNewsList = NewsRepository.getInstance(this).getDatabase().getNews(newsFeed.getNewsFeedId(), 1, newsFeed.getLanguage(language));

        // A notification is due when there was no earlier list but there is now a non-empty one,
        // or when both lists are non-empty and their first items have different URLs. Example: if
        // the first URL was A before the insert and is B after it, a notification is queued. A
        // non-null but empty earlier list does not meet either condition.
        if ((oldNewsList == null && newNewsList != null && newNewsList.size() > 0) || (oldNewsList != null && newNewsList != null && oldNewsList.size() > 0 && newNewsList.size() > 0 && !oldNewsList.get(0).getUrl().equals(newNewsList.get(0).getUrl()))) {
            Timber.d("NewsPollingService -> showing notification for %s news item [background]: %s", newsFeed.getNewsFeedId(), newNewsList.get(0));
            NewsItem newsItem = newNewsList.get(0);
            // The per-feed notification setting is checked only after a change is found; the items
            // are stored either way.
            if(AppPreferences.isNewsFeedNotificationEnabled(this, newsFeed)) {
                if (!TextUtils.isEmpty(newsItem.getThumbnail())) {
                    // With a thumbnail, the notification is queued from within downloadImage, with
                    // or without the image. Otherwise it is queued at once without one.
                    downloadImage(newsFeed, newsItem, newsItem.getThumbnail());
                } else {
                    showNotification(newsFeed, newsItem, null);
                }
            }
        }
    }
    /**
     * Posts what this run queued. When joining is enabled, one combined notification is posted;
     * otherwise each queued notification is posted under its own id.
     */
    private void showPendingNotifications() {
        boolean joinNotifications = AppPreferences.isJoinNotificationsEnabled(this);
        if(pendingNotifications == null || pendingNotifications.size() <= 0) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Joining also needs at least one queued title. With an empty title string, the
        // notifications are posted one by one instead.
        if(joinNotifications && !TextUtils.isEmpty(pendingTitles)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.valdator.bangladeshnews.CHANNEL_ID_NEWS");
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setTicker(pendingTitles);

            // The app name is set as the title only below Android N, since newer releases already
            // show the app name in the notification header.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                builder.setContentTitle(getString(R.string.app_name));
            }
            builder.setContentText(pendingTitles);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(pendingTitles);
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                style.setBigContentTitle(getString(R.string.app_name));
            }
            builder.setStyle(style);
            builder.setAutoCancel(true);

            builder.setColor(ContextCompat.getColor(NewsPollingService.this, R.color.notification_accent));
            Notification newsNotification = builder.build();

            Intent startAppIntent = new Intent(this, MainActivity.class);
            startAppIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The fixed id 4444 serves as both the PendingIntent request code and the notification
            // id. A later joined notification therefore replaces the earlier one, and
            // FLAG_CANCEL_CURRENT renews the intent.
            newsNotification.contentIntent = PendingIntent.getActivity(this, 4444, startAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            newsNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(4444, newsNotification);
        } else {
            // Each queued notification is posted with its feed's sort order as its id, so a newer
            // one for the same feed replaces the one already shown.
            for (Map.Entry<Integer, Notification> entry : pendingNotifications.entrySet()) {
                Integer notificationId = entry.getKey();
                Notification newsNotification = entry.getValue();
                notificationManager.notify(notificationId, newsNotification);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Timber.d("onTaskRemoved -> all done, shutting down");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy -> all done, shutting down");
    }




    /**
     * Builds a notification for one item and queues it in pendingNotifications and pendingTitles;
     * nothing is posted here.
     */
    private void showNotification(NewsFeed newsFeed, NewsItem newsItem, Bitmap imageBitmap) {
        Notification newsNotification;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.valdator.bangladeshnews.CHANNEL_ID_NEWS");
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setTicker(newsItem.getTitle());

        builder.setColor(ContextCompat.getColor(NewsPollingService.this, R.color.notification_accent));

        String description;
        // The description may contain HTML. It is reduced to plain text with the mode-taking
        // fromHtml on N and above, and the older overload below that.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            description = Html.fromHtml(newsItem.getDescription(), Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            //noinspection deprecation
            description = Html.fromHtml(newsItem.getDescription()).toString();
        }

        // Lollipop and above use the standard layout with a big-text style and an optional large
        // icon.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setContentTitle(String.valueOf(newsFeed.getTitle(this))).setContentText(description);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(newsFeed.getTitle(this)).bigText(description);
            builder.setStyle(style);

            builder.setCategory(Notification.CATEGORY_SOCIAL);
            if(imageBitmap != null) {
                builder.setLargeIcon(imageBitmap);
            }

            newsNotification = builder.build();
        } else {
            // Below Lollipop a custom RemoteViews layout is used instead. It shows the image or
            // the launcher icon, a single line made of the feed title, ". " and the description,
            // and the current time as HH:mm.
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.custom_notification);
            if (imageBitmap != null) {
                views.setImageViewBitmap(R.id.notification_image, imageBitmap);
            } else {
                views.setImageViewResource(R.id.notification_image, R.mipmap.ic_launcher);
            }
            views.setTextViewText(R.id.notification_title, String.valueOf(newsFeed.getTitle(this) + ". " + description));

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            views.setTextViewText(R.id.notification_time, dateFormat.format(calendar.getTime()));

            // Jelly Bean adds an expanded custom view with the same content. Older releases fall
            // back to the big-text style over the small custom view.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                RemoteViews viewsLarge = new RemoteViews(getPackageName(), R.layout.custom_notification_big);
                if (imageBitmap != null) {
                    viewsLarge.setImageViewBitmap(R.id.notification_image, imageBitmap);
                } else {
                    viewsLarge.setImageViewResource(R.id.notification_image, R.mipmap.ic_launcher);
                }
                viewsLarge.setTextViewText(R.id.notification_title, String.valueOf(newsFeed.getTitle(this) + ". " + description));
                viewsLarge.setTextViewText(R.id.notification_time, dateFormat.format(calendar.getTime()));

                builder.setCustomBigContentView(viewsLarge);
                newsNotification = builder.setContent(views).build();
            } else {
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.setBigContentTitle(newsFeed.getTitle(this)).bigText(description);
                builder.setStyle(style);

                newsNotification = builder.setContent(views).build();
            }
        }
        Intent startAppIntent = new Intent(this, MainActivity.class);
        // The feed and the item go into the launch intent as extras; the item is cast to
        // Parcelable so the Parcelable overload of putExtra is used.
        startAppIntent.putExtra(MainActivity.EXTRA_NEWS_FEED, newsFeed);
        startAppIntent.putExtra(MainActivity.EXTRA_NEWS_ITEM, (Parcelable) newsItem);
        startAppIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The feed's sort order is used as the request code, so each feed gets its own
        // PendingIntent. FLAG_CANCEL_CURRENT makes sure it carries this item's extras rather than
        // older ones.
        newsNotification.contentIntent = PendingIntent.getActivity(this, newsFeed.getSortOrder(), startAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        newsNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Queuing under the sort order means a second notification for the same feed in one run
        // replaces the first in the map. The title, however, is appended each time.
        pendingNotifications.put(newsFeed.getSortOrder(), newsNotification);
        // Example: after items titled A and B, the string is "A. B. ".
        pendingTitles+= newsItem.getTitle() + ". ";
        Timber.d("buildAndQueueNotification -> notification shown, terminating.. [notification -> notificationId: %s | title: %s | newsFeedId: %s | description: %s]", newsFeed.getSortOrder(), newsItem.getTitle(), newsFeed.getNewsFeedId(), newsItem.getDescription());
    }

    /**
     * Rebuilt at the start of every onHandleIntent run.
     */
    private ApiHolder apiHolder;

    /**
     * Downloads the thumbnail on the calling thread, which is fine because onHandleIntent runs on
     * the service's worker thread, and queues the notification with the decoded bitmap. Parse
     * failures queue the notification without an image.
     */
    public void downloadImage(NewsFeed newsFeed, NewsItem newsItem, String imageUrl) {

        try {
            final URL url = new URL(imageUrl);

            // imagePath is the file part up to and including its last slash. Example: a file part
            // of "/img/a.jpg" gives "/img/".
            final String imagePath = url.getFile().substring(0, url.getFile().lastIndexOf('/') + 1);
            // baseUrl keeps only the protocol and host followed by "/"; Retrofit needs a base URL
            // ending in a slash.
            final String baseUrl = url.getProtocol() + "://" + url.getHost() + "/";

            Timber.d("downloadImage -> baseUrl: %s | imageUrl: %s", baseUrl, imagePath);

            if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(imagePath)) {
                // Downloads the image synchronously and queues the notification with the decoded bitmap
                ImageDownloadAPI service = new ImageDownloadAPI() {

                    // Each download builds its own Retrofit instance on the image's base URL.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    @Override
                    public Call<ResponseBody> download(@Url String fileUrl) {

                        // The full imageUrl is passed as @Url. Retrofit uses an absolute @Url
                        // as-is rather than resolving it against the base, so the fileUrl argument
                        // is not used.
                        ImageDownloadAPI downloadService = retrofit.create(ImageDownloadAPI.class);
                        try {
                            // execute() blocks until the response arrives or an IOException is
                            // thrown.
                            Response<ResponseBody> response = downloadService.download(imageUrl).execute();

                            try {
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        // The body stream is decoded into a bitmap before the body
                                        // is closed; BitmapFactory returns null when it cannot
                                        // decode the data, and that null reaches showNotification
                                        // as "no image".
                                        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                                        response.body().close();
                                        Timber.d("downloadImage -> Successfully downloaded image for notification with imageUrl: %s", imageUrl);

                                        showNotification(newsFeed, newsItem, bitmap);
                                    } else {
                                        Timber.d("downloadImage -> [4] failed to get image for notification with url: %s \n %s", imageUrl, response);
                                        showNotification(newsFeed, newsItem, null);
                                    }
                                } else {
                                    Timber.d("downloadImage -> [3] failed to get image for notification with url: %s \n %s", imageUrl, response);
                                    showNotification(newsFeed, newsItem, null);
                                }
                            } catch (Exception e1) {
                                // An exception thrown while handling the response is only logged
                                // here.
                                Timber.e(e1, "downloadImage -> [2] failed to get image for notification with url: %s", imageUrl);
                            }
                        } catch (IOException e) {
                            Timber.e(e, "downloadImage -> [1] failed to get image for notification with url: %s", imageUrl);
                            // A failed download still notifies, without an image.
                            showNotification(newsFeed, newsItem, null);
                        }
                        // Everything happens inside this method, so the caller gets no Call object
                        // back.
                        return null;
                    }
                };

                // Calling the method runs the download and the queuing right away.
                service.download(imagePath);

            } else {
                Timber.d("downloadImage -> failed to parse imageUrl (empty host or path): %s", imageUrl);
                showNotification(newsFeed, newsItem, null);
            }
        } catch (MalformedURLException e) {
            Timber.e(e, "downloadImage -> failed to parse imageUrl: %s", imageUrl);
            showNotification(newsFeed, newsItem, null);
        }
    }
}
