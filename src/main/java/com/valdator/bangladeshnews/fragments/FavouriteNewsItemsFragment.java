/*
 * Shows the user's favourite news items, which are loaded from the database without blocking and
 * delivered back over EventBus. Each database result carries a request tag, and only results with
 * this fragment's tag are rebuilt into a new adapter, or into the empty-state view when no items
 * come back. The fragment subscribes in onCreateView and unsubscribes in onDestroyView, so it
 * receives events only while its view exists. Item updates and favourites-refresh events trigger a
 * reload. Scrolling tracks the first visible row and posts events for the active item and for the
 * first item's scroll offset.
 */
package com.valdator.bangladeshnews.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.NewsFeedManager;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.adapters.NewsListAdapter;
import com.valdator.bangladeshnews.adapters.RssNewsListAdapter;
import com.valdator.bangladeshnews.activity.MainActivity;
import com.valdator.bangladeshnews.activity.NewsDetailsInWebViewActivity;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.data.NewsItems;
import com.valdator.bangladeshnews.data.eventbus.EventAdsLoaded;
import com.valdator.bangladeshnews.data.eventbus.EventGetNewsFromDatabase;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedActiveNewsItemChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedFirstItemScrolled;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedFooterAdBoundsChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedLoaded;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedsTabChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsItemUpdated;
import com.valdator.bangladeshnews.data.eventbus.EventRefreshFavouriteNewsItems;
import com.valdator.bangladeshnews.data.eventbus.EventRefreshNews;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;
import com.valdator.bangladeshnews.util.LayoutUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavouriteNewsItemsFragment extends BaseNewsListFragment implements NewsListAdapter.NewsItemListener {

    /**
     * Tag sent with each database request; results whose feed id differs from it are ignored in
     * OnEventGetNewsFromDatabase.
     */
    private static final String favouriteNewsTag = FavouriteNewsItemsFragment.class.getSimpleName() + ".TAG_GET_FAVOURITE_NEWS_ITEMS";

    private View rootView;

    /**
     * News list adapter responsible for the view of a single item in the news list.
     */
    private RssNewsListAdapter adapter;

    /**
     * Position of active item in list.
     */
    private int activeItemPosition = -1;

    /**
     * Header area of the empty favourites list view.
     */
    private FrameLayout emptyListHeaderArea;

    /**
     * Container shown when the favourites list is empty.
     */
    private LinearLayout emptyListContainer;

    /**
     * Text view which is used show to information text.
     */
    private TextView informationText;

    /**
     * Factory method used to create a new instance of {@link FavouriteNewsItemsFragment}.
     *
     * @param tabIndex News feeds tab index.
     * @return New instance of {@link FavouriteNewsItemsFragment}.
     */
    public static FavouriteNewsItemsFragment newInstance(int tabIndex,
                                                         int advertisementFrequency,
                                                         int footerPadding) {
        // Ads frequency and footer padding stay in the arguments and are read again each time
        // showNewsItems builds an adapter.
        FavouriteNewsItemsFragment newsList = new FavouriteNewsItemsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(AppConstants.NEWS_FEED_INDEX_ARG, tabIndex);
        arguments.putInt(AppConstants.ADS_FREQUENCY_ARG, advertisementFrequency);
        arguments.putInt(AppConstants.LIST_FOOTER_PADDING_ARG, footerPadding);
        newsList.setArguments(arguments);
        return newsList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Tracker tracker = getTracker();
        tracker.setScreenName("FavouriteNewsItemsFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Read here because onCreateView runs before the superclass's onViewCreated also sets
        // tabIndex.
        tabIndex = getArguments().getInt(AppConstants.NEWS_FEED_INDEX_ARG);

        // Inflated without a parent, so layout params on the layout's root element are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_favourites_list, null);

        emptyListContainer = (LinearLayout) rootView.findViewById(R.id.empty_list_container);
        emptyListHeaderArea = (FrameLayout) rootView.findViewById(R.id.empty_list_container_header_area);
        informationText = (TextView) rootView.findViewById(R.id.information_text);

        // Height taken by the top bars: tab bar plus status bar plus shadow plus 1dp.
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.tab_bar_height) + LayoutUtils.getStatusBarHeight(getResources())
                + getResources().getDimensionPixelSize(R.dimen.shadow_height) + LayoutUtils.dpToPx(getActivity(), 1);
        // The empty-state header gets the screen width minus the bar height; for example, a
        // 1080px-wide screen with 300px of bars gives a 780px header.
        emptyListHeaderArea.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.getScreenWidth(getActivity()) - headerHeight));

        // Registration here is paired with unregistration in onDestroyView.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is turned off, so this list changes only when it is reloaded from the
        // database.
        swipeRefresh.setEnabled(false);

        // Showing an empty list first builds an adapter before the scroll listener can call
        // updateActiveItem; the database result then replaces it.
        ArrayList<NewsItem> newsItems = new ArrayList<>();
        showNewsItems(newsItems);
        loadFavouriteNewsItems();

        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("News feed list")
                .setAction("create news feed list")
                .setLabel("Showing favourite new items [language: " +
                        (AppPreferences.getLanguage(getActivity()) != null ? AppPreferences.getLanguage(getActivity()) : "language not selected)]"))
                .setValue(1L)
                .build());

        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Timber.d("onScrollStateChange: %s", newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event; updateActiveItem posts the active-item event only
                // when the first visible position changes.
                updateActiveItem();
            }
        });
    }

    private void loadFavouriteNewsItems() {
        // Returns at once; the items arrive later through OnEventGetNewsFromDatabase under
        // favouriteNewsTag.
        NewsRepository.getInstance(this).getFavouriteNewsFromDatabase(favouriteNewsTag);
    }

    /**
     * Refresh requests are only logged, because this list reloads on item and favourites events.
     */
    @Subscribe
    public void onEvent(EventRefreshNews event) {
        Timber.d("EventRefreshNews -> %s", event.toString());
    }

    /**
     * Without a thread mode, EventBus delivers this on the posting thread; any item update reloads
     * the whole favourites list.
     */
    @Subscribe
    public void onEvent(EventNewsItemUpdated event) {
        Timber.d("EventNewsItemUpdated -> %s", event.toString());
        loadFavouriteNewsItems();
    }

    @Subscribe
    public void OnEventRefreshFavouriteNewsItems(EventRefreshFavouriteNewsItems event) {
        Timber.d("OnEventRefreshFavouriteNewsItems -> %s", event.toString());
        loadFavouriteNewsItems();
    }

    /**
     * Main thread delivery is needed because the handler changes the adapter's footer padding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventNewsFeedFooterAdBoundsChanged(EventNewsFeedFooterAdBoundsChanged event) {
        if (adapter != null) {
            Timber.d("OnEventNewsFeedFooterAdBoundsChanged (padding: %s)", event.getFooterAdHeight());
            adapter.setFooterPadding(event.getFooterAdHeight());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventNewsFeedsTabChanged(EventNewsFeedsTabChanged event) {
        Timber.d("OnEventNewsFeedsTabChanged");
        // Every tab change scrolls to the top; only this tab's change also clears
        // activeItemPosition, so updateActiveItem posts again even if row 0 was already active.
        this.newsList.scrollToPosition(0);
        if (event.getIndex() == tabIndex) {
            Timber.d("OnEventNewsFeedsTabChanged -> updateNewsFeedDetails(index: %s)", tabIndex);
            activeItemPosition = -1;
            updateActiveItem();
        }
    }

    /**
     * A new adapter is built on every call, using the current items, tab index and argument
     * values.
     */
    private void showNewsItems(ArrayList<NewsItem> newsItems) {
        if (newsItems != null && newsItems.size() > 0) {
            newsList.setVisibility(View.VISIBLE);

            // With exactly one item the empty-state container is shown as well, with its header
            // hidden and the info text pushed down by the feed-details height plus the default
            // padding.
            if (newsItems.size() == 1) {
                emptyListContainer.setVisibility(View.VISIBLE);
                emptyListHeaderArea.setVisibility(View.INVISIBLE);
                informationText.setPadding(
                        informationText.getCompoundPaddingLeft(),
                        getResources().getDimensionPixelSize(R.dimen.scrolling_news_feed_details_height) +
                                getResources().getDimensionPixelSize(R.dimen.empty_favourites_list_information_text_default_padding),
                        informationText.getCompoundPaddingRight(),
                        informationText.getCompoundPaddingBottom());
            } else {
                emptyListContainer.setVisibility(View.GONE);
            }

            NewsItems newsItemsMap = new NewsItems(favouriteNewsTag, newsItems);
            adapter = new RssNewsListAdapter(getActivity(), newsItemsMap, this, application, tabIndex,
                    getArguments().getInt(AppConstants.ADS_FREQUENCY_ARG), getArguments().getInt(AppConstants.LIST_FOOTER_PADDING_ARG));
            newsList.setAdapter(adapter);
        } else {
            emptyListContainer.setVisibility(View.VISIBLE);
            emptyListHeaderArea.setVisibility(View.VISIBLE);
            informationText.setPadding(
                    informationText.getCompoundPaddingLeft(),
                    getResources().getDimensionPixelSize(R.dimen.empty_favourites_list_information_text_default_padding),
                    informationText.getCompoundPaddingRight(),
                    informationText.getCompoundPaddingBottom());

            NewsItems newsItemsMap = new NewsItems(favouriteNewsTag, new ArrayList<>());
            adapter = new RssNewsListAdapter(getActivity(), newsItemsMap, this, application, tabIndex,
                    getArguments().getInt(AppConstants.ADS_FREQUENCY_ARG), getArguments().getInt(AppConstants.LIST_FOOTER_PADDING_ARG));
            newsList.setAdapter(adapter);

            // The list is hidden rather than removed, so it keeps its layout manager and adapter.
            newsList.setVisibility(View.INVISIBLE);
            // Tells other listeners that this tab has finished loading with no items.
            EventBus.getDefault().post(new EventNewsFeedLoaded(tabIndex, null));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventGetNewsFromDatabase(EventGetNewsFromDatabase event) {
        // The results of other feeds' requests use different ids and are skipped here.
        if (event.getNewsFeedId().equals(favouriteNewsTag)) {
            Timber.d("Favourites -> OnEventGetNewsFromDatabase -> %s", event.toString());
            // A failed load leaves the current list or empty state as it is.
            if (event.isSuccessful() && event.getNewsItems() != null) {

                if (event.getNewsItems().getNewsItems() != null) {
                    Timber.d("OnEventGetNewsFromDatabase -> loaded %s favourite news items", event.getNewsItems().getNewsItems().size());
                }
                showNewsItems(event.getNewsItems().getNewsItems());

                // Deferred to the view's message queue, so it runs after this handler returns and
                // the new adapter is in place; the null check guards the delayed run.
                newsList.post(() -> {
                    if (newsList != null) {
                        updateActiveItem();
                    }
                });
            }
        }
    }

    /**
     * Compares the first visible row with the last one reported. The active-item event is posted
     * only on a change; for example, scrolling from row 0 to row 3 sets activeItemPosition to 3
     * and posts once. The first-item event is posted on every call while row 0 is visible.
     */
    private void updateActiveItem() {
        LinearLayoutManager lm = (LinearLayoutManager) newsList.getLayoutManager();

        int firstVisibleItem = lm.findFirstVisibleItemPosition();

        if (firstVisibleItem != RecyclerView.NO_POSITION && firstVisibleItem != activeItemPosition) {
            activeItemPosition = firstVisibleItem;

            NewsItem newsItem = adapter.getNewsItem(activeItemPosition);
            // Items without a date are not reported as active.
            if (newsItem != null && newsItem.getDate() != null) {
                Timber.d("updateNewsFeedDetails -> EventNewsFeedActiveNewsItemChanged");

                EventBus.getDefault().post(new EventNewsFeedActiveNewsItemChanged(adapter.getGroupSize(activeItemPosition), activeItemPosition, adapter.getNewsItem(activeItemPosition)));
            }
        }

        // By now activeItemPosition equals 0, because the block above has run for a first visible
        // row of 0.
        if (firstVisibleItem != RecyclerView.NO_POSITION && firstVisibleItem == 0) {
            NewsItem newsItem = adapter.getNewsItem(activeItemPosition);
            if (newsItem != null) {
                NewsFeed newsFeed = NewsFeedManager.getInstance(getActivity()).getFeedById(newsItem.getNewsFeedId());
                Timber.d("updateNewsFeedDetails -> update something");
                if (newsFeed != null && !TextUtils.isEmpty(newsFeed.getNewsFeedId())) {
                    Timber.d("updateNewsFeedDetails -> update first item");
                    // The list's vertical scroll offset in pixels, sent under the favourites tag.
                    int topOffset = newsList.computeVerticalScrollOffset();

                    EventBus.getDefault().post(new EventNewsFeedFirstItemScrolled(MainActivity.TAG_FAVOURITES, topOffset));
                }
            }
        }
    }

    /**
     * New ads can change what rows show, so every row is rebound.
     */
    @Subscribe
    public void onEvent(EventAdsLoaded event) {
        Timber.d("EventAdsLoaded (FavouriteNewsItemsFragment)");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(NewsListAdapter.HeaderViewHolder holderNewsLarge,
                            NewsListAdapter.NewsItemViewHolder holderNewsHorizontal,
                            NewsItem newsItem) {
        if (newsItem != null) {
            Intent intent;
            // A large header holder opens details with layout type 10 and no horizontal image;
            // otherwise the horizontal holder's own views and layout type are used.
            if (holderNewsLarge != null) {
                intent = AppUtils.openNewsDetailsView(getActivity(), holderNewsLarge.rowContainer,
                        10, holderNewsLarge.bigImage, null, true);
            } else {
                intent = AppUtils.openNewsDetailsView(getActivity(), holderNewsHorizontal.container, holderNewsHorizontal.layoutType, holderNewsHorizontal.bigImage, holderNewsHorizontal.horizontalNewsImage, false);
            }
            // The feed is looked up by the item's feed id and sent to the details activity
            // together with the item.
            NewsFeed newsFeed = NewsFeedManager.getInstance(getActivity()).getFeedById(newsItem.getNewsFeedId());
            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_FEED, newsFeed);
            intent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ITEM, (Parcelable) newsItem);
            startActivity(intent);
            // Turns off the activity transition animation.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onNearEnd() {

    }
}
