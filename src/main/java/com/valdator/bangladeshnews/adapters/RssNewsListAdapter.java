/*
 * Fills the shared news-list adapter from an RSS feed. buildItems copies the feed's items, inserts
 * ad placeholders, moves an item with a thumbnail into the header slot and computes per-day group
 * sizes. onBindViewHolder then renders position 0 as the header, placeholders as ad rows, other
 * entries as news rows and the extra last position as the footer. When the header item has a
 * thumbnail, buildItems posts it on the default EventBus with the feed id. setItems replaces all
 * data and refreshes the whole list, while setFooterPadding only takes effect on the footer's next
 * bind.
 */
package com.valdator.bangladeshnews.adapters;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.View;

import com.valdator.bangladeshnews.BangladeshNewsApplication;
import com.valdator.bangladeshnews.data.NewsItems;
import com.valdator.bangladeshnews.data.NewsListAdItem;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedLoaded;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.util.AppUtils;
import com.valdator.bangladeshnews.util.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class RssNewsListAdapter extends NewsListAdapter {

    public RssNewsListAdapter(Activity activity, NewsItems items, NewsItemListener listener, BangladeshNewsApplication app, int feedId, int adInterval, int footerPadding) {
        // init must come first: it sets adInterval and feedId, which buildItems reads.
        init(activity, feedId, listener, app, adInterval, footerPadding);
        buildItems(items);
        Timber.d("onCreate -> updateFooterPadding (%s)", footerPadding);
    }

    public void setItems(NewsItems items) {
        buildItems(items);
        // Items are rebuilt from scratch, so the whole list is refreshed rather than single rows.
        notifyDataSetChanged();
    }

    public NewsItem getNewsItem(int position) {
        // Returns null for the footer position and anything past it.
        return position < newsItems.size() ? newsItems.get(position) : null;
    }

    public int getGroupSize(int position) {
        return position < groupSizes.size() ? groupSizes.get(position) : 0;
    }

    public void setFooterPadding(int footerPadding) {
        Timber.d("updateFooterPadding(%s)", footerPadding);
        // No refresh is requested; the new height applies when the footer row is next bound.
        this.footerPadding = footerPadding;
    }

    private void buildItems(NewsItems items) {
        ArrayList<NewsItem> newsItems = new ArrayList<>();
        // Counts items per calendar day, keyed by that day's local midnight in milliseconds;
        // LinkedHashMap keeps the days in the order they first appear.
        LinkedHashMap<Long, Integer> dateGroups = new LinkedHashMap<>();
        Calendar calendar = Calendar.getInstance();
        if (items != null && items.getNewsItems() != null) {
            for (int i = 0; i < items.getNewsItems().size(); i++) {
                newsItems.add(items.getNewsItems().get(i));
                // Each source item needs a non-null date, since Calendar.setTime reads it.
                calendar.setTime(items.getNewsItems().get(i).getDate());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (dateGroups.containsKey(calendar.getTimeInMillis())) {
                    dateGroups.put(calendar.getTimeInMillis(), dateGroups.get(calendar.getTimeInMillis()) + 1);
                } else {
                    dateGroups.put(calendar.getTimeInMillis(), 1);
                }
                // needs ad
                if (isAdSlot(i, adInterval)) {
                    newsItems.add(new NewsListAdItem());
                }
            }
        }
        if (newsItems.size() > 0) {
            // the header shows an image, so the first item with a thumbnail is moved to the top
            if (newsItems.size() > 0 && newsItems.get(0) != null && TextUtils.isEmpty(newsItems.get(0).getThumbnail())) {
                int itemToPushIndex = Integer.MIN_VALUE;
                NewsItem itemToPush = null;
                for (int i = 0; i < newsItems.size(); i++) {
                    if (newsItems.get(i) != null && !TextUtils.isEmpty(newsItems.get(i).getThumbnail())) {
                        itemToPushIndex = i;
                        itemToPush = newsItems.get(i);
                        break;
                    }
                }
                if (itemToPushIndex != Integer.MIN_VALUE && itemToPush != null) {
                    newsItems.remove(itemToPushIndex);
                    newsItems.add(0, itemToPush);
                }
            }
            if (newsItems.get(0) != null && !TextUtils.isEmpty(newsItems.get(0).getThumbnail())) {
                // Posts the header item with the feed id, only when the header has a thumbnail.
                EventBus.getDefault().post(new EventNewsFeedLoaded(feedId, newsItems.get(0)));
            }
        }
        this.newsItems = newsItems;
        ArrayList<Integer> groupSizes = new ArrayList<>();
        // Each day's count n is expanded to the countdown n, n-1, ..., 1. Example: days with 3 and
        // 2 items give 3, 2, 1, 2, 1.
        ArrayList<Integer> dateGroupItems = new ArrayList<>();
        for (Integer size : dateGroups.values()) {
            for (int i = size; i > 0; i--) {
                dateGroupItems.add(i);
            }
        }
        int dateGroupsIndex = 0;
        // Ad placeholders get 0 and use up no value; every other entry takes the next countdown
        // value, or 0 once they run out. Values follow list positions after the header move.
        for (int i = 0; i < this.newsItems.size(); i++) {
            if (this.newsItems.get(i) instanceof NewsListAdItem) {
                groupSizes.add(0);
            } else {
                if (dateGroupsIndex < dateGroupItems.size()) {
                    groupSizes.add(dateGroupItems.get(dateGroupsIndex));
                } else {
                    groupSizes.add(0);
                }
                dateGroupsIndex++;
            }
        }
        this.groupSizes = groupSizes;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            Timber.d("RssNewsListAdapter :: onBindViewHolder -> RecordListHeaderViewHolder");
            HeaderViewHolder holder = ((HeaderViewHolder) viewHolder);
            // position is 0 here, since only position 0 has the header view type.
            NewsItem item = newsItems.get(position);
            String date = "";
            if (item.getDate() != null) {
                date = DateFormatter.formatRelativeDateTime(activity, item.getDate());
            }
            holder.bigImageDate.setText("  " + date);
            holder.bigImageTitle.setText(item.getTitle());
            if (item.getDate() != null) {
                // Uses the group size stored for position 0.
                AppUtils.bindNewsRow(activity, holder.newsFeedDetailsIndex, holder.newsFeedDetailsDate,
                        holder.newsFeedDetailsTime, getGroupSize(0), item.getDate());
            }
            if (!TextUtils.isEmpty(item.getThumbnail())) {
                holder.bigImage.setImageURI(Uri.parse(item.getThumbnail()));
            }
        } else if (viewHolder instanceof AdViewHolder) {
            Timber.d("RssNewsListAdapter :: onBindViewHolder -> AdViewHolder");
            AdViewHolder holder = ((AdViewHolder) viewHolder);
            holder.bind();
        } else if (viewHolder instanceof NewsItemViewHolder) {
            Timber.d("RssNewsListAdapter :: onBindViewHolder -> NewsItemViewHolder");
            NewsItemViewHolder holder = ((NewsItemViewHolder) viewHolder);
            NewsItem item = newsItems.get(position);
            Uri contentUri = null;
            if (!TextUtils.isEmpty(item.getThumbnail())) {
                contentUri = Uri.parse(item.getThumbnail());
            }
            String date = "";
            if (item.getDate() != null) {
                date = DateFormatter.formatRelativeDateTime(activity, item.getDate());
            }
            holder.container.setPadding(0, itemSpacing, 0, 0);
            // Each branch hides the containers it does not use, because a recycled holder may
            // still show the layout from its previous binding.
            if (contentUri != null) {
                holder.textNewsContainer.setVisibility(View.GONE);
                // Rows with an image use the big layout for the first 42 adapter positions and for
                // every fifth position after that, and the horizontal layout otherwise. Example:
                // position 45 is big, 46 horizontal.
                if (holder.getAdapterPosition() < 42 || holder.getAdapterPosition() % 5 == 0) {
                    holder.layoutType = VIEW_TYPE_NEWS_ITEM_BIG_IMAGE;
                    holder.horizontalNewsContainer.setVisibility(View.GONE);
                    holder.bigImageNewsContainer.setVisibility(View.VISIBLE);
                    holder.bigImage.setImageURI(contentUri);
                    holder.bigImageTitle.setText(item.getTitle());
                    holder.bigImageDate.setText("  " + date);
                } else {
                    holder.layoutType = VIEW_TYPE_NEWS_ITEM_HORIZONTAL_IMAGE;
                    holder.bigImageNewsContainer.setVisibility(View.GONE);
                    holder.horizontalNewsContainer.setVisibility(View.VISIBLE);
                    holder.horizontalNewsImage.setImageURI(contentUri);
                    holder.horizontalNewsDate.setText("  " + date);
                    holder.horizontalNewsTitle.setText(item.getTitle());
                }
            } else {
                holder.layoutType = VIEW_TYPE_NEWS_ITEM_TEXT_ONLY;
                holder.bigImageNewsContainer.setVisibility(View.GONE);
                holder.horizontalNewsContainer.setVisibility(View.GONE);
                holder.textNewsContainer.setVisibility(View.VISIBLE);
                holder.textNewsTitle.setText(item.getTitle());
                holder.textNewsDate.setText("  " + date);
            }
        } else if (viewHolder instanceof FooterViewHolder) {
            Timber.d("RssNewsListAdapter :: onBindViewHolder -> RecordListFooterViewHolder" +
                    " (footerPadding: %s)", footerPadding);
            FooterViewHolder holder = ((FooterViewHolder) viewHolder);
            // The footer content reserves at least footerPadding pixels.
            holder.contentContainer.setMinimumHeight(footerPadding);
        }
        if (listener != null) {
            // Fires on every bind within the last 100 positions, the footer included; with fewer
            // than 100 entries it fires on every bind. Example: 250 entries trigger it from
            // position 151 on.
            if (position > newsItems.size() - 100) {
                listener.onNearEnd();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; after that, ad placeholders are type 2, other non-null
        // entries type 1, and the position one past the last entry, or a null entry, is the footer
        // type 3.
        return position == 0 ? 0 :
                position < newsItems.size() &&
                        newsItems.get(position) instanceof NewsListAdItem ? 2 :
                        position < newsItems.size() && newsItems.get(position) != null ? 1 : 3;
    }
}
