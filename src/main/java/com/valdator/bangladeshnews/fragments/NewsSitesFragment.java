/*
 * Shows the news sites of the selected category in a two-column staggered grid and opens a site's
 * screen when a card is tapped. The site list and selected category come from AppPreferences
 * through selectCategory; setupNewsSitesAdapter builds the adapter, and later site-list or
 * category events update it in place, or build it if it is still missing. Scrolling reports the
 * first visible site and the top-of-list scroll offset over EventBus, using
 * MainActivity.TAG_NEWS_SITES as the id. The fragment is registered on EventBus from onCreateView
 * until onDestroyView.
 */
package com.valdator.bangladeshnews.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.activity.MainActivity;
import com.valdator.bangladeshnews.activity.NewsSiteActivity;
import com.valdator.bangladeshnews.adapters.NewsSitesListAdapter;
import com.valdator.bangladeshnews.data.NewsSite;
import com.valdator.bangladeshnews.data.NewsSiteCategory;
import com.valdator.bangladeshnews.data.NewsSites;
import com.valdator.bangladeshnews.data.eventbus.EventAdsLoaded;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedActiveNewsItemChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedFirstItemScrolled;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedsTabChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsSitesCategorySelected;
import com.valdator.bangladeshnews.data.eventbus.EventUpdateNewsSites;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsSitesFragment extends BaseFragment implements NewsSitesListAdapter.OnNewsSiteClickListener {

    private View rootView;
    protected RecyclerView newsSitesList;
    private StaggeredGridLayoutManager layoutManager;
    private NewsSitesListAdapter newsSitesAdapter;

    /**
     * Tab position of this fragment, compared against EventNewsFeedsTabChanged to decide whether
     * to report its scroll state again.
     */
    private int categoryTabIndex;
    /**
     * Last first-visible position reported for the first grid column; -1 means nothing reported
     * yet.
     */
    private int firstVisiblePosition = -1;

    /**
     * Both values are stored in the argument Bundle so they survive fragment recreation.
     */
    public static NewsSitesFragment newInstance(int index, int adFrequency) {
        NewsSitesFragment f = new NewsSitesFragment();

        Bundle args = new Bundle();
        args.putInt(AppConstants.NEWS_FEED_INDEX_ARG, index);
        args.putInt(AppConstants.ADS_FREQUENCY_ARG, adFrequency);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Tracker mTracker = getTracker();
        mTracker.setScreenName("NewsSitesFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        categoryTabIndex = getArguments().getInt(AppConstants.NEWS_FEED_INDEX_ARG);

        rootView = inflater.inflate(R.layout.fragment_news_sites_list, null);

        newsSitesList = (RecyclerView) rootView.findViewById(R.id.news_sites_list);
        // Two vertical columns; updateActiveSite reads two entries from
        // findFirstVisibleItemPositions and so relies on this span count.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        newsSitesList.setLayoutManager(layoutManager);
        // Spacing comes from three dimensions: the item side margin, extra side padding and extra
        // bottom padding for the header.
        newsSitesList.addItemDecoration(new NewsSitesListAdapter.SpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.list_item_news_site_left_right_margin),
                getResources().getDimensionPixelSize(R.dimen.news_sites_list_item_left_right_extra_padding),
                getResources().getDimensionPixelSize(R.dimen.news_sites_list_item_header_bottom_extra_padding)
        ));

        // Register to receive messages.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has created the list, since the adapter is attached to
        // newsSitesList.
        setupNewsSitesAdapter();

        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("News feed list")
                .setAction("Create news sites list")
                .setLabel("Showing news sites [language: " + (AppPreferences.getLanguage(getActivity()) != null ? AppPreferences.getLanguage(getActivity()) : "language not selected)]"))
                .setValue(1L)
                .build()
        );

        // Every scroll step calls updateActiveSite, which posts events only when the first visible
        // site changes or while the top row is visible.
        newsSitesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Timber.d("onScrollStateChange: %s", newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateActiveSite();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventUpdateNewsSites(EventUpdateNewsSites event) {
        Timber.d("OnEventUpdateNewsSites -> %s", event.toString());
        
        // Reloads the sites and selects the category again, since the stored category id may no
        // longer exist in the new list; without an adapter, a new one is built instead.
        if (newsSitesAdapter != null) {
            NewsSites newsSites = AppPreferences.getNewsSites(getActivity());
            NewsSiteCategory newsSiteCategory = selectCategory(getActivity(), newsSites);
            newsSitesAdapter.updateCategory(newsSites, newsSiteCategory);
        } else {
            setupNewsSitesAdapter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventNewsSitesCategorySelected(EventNewsSitesCategorySelected event) {
        Timber.d("OnEventNewsSitesCategorySelected -> %s", event.toString());

        // Applies the chosen category to the existing adapter, or builds a new adapter, which
        // reads the selection from preferences.
        if (newsSitesAdapter != null) {
            newsSitesAdapter.updateCategory(event.getNewsSiteCategory());
        } else {
            setupNewsSitesAdapter();
        }

        // Posted so it runs after the grid has laid out the new category; it then reports the
        // first visible site and scrolls back to the top.
        newsSitesList.post(() -> {
            if (newsSitesList != null) {
                updateActiveSite();
                newsSitesList.smoothScrollToPosition(0);
            }
        });

    }

    /**
     * Replaces any existing adapter with one built from the stored sites and category; the log
     * line dereferences the site list, so AppPreferences must return a non-null NewsSites here.
     */
    private void setupNewsSitesAdapter() {
        NewsSites newsSites = AppPreferences.getNewsSites(getActivity());
        NewsSiteCategory newsSiteCategory = selectCategory(getActivity(), newsSites);
        Timber.d("setupNewsSitesAdapter -> %s news sites, selected category: %s",
                newsSites.getNewsSites().size(), newsSiteCategory);
        newsSitesAdapter = new NewsSitesListAdapter(getActivity(), newsSiteCategory, newsSites, this);
        newsSitesList.setAdapter(newsSitesAdapter);

        // The first report waits for layout, and the null check covers a view torn down before the
        // post runs.
        newsSitesList.post(() -> {
            if (newsSitesList != null) {
                updateActiveSite();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stop receiving messages.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Picks the category in order: the stored id; the first category if no id is stored; the first
     * category again if the stored id is not found, e.g. a removed category. Each fallback saves
     * the new id back to preferences. Requires at least one category, since get(0) is called on
     * the list.
     */
    public static NewsSiteCategory selectCategory(Context context, NewsSites newsSites) {
        if (newsSites == null) {
            newsSites = AppPreferences.getNewsSites(context);
        }
        String categoryId = AppPreferences.getSelectedNewsSitesCategoryId(context);
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = newsSites.getNewsSiteCategories().get(0).getId();
            AppPreferences.setSelectedNewsSitesCategoryId(context, categoryId);
        }
        NewsSiteCategory newsSiteCategory = newsSites.getNewsSiteCategoryById(categoryId);
        if (newsSiteCategory == null) {
            newsSiteCategory = newsSites.getNewsSiteCategories().get(0);
            AppPreferences.setSelectedNewsSitesCategoryId(context, newsSiteCategory.getId());
        }
        return newsSiteCategory;
    }

    /**
     * Only the first column's first visible position drives the reports; the second entry is read
     * just for logging. A changed position posts EventNewsFeedActiveNewsItemChanged when the
     * adapter has a site there, and while position 0 is first in that column the pixel scroll
     * offset is posted.
     */
    private void updateActiveSite() {
        int[] visiblePartitionPosition = ((StaggeredGridLayoutManager) newsSitesList.getLayoutManager()).findFirstVisibleItemPositions(null);
        Timber.d("updateNewsFeedDetails() -> size: %s, [%s, %s]", visiblePartitionPosition.length, visiblePartitionPosition[0], visiblePartitionPosition[1]);

        if (visiblePartitionPosition[0] != -1
                && visiblePartitionPosition[0] != firstVisiblePosition) {
            this.firstVisiblePosition = visiblePartitionPosition[0];
            NewsSite newsSite = newsSitesAdapter.getNewsSite(firstVisiblePosition);
            if (newsSite != null) {
                EventBus.getDefault().post(new EventNewsFeedActiveNewsItemChanged(
                        visiblePartitionPosition[0],
                        newsSite
                ));
            }
        }
        if (visiblePartitionPosition[0] != -1 && visiblePartitionPosition[0] == 0) {
            int scrollY = newsSitesList.computeVerticalScrollOffset();
            EventBus.getDefault().post(new EventNewsFeedFirstItemScrolled(MainActivity.TAG_NEWS_SITES, scrollY));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventAdsLoaded event) {
        Timber.d("EventAdsLoaded (FavouriteNewsItemsFragment)");
        // Rebinds every card so cards that depend on the loaded ads are redrawn.
        if (newsSitesAdapter != null) {
            newsSitesAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventNewsFeedsTabChanged(EventNewsFeedsTabChanged event) {
        Timber.d("OnEventNewsFeedsTabChanged");
        // Every tab change scrolls the grid to the top; only the matching tab resets
        // firstVisiblePosition so the next report posts even if position 0 is unchanged.
        newsSitesList.scrollToPosition(0);

        if (event.getIndex() == categoryTabIndex) {
            Timber.d("OnEventNewsFeedsTabChanged -> updateNewsFeedDetails(index: %s)", categoryTabIndex);
            this.firstVisiblePosition = -1;
            updateActiveSite();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onOpenNewsSite(NewsSitesListAdapter.NewsSiteViewHolder holder, NewsSite newsSite) {
        // Passes the card's and the image's screen position and size as extras, taken from
        // getLocationOnScreen and getWidth/getHeight, along with the site itself;
        // overridePendingTransition(0, 0) turns off the default activity animation.
        if (newsSite != null) {
            Intent intent = new Intent(getActivity(), NewsSiteActivity.class);

            final int listItemLocationOnScreen[] = new int[2];
            holder.cardContainer.getLocationOnScreen(listItemLocationOnScreen);

            Timber.d("onOpenNewsSite -> listItemLocationOnScreen: x[%s], y[%s]",
                    listItemLocationOnScreen[0],
                    listItemLocationOnScreen[1]
            );

            intent.putExtra(NewsSiteActivity.EXTRA_RECTANGLE_LOCATION_X, listItemLocationOnScreen[0]);
            intent.putExtra(NewsSiteActivity.EXTRA_RECTANGLE_LOCATION_Y, listItemLocationOnScreen[1]);
            intent.putExtra(NewsSiteActivity.EXTRA_RECTANGLE_WIDTH, holder.cardContainer.getWidth());
            intent.putExtra(NewsSiteActivity.EXTRA_RECTANGLE_HEIGHT, holder.cardContainer.getHeight());

            final int imageLocationOnScreen[] = new int[2];
            holder.image.getLocationOnScreen(imageLocationOnScreen);

            Timber.d("onOpenNewsSite -> imageLocationOnScreen: x[%s], y[%s]",
                    imageLocationOnScreen[0],
                    imageLocationOnScreen[1]
            );

            intent.putExtra(NewsSiteActivity.EXTRA_IMAGE_LOCATION_X, imageLocationOnScreen[0]);
            intent.putExtra(NewsSiteActivity.EXTRA_IMAGE_LOCATION_Y, imageLocationOnScreen[1]);
            intent.putExtra(NewsSiteActivity.EXTRA_IMAGE_WIDTH, holder.image.getWidth());
            intent.putExtra(NewsSiteActivity.EXTRA_IMAGE_HEIGHT, holder.image.getHeight());

            intent.putExtra(NewsSiteActivity.EXTRA_NEWS_SITE, newsSite);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    }
}
