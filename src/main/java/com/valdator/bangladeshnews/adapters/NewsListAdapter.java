/*
 * Base RecyclerView adapter for a news feed that lays the feed out as a header row, ordinary news
 * rows, ad rows and one trailing footer row. A subclass calls init once to capture the activity,
 * listener and pixel sizes, fills newsItems and groupSizes, and supplies getItemViewType and
 * onBindViewHolder. This class inflates the matching holder for view types 0 to 3 and sizes the
 * holder's views from the values init stored. The inner holders read the outer adapter's fields,
 * so holders may only be created after init has run. Row clicks go to NewsItemListener together
 * with the item found at the holder's current adapter position.
 */
package com.valdator.bangladeshnews.adapters;

import timber.log.Timber;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdator.bangladeshnews.BangladeshNewsApplication;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.util.LayoutUtils;
import com.valdator.bangladeshnews.util.NativeAdBinder;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Abstract so each feed kind provides its own binding; the base onBindViewHolder does nothing.
 */
public abstract class NewsListAdapter extends RecyclerView.Adapter<ViewHolder> {

    protected Activity activity;
    /**
     * Entries shown after nothing else: adapter position i maps directly to index i, and the
     * footer takes the position one past the last index.
     */
    protected ArrayList<NewsItem> newsItems;
    /**
     * Parallel to newsItems, one value per entry, read by the same index.
     */
    protected ArrayList<Integer> groupSizes;
    protected NewsItemListener listener;
    private BangladeshNewsApplication app;
    protected int screenHeight;
    protected int screenWidth;
    protected int timeLineWidth;
    protected int horizontalMargin;
    protected int itemSpacing;
    protected int topPaddingNoImage;
    protected int bottomLineHeight;
    /**
     * Values stored in NewsItemViewHolder.layoutType to record which of its three layouts is
     * shown; they are separate from the view types 0 to 3 used by onCreateViewHolder.
     */
    protected final static int VIEW_TYPE_NEWS_ITEM_BIG_IMAGE = 10;
    protected final static int VIEW_TYPE_NEWS_ITEM_HORIZONTAL_IMAGE = 11;
    protected final static int VIEW_TYPE_NEWS_ITEM_TEXT_ONLY = 12;
    protected int feedId;
    protected int adInterval;
    /**
     * Height in pixels reserved for the footer row's content.
     */
    protected int footerPadding;

