/*
 * Shows one news feed as a scrolling list that is filled from the local database and refreshed
 * from the network, with results, scroll state and app-wide changes all passing through EventBus.
 * onViewCreated builds the adapter, asks NewsRepository for up to newsItemsLimit stored items and
 * starts a network fetch. Network results arrive as EventGetNewsFromInternet and are written to
 * the database, while stored items arrive as EventGetNewsFromDatabase and replace the adapter
 * contents. Reaching the end of the list raises the limit by 200 and queries again, with
 * canLoadMore blocking repeat requests. The fragment is registered on EventBus from onCreateView
 * until onDestroyView, and every handler filters or ignores events meant for other feeds.
 */
package com.valdator.bangladeshnews.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.activity.NewsDetailsInWebViewActivity;
import com.valdator.bangladeshnews.adapters.NewsListAdapter;
import com.valdator.bangladeshnews.adapters.RssNewsListAdapter;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.data.NewsItems;
import com.valdator.bangladeshnews.data.eventbus.EventAdsLoaded;
import com.valdator.bangladeshnews.data.eventbus.EventGetNewsFromDatabase;
import com.valdator.bangladeshnews.data.eventbus.EventGetNewsFromInternet;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedActiveNewsItemChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedFirstItemScrolled;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedFooterAdBoundsChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedsTabChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsItemUpdated;
import com.valdator.bangladeshnews.data.eventbus.EventRefreshNews;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsFeedFragment extends BaseNewsListFragment implements NewsListAdapter.NewsItemListener {

    /**
     * Bundle key for newsItemsLimit, prefixed with the class name so it stays distinct among the
     * other saved-state keys, letting a recreated view ask for as many items as the user had
     * already loaded.
     */
    private static final String KEY_NEWS_ITEMS_LIMIT = NewsFeedFragment.class.getSimpleName() + ".STATE_NR_OF_NEWS_ITEMS_TO_LOAD";

    private View rootView;
    private RssNewsListAdapter newsItemsAdapter;
    private NewsFeed newsFeed;

    /**
     * False while a load-more query is still outstanding, or once the database returned fewer
     * items than the limit; onNearEnd reads it, and the database handler sets it.
     */
    private boolean canLoadMore;
    /**
     * Maximum number of items requested from the database; starts at 200 and grows by 200 on each
     * accepted onNearEnd.
     */
    private int newsItemsLimit = 200;
    /**
     * Last first-visible position that was reported; -1 means nothing has been reported yet, so
     * the next check always counts as a change.
     */
    private int activeItemPosition = -1;

    /**
     * Arguments go into a Bundle so they survive fragment recreation; onCreateView and
     * onViewCreated read them back from getArguments.
     */
    public static NewsFeedFragment newInstance(int index, NewsFeed newsFeed, int adFrequency, int listFooterPadding) {
        NewsFeedFragment f = new NewsFeedFragment();

        Bundle args = new Bundle();
        args.putInt(AppConstants.NEWS_FEED_INDEX_ARG, index);
        args.putParcelable(AppConstants.NEWS_FEED_ARG, newsFeed);
        args.putInt(AppConstants.ADS_FREQUENCY_ARG, adFrequency);
        args.putInt(AppConstants.LIST_FOOTER_PADDING_ARG, listFooterPadding);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // newsFeed must be set here because the tracker below, the refresh listener and every
        // event handler dereference it.
        newsFeed = getArguments().getParcelable(AppConstants.NEWS_FEED_ARG);
        tabIndex = getArguments().getInt(AppConstants.NEWS_FEED_INDEX_ARG);

        Tracker mTracker = getTracker();
        mTracker.setScreenName("NewsFeedFragment[" + newsFeed.getNewsFeedId() + "]");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        rootView = inflater.inflate(R.layout.fragment_news_list, null);
        // Register to receive messages.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Pull-to-refresh logs an analytics event and then asks for a network fetch, which
        // requestNewsFromServer drops if a load is already running.
        swipeRefresh.setOnRefreshListener(() -> {
            getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("News feed list")
                    .setAction("refresh news feed")
                    .setLabel("refresh " + newsFeed.getNewsFeedId() + " news feed")
                    .setValue(1L)
                    .build()
            );
            requestNewsFromServer();
        });

        // Assumed true until the first database result arrives and sets the real value.
        canLoadMore = true;
        // Restores a grown limit, e.g. a user who had loaded up to 600 items before rotation gets
        // 600 in the first query.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_NEWS_ITEMS_LIMIT)) {
            newsItemsLimit = savedInstanceState.getInt(KEY_NEWS_ITEMS_LIMIT);
        }

        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("News feed list")
                .setAction("create news feed list")
                .setLabel("Showing " + newsFeed.getNewsFeedId() + " news feed [language: " + (AppPreferences.getLanguage(getActivity()) != null ? AppPreferences.getLanguage(getActivity()) : "language not selected)]"))
                .setValue(1L)
                .build()
        );

        // The adapter starts with an empty list for this feed id; the first
        // EventGetNewsFromDatabase replaces it through setItems, and the ad frequency and footer
        // padding come straight from the arguments.
        newsItemsAdapter = new RssNewsListAdapter(getActivity(),
                new NewsItems(newsFeed.getNewsFeedId(), new ArrayList<>()),
                this,
                application,
                tabIndex,
                getArguments().getInt(AppConstants.ADS_FREQUENCY_ARG),
                getArguments().getInt(AppConstants.LIST_FOOTER_PADDING_ARG)
        );
        newsList.setAdapter(newsItemsAdapter);
        // Every scroll step calls reportScrollPosition, which posts events only when the first
        // visible row changes or while the top row is visible.
        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Timber.d("onScrollStateChange: %s", newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                reportScrollPosition();
            }
        });

        // Stored items are requested before the network fetch, so cached news can be shown while
        // the fetch runs.
        NewsRepository.getInstance(this).getNewsFromDatabase(newsFeed.getNewsFeedId(), newsItemsLimit, newsFeed.getLanguage(AppPreferences.getLanguage(getActivity())));
        requestNewsFromServer();
        startLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the limit; the items are queried again from the database when the view is
        // rebuilt.
        outState.putInt(KEY_NEWS_ITEMS_LIMIT, newsItemsLimit);
    }

    /**
     * Reads the first visible row from the LinearLayoutManager, so the list must use that layout
     * manager. A new position posts EventNewsFeedActiveNewsItemChanged with the item and its group
     * size; while row 0 is the first visible row, it also posts the pixel offset, e.g. scrolled
     * 120 px into the top row gives EventNewsFeedFirstItemScrolled(feedId, 120).
     */
    private void reportScrollPosition() {
        int firstVisibleItemPosition = ((LinearLayoutManager) newsList.getLayoutManager()).findFirstVisibleItemPosition();

        if (firstVisibleItemPosition != -1
                && firstVisibleItemPosition != activeItemPosition) {
            activeItemPosition = firstVisibleItemPosition;
            NewsItem newsItem = newsItemsAdapter.getNewsItem(activeItemPosition);
            // activeItemPosition is updated even when the item is null or has no date, so such a
            // row posts nothing and is not checked again until the position changes.
            if (newsItem != null && newsItem.getDate() != null) {
                EventBus.getDefault().post(new EventNewsFeedActiveNewsItemChanged(
                        newsItemsAdapter.getGroupSize(activeItemPosition),
                        activeItemPosition,
                        newsItemsAdapter.getNewsItem(activeItemPosition)
                ));
            }
        }
        // Sent on every scroll while the top row is still the first visible one.
        if (firstVisibleItemPosition != -1 && firstVisibleItemPosition == 0) {
            int scrollY = newsList.computeVerticalScrollOffset();
            EventBus.getDefault().post(new EventNewsFeedFirstItemScrolled(newsFeed.getNewsFeedId(), scrollY));
        }
    }

    /**
     * Only refreshes that ask for the network trigger a fetch here; others are ignored by this
     * fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventRefreshNews(EventRefreshNews event) {
        Timber.d("OnEventRefreshNews -> %s", event.toString());
        if (event.isRefreshFromNetwork()) {
            requestNewsFromServer();
        }
    }

    /**
     * Not filtered by feed id: any item update makes each registered feed fragment query its own
     * items again with its current limit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventNewsItemUpdated(EventNewsItemUpdated event) {
        Timber.d("OnEventNewsItemUpdated -> %s", event.toString());

        NewsRepository.getInstance(this).getNewsFromDatabase(newsFeed.getNewsFeedId(), newsItemsLimit, newsFeed.getLanguage(AppPreferences.getLanguage(getActivity())));
    }

    /**
     * Every feed fragment jumps back to the top on any tab change, but only the one whose tabIndex
     * matches resets activeItemPosition, so the next report posts even if the first visible row is
     * still 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventNewsFeedsTabChanged(EventNewsFeedsTabChanged event) {
        Timber.d("OnEventNewsFeedsTabChanged");
        newsList.scrollToPosition(0);
        if (event.getIndex() == tabIndex) {
            Timber.d("OnEventNewsFeedsTabChanged -> updateNewsFeedDetails(index: %s)", tabIndex);
            this.activeItemPosition = -1;
            reportScrollPosition();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventGetNewsFromInternet(EventGetNewsFromInternet event) {
        // All feed fragments receive this event, so only the one whose feed id matches acts on it.
        if (event.getNewsFeedId().equals(newsFeed.getNewsFeedId())) {
            Timber.d("OnEventGetNewsFromInternet -> %s", event.toString());

            if (event.isSuccessful()
                    && event.getNewsItems() != null) {
                // Successful results are stored with the current limit and language rather than
                // shown directly; the display is updated from the database result.
                NewsRepository
                        .getInstance(this)
                        .insertNewsItemsToDatabase(
                                newsFeed.getNewsFeedId(),
                                event.getNewsItems(),
                                newsItemsLimit,
                                newsFeed.getLanguage(AppPreferences.getLanguage(getActivity())),
                                true
                        );
            }

            // Ends the loading state whether or not the fetch succeeded, so a failed fetch does
            // not block later requests.
            stopLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventGetNewsFromDatabase(EventGetNewsFromDatabase event) {
        // The same feed id filter as the network handler, since every feed fragment receives each
        // database result.
        if (event.getNewsFeedId().equals(newsFeed.getNewsFeedId())) {
            Timber.d("OnEventGetNewsFromDatabase -> %s", event.toString());

            if (event.isSuccessful() && event.getNewsItems() != null) {
                // Fewer rows than the limit means the database has no more, e.g. limit 400 and 350
                // returned sets false, while 400 returned keeps true so the next onNearEnd asks
                // for 600; a null list also leaves it true.
                if (event.getNewsItems().getNewsItems() != null
                        && event.getNewsItems().getNewsItems().size() < newsItemsLimit) {
                    canLoadMore = false;
                } else {
                    canLoadMore = true;
                }

                if (event.getNewsItems().getNewsItems() != null)
                    Timber.d("OnEventGetNewsFromDatabase -> loaded %s news items [limit: %s]",
                            event.getNewsItems().getNewsItems().size(),
                            newsItemsLimit
                    );
                // Checked before setItems replaces the contents, since afterwards the count is no
                // longer zero.
                boolean firstTimeLoading = newsItemsAdapter.getNewsCount() == 0;

                newsItemsAdapter.setItems(event.getNewsItems());

                if (firstTimeLoading) {
                    // Posted so it runs after the list has laid out the new rows, when
                    // findFirstVisibleItemPosition gives a real position; the null check covers a
                    // view torn down before the post runs.
                    newsList.post(() -> {
                        if (newsList != null) {
                            reportScrollPosition();
                        }
                    });
                }
            }
        }
    }

    /**
     * Matches the registration in onCreateView, so no handler runs against a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stop receiving messages.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebinds every row so rows that depend on the loaded ads are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventAdsLoaded event) {
        Timber.d("EventAdsLoaded (NewsFeedFragment[%s])", newsFeed.getNewsFeedId());
        if (newsItemsAdapter != null) {
            newsItemsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the footer ad height as list padding so the last rows are not hidden behind the ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventNewsFeedFooterAdBoundsChanged(EventNewsFeedFooterAdBoundsChanged event) {
        if (newsItemsAdapter != null) {
            Timber.d("OnEventNewsFeedFooterAdBoundsChanged (padding: %s)", event.getFooterAdHeight());
            newsItemsAdapter.setFooterPadding(event.getFooterAdHeight());
        }
    }

    /**
     * Drops the request while a load is in progress, so pull-to-refresh, refresh events and the
     * initial call cannot start overlapping fetches for this feed; the selected language is passed
     * to fetchNews.
     */
    private void requestNewsFromServer() {
        if (loading) {
            Timber.d("requestNewsFromServer -> request denied, we are already refreshing");
        } else {
            Timber.d("requestNewsFromServer -> %s [%s]", newsFeed.getNewsFeedId(), newsFeed.getLanguage(AppPreferences.getLanguage(getActivity())));
            newsFeed.fetchNews(AppPreferences.getLanguage(getActivity()));
        }
    }

    /**
     * A tap on the header row opens details with fixed layout type 10 and no horizontal image;
     * other rows pass their own views and layout type. The Parcelable cast selects the Parcelable
     * overload of putExtra, and overridePendingTransition(0, 0) turns off the default activity
     * animation.
     */
    @Override
    public void onItemClick(NewsListAdapter.HeaderViewHolder headerViewHolder, NewsListAdapter.NewsItemViewHolder holder, NewsItem newsItem) {
        if (newsItem != null) {
            Intent intent;
            if (headerViewHolder != null) {
                intent = AppUtils.openNewsDetailsView(
                        getActivity(),
                        headerViewHolder.rowContainer,
                        10,
                        headerViewHolder.bigImage,
                        null,
                        true);
            } else {
                intent = AppUtils.openNewsDetailsView(
                        getActivity(),
                        holder.container,
                        holder.layoutType,
                        holder.bigImage,
                        holder.horizontalNewsImage,
                        false
                );
            }
            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_FEED, newsFeed);
            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ITEM, (Parcelable) newsItem);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * canLoadMore is cleared before the query, so repeated near-end callbacks while the query is
     * running do not keep raising the limit; the database result sets it again, e.g. 200 becomes
     * 400 once, not 600.
     */
    @Override
    public void onNearEnd() {
        if (!canLoadMore) {
            Timber.d("onLoadMoreItems() -> all news items have been loaded");
        } else {
            Timber.d("onLoadMoreItems() -> news items limit %s increased to %s", newsItemsLimit, newsItemsLimit + 200);
            canLoadMore = false;
            newsItemsLimit += 200;
            NewsRepository
                    .getInstance(this)
                    .getNewsFromDatabase(
                            newsFeed.getNewsFeedId(),
                            newsItemsLimit,
                            newsFeed.getLanguage(AppPreferences.getLanguage(getActivity()))
                    );
        }
    }
}
