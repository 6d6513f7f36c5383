/*
 * Stores and reads NewsItem rows in a greenDAO SQLite database. Each public operation first
 * reopens the database through openReadableDb or openWritableDb, which rebuild the DAO and async
 * session fields, then clears the session once its query is done. The data methods are
 * synchronized on this object and log and swallow exceptions. bulkInsertNewsItems reads favourites
 * first so incoming items keep their favourite flag and cached HTML, then deletes old
 * non-favourite rows.
 */
package com.valdator.bangladeshnews.database;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.Html;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;
import org.greenrobot.greendao.query.QueryBuilder;

import com.valdator.bangladeshnews.data.eventbus.EventNewsItemUpdated;
import com.valdator.bangladeshnews.database.dao.DaoMaster;
import com.valdator.bangladeshnews.database.dao.DaoSession;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.database.dao.NewsItemDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseManager implements AsyncOperationListener, IDatabaseManager {

    public static final String DATABASE_NAME = "hawker-database";
    private static final String TAG = DatabaseManager.class.getCanonicalName();

    private Context context;

    private static DatabaseManager instance;

    private SQLiteDatabase database;

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DatabaseUpgradeHelper databaseUpgradeHelper;
    private AsyncSession asyncSession;
    /**
     * A copy-on-write list lets adds from the async listener callback overlap with reads.
     */
    private List<AsyncOperation> completedOperations;

    public DatabaseManager(Context context) {
        this.context = context;
        databaseUpgradeHelper = new DatabaseUpgradeHelper(this.context, DATABASE_NAME, null);
        completedOperations = new CopyOnWriteArrayList<>();
    }

    /**
     * The context of the first call is kept, and later contexts are ignored until
     * closeDbConnections clears the instance.
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    @Override
    public void onAsyncOperationCompleted(AsyncOperation operation) {
        completedOperations.add(operation);
    }

    private void assertWaitForCompletion1Sec() {
        asyncSession.waitForCompletion(1000);
        asyncSession.waitForCompletion();
    }

    /**
     * Replaces the database, DaoMaster, DaoSession and AsyncSession fields on every call and
     * registers this object as the async listener.
     */
    public void openReadableDb() throws SQLiteException {
        database = databaseUpgradeHelper.getReadableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
        asyncSession = daoSession.startAsyncSession();
        asyncSession.setListener(this);
    }

    public void openWritableDb() throws SQLiteException {
        database = databaseUpgradeHelper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
        asyncSession = daoSession.startAsyncSession();
        asyncSession.setListener(this);
    }

    /**
     * Also nulls the upgrade helper and the shared instance, so this object cannot reopen the
     * database afterwards; getInstance then builds a new manager.
     */
    public void closeDbConnections() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
        if (database != null && database.isOpen()) {
            database.close();
        }
        if (databaseUpgradeHelper != null) {
            databaseUpgradeHelper.close();
            databaseUpgradeHelper = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    public synchronized void dropDatabase() {
        try {
            openWritableDb();
            // Drops every table, skipping any that do not exist, then recreates the schema through
            // the helper's onCreate.
            DaoMaster.dropAllTables(database, true);
            databaseUpgradeHelper.onCreate(database);
            // Only queued on the async session, so it may run after dropDatabase returns; the
            // table is already empty at this point.
            asyncSession.deleteAll(NewsItem.class);
        } catch (Exception exception) {
            Timber.e(exception, "dropDatabase");
        }
    }

    public synchronized List<NewsItem> getNews(String newsFeedId, int maxResults, String language) {
        List<NewsItem> news = new ArrayList<>();
        try {
            openReadableDb();
            QueryBuilder<NewsItem> query = daoSession.getNewsItemDao().queryBuilder();

            // The where calls combine with AND, so feed id and language must both match; results
            // come newest first, capped at maxResults.
            query.where(NewsItemDao.Properties.NewsFeedId.eq(newsFeedId));
            query.where(NewsItemDao.Properties.Language.eq(language));
            query.orderDesc(NewsItemDao.Properties.Date);
            query.limit(maxResults);

            news = query.list();
            Timber.d("getNews(%s, %s, %s): retrieved %s newsItems", newsFeedId, maxResults, language, news.size());
            // Clearing drops the session's identity cache, so later reads fetch fresh objects
            // rather than ones cached by this query.
            daoSession.clear();
        } catch (Exception exception) {
            Timber.e(exception, "getNews(%s, %s, %s): failed to get news items", newsFeedId, maxResults, language);
        }
        return news;
    }

    public synchronized List<NewsItem> getFavouriteNewsItems() {
        List<NewsItem> news = new ArrayList<>();
        try {
            openReadableDb();
            QueryBuilder<NewsItem> query = daoSession.getNewsItemDao().queryBuilder();

            query.where(NewsItemDao.Properties.IsFavourite.eq(true));
            query.orderDesc(NewsItemDao.Properties.Date);

            news = query.list();
            Timber.d("getFavouriteNews(): retrieved %s favourite news items", news.size());
            daoSession.clear();
        } catch (Exception exception) {
            Timber.e(exception, "getFavouriteNews(): failed to get favourite news items");
        }
        return news;
    }

    public synchronized void updateNewsItem(NewsItem newsItem) {
        // A null item is ignored, and the event is posted only after the insert or replace
        // succeeds, because an exception skips it.
        if (newsItem != null) {
            try {
                openWritableDb();
                daoSession.getNewsItemDao().insertOrReplace(newsItem);
                daoSession.clear();
                EventBus.getDefault().post(new EventNewsItemUpdated(newsItem));
            } catch (Exception exception) {
                Timber.e(exception, "updateNewsItem() error");
            }
        }
    }

    public synchronized void bulkInsertNewsItems(List<NewsItem> newsItems) {
        try {
            if (newsItems != null && newsItems.size() > 0) {
                // Runs on the same thread while this object's lock is held, which Java allows to
                // be taken again.
                List<NewsItem> favouriteNews = getFavouriteNewsItems();
                if (favouriteNews != null) {
                    for (NewsItem newsItem : newsItems) {
                        // Avoid html tags in title:
                        String title = newsItem.getTitle();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Decodes tags and entities so only text remains: '<b>A &amp; B</b>'
                            // becomes 'A & B'.
                            title = Html.fromHtml(title, 0).toString();
                        } else {
                            title = Html.fromHtml(title).toString();
                        }
                        newsItem.setTitle(title);

                        for (NewsItem favouriteNewsItem : favouriteNews) {
                            // Items are matched by URL, and the first matching favourite copies
                            // its flag and cached HTML onto the incoming item so the replace below
                            // keeps them.
                            if (newsItem.getUrl().equals(favouriteNewsItem.getUrl())) {
                                Timber.d("Found a favourite news item: %s", newsItem.getUrl());
                                newsItem.setIsFavourite(true);
                                newsItem.setCachedHtml(favouriteNewsItem.getCachedHtml());
                                break;
                            }
                        }
                    }
                }
                openWritableDb();
                daoSession.getNewsItemDao().insertOrReplaceInTx(newsItems);
                daoSession.clear();
                Timber.d("bulkInsertNewsItems (newsItems.size() = %s)", newsItems.size());

                // Remove non-favourite news items older than two weeks:

                NewsItemDao newsItemDao = daoSession.getNewsItemDao();
                // The cutoff is midnight fourteen days back, with milliseconds left as they are:
                // run at 15:30 on the 20th, it becomes 00:00:00 on the 6th.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -14);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                QueryBuilder<NewsItem> query = newsItemDao.queryBuilder();
                query.where(NewsItemDao.Properties.Date.lt(calendar.getTime()));
                // This ANDs with the date condition, so a row is deleted only if it is older than
                // the cutoff and its favourite flag is 0 or null; just-inserted items older than
                // the cutoff are removed too.
                query.whereOr(NewsItemDao.Properties.IsFavourite.eq(0),
                        NewsItemDao.Properties.IsFavourite.isNull());
                List<NewsItem> oldNewsItems = query.list();
                newsItemDao.deleteInTx(oldNewsItems);
                daoSession.clear();
            }
        } catch (Exception exception) {
            Timber.e(exception, "bulkInsertNewsItems(newsItems.size() = %s): failed to bulk insert news items", newsItems.size());
        }
    }
}
