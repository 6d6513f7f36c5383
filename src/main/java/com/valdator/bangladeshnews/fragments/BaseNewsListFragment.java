package com.valdator.bangladeshnews.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.R;

import timber.log.Timber;

/**
 * Class represents news list fragment ({@link #newsList} member).
 */
@SuppressWarnings("ALL")
public class BaseNewsListFragment extends BaseFragment {


    /**
     * List which contains (group header or) news list items.
     */
    protected RecyclerView newsList;

    /**
     * Layout manager used to display group header or news list items.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * News list swipe refresh.
     */
    protected SwipeRefreshLayout swipeRefresh;

    /**
     * Tab index for which this fragment was created (position in tabs array).
     */
    protected int tabIndex;

    /**
     * Flag used to check if news list is currently loading or not.
     */
    protected boolean loading;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Integer.MIN_VALUE works as a sentinel, so a missing or sentinel value leaves tabIndex at
        // its default of 0. getArguments() must not be null here.
        if (getArguments().containsKey(AppConstants.NEWS_FEED_INDEX_ARG)) {
            int index = getArguments().getInt(AppConstants.NEWS_FEED_INDEX_ARG, Integer.MIN_VALUE);
            if (index != Integer.MIN_VALUE) {
                tabIndex = getArguments().getInt(AppConstants.NEWS_FEED_INDEX_ARG);
            }
        }

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // This is reset on every view creation so a recreated view never starts in the loading
        // state.
        loading = false;
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent,R.color.colorPrimaryDark);

        newsList = (RecyclerView) view.findViewById(R.id.news_list);
        layoutManager = new LinearLayoutManager(getActivity());

        layoutManager.setItemPrefetchEnabled(true);
        // The initial prefetch count only takes effect when this list is nested inside another
        // RecyclerView.
        layoutManager.setInitialPrefetchItemCount(3);

        newsList.setLayoutManager(layoutManager);
    }

    /**
     * Does nothing while detached. The flag changes at once, but the spinner change is posted so
     * it runs on the main thread after pending layout.
     */
    protected void startLoading() {
        if (isAdded() && getActivity() != null) {
            Timber.d("startLoading() -> viewSwipeRefresh.setRefreshing(true)");
            loading = true;
            swipeRefresh.post(() -> swipeRefresh.setRefreshing(true));
        }
    }

    protected void stopLoading() {
        if (isAdded() && getActivity() != null) {
            Timber.d("stopLoading() -> viewSwipeRefresh.setRefreshing(false)");
            loading = false;
            swipeRefresh.post(() -> swipeRefresh.setRefreshing(false));
        }
    }

}