    /**
     * Must run before any holder is created, because the holder constructors read the screen
     * sizes, dimensions and activity stored here. Both lists are replaced with empty lists, so
     * items are loaded afterwards.
     */
    protected void init(Activity activity, int feedId, NewsItemListener listener, BangladeshNewsApplication app, int adInterval, int footerPadding) {
        this.activity = activity;
        this.feedId = feedId;
        this.listener = listener;
        newsItems = new ArrayList<>();
        groupSizes = new ArrayList<>();
        screenHeight = LayoutUtils.getScreenWidth(activity);
        screenWidth = LayoutUtils.getStatusBarHeight(activity.getResources());
        // The sizes read from dimension resources are already converted to pixels for the device
        // density.
        timeLineWidth = activity.getResources().getDimensionPixelSize(R.dimen.news_list_time_line_width);
        notifyDataSetChanged();
        itemSpacing = activity.getResources().getDimensionPixelSize(R.dimen.news_item_spacing);
        topPaddingNoImage = activity.getResources().getDimensionPixelSize(R.dimen.news_item_top_padding_when_no_image);
        horizontalMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_horizontal_news_list_item);
        bottomLineHeight = activity.getResources().getDimensionPixelSize(R.dimen.news_item_bottom_line_height);
        this.app = app;
        this.adInterval = adInterval;
        this.footerPadding = footerPadding;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        // View types are 0 header, 1 news item, 2 ad and 3 footer; any other value throws, so
        // getItemViewType may return only these four.
        if (viewType == 0) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_news_header, parent, false);
            final HeaderViewHolder holder = new HeaderViewHolder(layoutView);
            holder.rowContainer.setOnClickListener(view -> {
                // The position is read when the row is clicked rather than captured at creation,
                // because a recycled holder is bound to different positions over time; the bounds
                // check drops clicks on a detached holder (NO_POSITION) or after the list shrank.
                int position = holder.getAdapterPosition();
                if (newsItems != null && position != RecyclerView.NO_POSITION && position < newsItems.size()) {
                    // The header passes itself as the first holder and null as the second; news
                    // rows do the reverse, so the listener can tell which kind was clicked.
                    listener.onItemClick(holder, null, newsItems.get(position));
                }
            });
            viewHolder = holder;
        } else if (viewType == 2) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_ad, parent, false);
            // Ad rows get no click handler here; their content is filled by AdViewHolder.bind.
            viewHolder = new AdViewHolder(layoutView);
        } else if (viewType == 1) { // normal news item
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_news, parent, false);
            final NewsItemViewHolder holder = new NewsItemViewHolder(layoutView);
            holder.container.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (newsItems != null && position != RecyclerView.NO_POSITION && position < newsItems.size()) {
                    listener.onItemClick(null, holder, newsItems.get(position));
                }
            });
            viewHolder = holder;
        } else if (viewType == 3) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_news_footer, parent, false);
            FooterViewHolder holder = new FooterViewHolder(layoutView);
            viewHolder = holder;
        } else {
            throw new RuntimeException("oh noes :(?");
        }
        return viewHolder;
    }

    /**
     * Empty here; subclasses bind the data for each view type.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // One extra position is added for the footer after the last entry, and an empty list shows
        // no rows at all, not even the footer. Example: 5 entries give 6 positions, position 5
        // being the footer.
        return newsItems.size() > 0 ? newsItems.size() + 1 : 0;
    }

    public int getNewsCount() {
        // Counts entries only, not the footer, and returns 0 when the list is null.
        return newsItems != null ? newsItems.size() : 0;
    }

    protected boolean isAdSlot(int position, int interval) {
        // True at position 2 and at every multiple of interval above 3. Example with interval 5:
        // positions 2, 5, 10, 15; positions 0 and 3 never qualify. Interval must be non-zero once
        // position exceeds 3, or the modulo throws ArithmeticException.
        return (position > 3 && position % interval == 0) || position == 2;
    }

    public class HeaderViewHolder extends ViewHolder {

        /**
         * Field initializers run after super(itemView), so itemView is already set here.
         */
        private final LinearLayout newsContainer = itemView.findViewById(R.id.big_image_news_container);
        public SimpleDraweeView bigImage;
        public RelativeLayout rowContainer;
        public FrameLayout newsFeedDetailsContainer;
        private final FrameLayout categoryPickerContainer;
        private final LinearLayout rssDetailsContainer;
        private final View bigImageShadow;
        public TextView bigImageTitle;
        public TextView bigImageDate;
        public TextView newsFeedDetailsIndex;
        public TextView newsFeedDetailsDate;
        public TextView newsFeedDetailsTime;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            rowContainer = itemView.findViewById(R.id.row_container);
            newsFeedDetailsContainer = itemView.findViewById(R.id.news_feed_details_container);
            categoryPickerContainer = itemView.findViewById(R.id.news_sites_category_picker_container);
            rssDetailsContainer = itemView.findViewById(R.id.rss_news_feed_details_container);
            bigImage = itemView.findViewById(R.id.big_image);
            bigImageShadow = itemView.findViewById(R.id.big_image_shadow);
            bigImageTitle = itemView.findViewById(R.id.big_image_title);
            bigImageDate = itemView.findViewById(R.id.big_image_date);
            newsFeedDetailsIndex = itemView.findViewById(R.id.news_feed_details_index);
            newsFeedDetailsDate = itemView.findViewById(R.id.news_feed_details_date);
            newsFeedDetailsTime = itemView.findViewById(R.id.news_feed_details_time);
            // The header row's height is screenHeight minus the status bar height.
            rowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight - LayoutUtils.getStatusBarHeight(activity.getResources())));
            // The same header layout also holds a category picker; these lines set it up for an
            // RSS feed by showing the feed details fully opaque and hiding the picker.
            newsFeedDetailsContainer.setAlpha(1f);
            categoryPickerContainer.setVisibility(View.GONE);
            rssDetailsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One row shows either a Facebook native ad or the app's AdMob banner, each in its own
     * container.
     */
    public class AdViewHolder extends ViewHolder {
        public LinearLayout admobAdContainer;
        public LinearLayout facebookAdContainer;
        public LinearLayout rowContainer;
        /**
         * The native ad currently bound to this row, kept so it can be unregistered before the row
         * is rebound.
         */
        public NativeAd facebookAd;
        public AdView admobAd;

        public AdViewHolder(View itemView) {
            super(itemView);
            rowContainer = itemView.findViewById(R.id.row_container);
            facebookAdContainer = itemView.findViewById(R.id.facebook_ad_container);
            admobAdContainer = itemView.findViewById(R.id.admob_ad_container);
        }

        /**
         * Prefers the next native ad from the application, falls back to the shared AdMob banner,
         * and collapses the row to zero height when neither is available.
         */
        public void bind() {
            NativeAd ad = null;
            // The assignment inside the condition asks for a native ad only when the application
            // and its native-ad source exist; it runs on every bind, so each bind requests another
            // ad.
            if (app == null || app.getFbNativeAds() == null || (ad = app.getFbNativeAds().nextNativeAd()) == null) {
                if (app != null && app.getAdMobBanner() != null) {
                    facebookAdContainer.setVisibility(View.GONE);
                    admobAdContainer.setVisibility(View.VISIBLE);
                    // The row may have been collapsed to 0 on an earlier bind.
                    rowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    admobAdContainer.removeAllViews();
                    // There is a single banner view held by the application, and a view can have
                    // only one parent, so it is detached from the row that held it before; adding
                    // it while still attached would throw IllegalStateException. Only the most
                    // recently bound ad row therefore shows the banner.
                    if (app.getAdMobBanner().getParent() != null) {
                        ((ViewGroup) app.getAdMobBanner().getParent()).removeView(app.getAdMobBanner());
                    }
                    admobAdContainer.addView(app.getAdMobBanner());
                    admobAd = app.getAdMobBanner();
                    Timber.d("RecordListAdapter :: onBindViewHolder -> AdViewHolder -> no ads to show");
                } else {
                    Timber.d("RecordListAdapter :: onBindViewHolder -> AdViewHolder -> no ads to show");
                    // Height 0 hides the row without changing the item count or any positions.
                    rowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                }
            } else {
                facebookAdContainer.setVisibility(View.VISIBLE);
                admobAdContainer.setVisibility(View.GONE);
                Timber.d("RecordListAdapter :: onBindViewHolder -> AdViewHolder -> showing an ad");
                // Restores wrap-content height in case this recycled row was collapsed on an
                // earlier bind.
                rowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (facebookAd != null) {
                    // Releases the previous ad's registration on this row's views before the new
                    // ad is bound to the same container.
                    facebookAd.unregisterView();
                }
                facebookAd = ad;
                NativeAdBinder.bindNativeAd(facebookAd, facebookAdContainer, activity);
            }
        }
    }

    /**
     * Holds all three news layouts (big image, horizontal image, text only) in one row; binding
     * shows one and hides the others.
     */
    public class NewsItemViewHolder extends ViewHolder {
        public int layoutType;
        public RelativeLayout container;
        public LinearLayout bigImageNewsContainer;
        private final FrameLayout bigImageContainer;
        public SimpleDraweeView bigImage;
        public TextView bigImageTitle;
        public TextView bigImageDate;
        public LinearLayout horizontalNewsContainer;
        public SimpleDraweeView horizontalNewsImage;
        public TextView horizontalNewsDate;
        public TextView horizontalNewsTitle;
        public LinearLayout textNewsContainer;
        public TextView textNewsDate;
        public TextView textNewsTitle;

        public NewsItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            bigImageNewsContainer = itemView.findViewById(R.id.big_image_news_container);
            bigImageContainer = itemView.findViewById(R.id.big_image_container);
            bigImage = itemView.findViewById(R.id.big_image);
            bigImageTitle = itemView.findViewById(R.id.big_image_title);
            bigImageDate = itemView.findViewById(R.id.big_image_date);
            horizontalNewsContainer = itemView.findViewById(R.id.horizontal_news_container);
            horizontalNewsImage = itemView.findViewById(R.id.horizontal_news_image);
            horizontalNewsDate = itemView.findViewById(R.id.horizontal_news_date);
            horizontalNewsTitle = itemView.findViewById(R.id.horizontal_news_title);
            textNewsContainer = itemView.findViewById(R.id.text_news_container);
            textNewsDate = itemView.findViewById(R.id.text_news_date);
            textNewsTitle = itemView.findViewById(R.id.text_news_title);
            // Default until bound; binding sets the layout actually shown.
            layoutType = VIEW_TYPE_NEWS_ITEM_TEXT_ONLY;
            // The big-image container and image are 60% of screenHeight, e.g. 1000 px gives 600
            // px.
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.6));
            bigImageContainer.setLayoutParams(containerParams);
            FrameLayout.LayoutParams bigImageParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.6));
            bigImage.setLayoutParams(bigImageParams);
            // Square thumbnail side is 35% of screenHeight less half the time-line width. Example:
            // screenHeight 1080 and timeLineWidth 20 give 378 - 10 = 368 px.
            int imageSize = (int) (screenHeight * 0.35) - timeLineWidth / 2;
            horizontalNewsImage.setPadding(horizontalMargin, horizontalMargin, horizontalMargin, bottomLineHeight);
            FrameLayout.LayoutParams horizontalImageParams = new FrameLayout.LayoutParams(imageSize, imageSize);
            horizontalNewsImage.setLayoutParams(horizontalImageParams);
            // The horizontal container is 5 dp taller than the thumbnail.
            RelativeLayout.LayoutParams horizontalContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageSize + LayoutUtils.dpToPx(activity, 5));
            horizontalContainerParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
            horizontalNewsContainer.setLayoutParams(horizontalContainerParams);
        }
    }

    public class FooterViewHolder extends ViewHolder {

        /**
         * Its minimum height is set when the footer row is bound.
         */
        protected final FrameLayout contentContainer;

        public FooterViewHolder(View itemView) {
            super(itemView);
            contentContainer = itemView.findViewById(R.id.content_container);
        }
    }

    public interface NewsItemListener {
        /**
         * Called from a subclass's binding when a bound position is close to the end of the list.
         */
        void onNearEnd();
        /**
         * Exactly one holder argument is non-null, depending on whether a header or a news row was
         * clicked.
         */
        void onItemClick(HeaderViewHolder holderHeader, NewsItemViewHolder holderNewsItem, NewsItem selectedNewsItem);
    }
}
