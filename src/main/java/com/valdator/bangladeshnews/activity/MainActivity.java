/*
 * Runs the app's main screen: a pager whose pages are, in order, video streams, news sites, one
 * page per enabled RSS feed, favourites and settings, under a collapsing square header that shows
 * a large image and a details bar. Pages and services talk to the activity through EventBus,
 * registered from onStart to onStop, and it reacts by swapping header images, fading the app bar
 * and details bar, and showing or hiding the footer ad. onCreate reads the stored JSON
 * configuration, builds the pager, and opens the page from a notification or the saved preference.
 * The footer ad tries a Facebook native ad first and falls back to an AdMob banner on error; its
 * height is broadcast so feed pages can pad their bottoms. Turning to landscape on the streams tab
 * opens a fullscreen video activity, and returning from it locks portrait for three seconds.
 */
package com.valdator.bangladeshnews.activity;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import timber.log.Timber;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.valdator.bangladeshnews.NewsFeedManager;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.adapters.NewsSiteSpinnerAdapter;
import com.valdator.bangladeshnews.base.RateUsDialogFragment;
import com.valdator.bangladeshnews.data.NewsListAdItem;
import com.valdator.bangladeshnews.data.NewsSiteCategory;
import com.valdator.bangladeshnews.data.NewsSites;
import com.valdator.bangladeshnews.data.eventbus.EventChangeVideoStreamState;
import com.valdator.bangladeshnews.data.eventbus.EventFullscreenVideoStreamClosed;
import com.valdator.bangladeshnews.data.eventbus.EventLanguageChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedActiveNewsItemChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedFirstItemScrolled;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedFooterAdBoundsChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedLoaded;
import com.valdator.bangladeshnews.data.eventbus.EventNewsFeedsTabChanged;
import com.valdator.bangladeshnews.data.eventbus.EventNewsSitesCategorySelected;
import com.valdator.bangladeshnews.data.eventbus.EventOrientationChange;
import com.valdator.bangladeshnews.data.eventbus.EventRefreshNews;
import com.valdator.bangladeshnews.data.eventbus.EventShowVideoInFullscreen;
import com.valdator.bangladeshnews.data.eventbus.EventUpdateConfiguration;
import com.valdator.bangladeshnews.data.eventbus.EventUpdateNewsSites;
import com.valdator.bangladeshnews.data.eventbus.EventUpdateVideoStreams;
import com.valdator.bangladeshnews.data.eventbus.EventVideoStreamButtonClicked;
import com.valdator.bangladeshnews.data.eventbus.EventVideoStreamChosen;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.valdator.bangladeshnews.fragments.BaseFragment;
import com.valdator.bangladeshnews.fragments.FavouriteNewsItemsFragment;
import com.valdator.bangladeshnews.fragments.NewsFeedFragment;
import com.valdator.bangladeshnews.fragments.NewsSitesFragment;
import com.valdator.bangladeshnews.fragments.SettingsTabFragment;
import com.valdator.bangladeshnews.fragments.VideoStreamsFragment;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.service.CacheFavouriteNewsItemsService;
import com.valdator.bangladeshnews.service.JobPollNewsService;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;
import com.valdator.bangladeshnews.util.ConfigParser;
import com.valdator.bangladeshnews.util.LanguageHelper;
import com.valdator.bangladeshnews.util.LayoutUtils;
import com.valdator.bangladeshnews.view.FrameLayoutFadingLeftRightSide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Tag under which the rating dialog is added to the support fragment manager in
     * showRatingPromptIfNeeded.
     */
    private static final String FRAGMENT_TAG_REQUEST_RATING_FROM_USER = MainActivity.class.getSimpleName() + ".FRAGMENT_TAG_REQUEST_RATING_FROM_USER";
    private static final String FRAGMENT_TAG_DISCLAIMER = MainActivity.class.getSimpleName() + ".FRAGMENT_TAG_DISCLAIMER";

    /**
     * currentFeedId takes one of these four values on the pages that are not RSS feeds, and event
     * handlers compare against them to decide whether an event belongs to the visible page.
     */
    public static String TAG_LIVE_STREAMS = "LIVE_STREAMS";
    public static String TAG_NEWS_SITES = "NEWS_SITES";
    public static String TAG_FAVOURITES = "FAVOURITES";
    public static String TAG_SETTINGS = "SETTINGS";


    /**
     * Both keys must be present and hold non-null parcelables before handleNotificationIntent
     * opens the news item.
     */
    public static final String EXTRA_NEWS_FEED =  MainActivity.class.getSimpleName() + ".EXTRA_NEWS_FEED";
    public static final String EXTRA_NEWS_ITEM =  MainActivity.class.getSimpleName() + ".EXTRA_NEWS_ITEM";

    /**
     * Enabled feed ids parsed from the configuration. The adapter uses its size to decide which
     * positions are feed pages, while rssNewsFeeds supplies the feed at position - 2.
     */
    private ArrayList<String> rssFeedIds;
    /**
     * Feeds shown by the pager, in NewsFeedManager order and filtered to the enabled ids; the feed
     * at index i sits on page i + 2.
     */
    private ArrayList<NewsFeed> rssNewsFeeds;

    /**
     * Last index reported by EventNewsFeedActiveNewsItemChanged. The app bar offset listener moves
     * the header controls only while this is zero or more.
     */
    private int activeNewsItemIndex;
    /**
     * Starts as the navigation bar height. Once the footer ad container has been laid out it
     * becomes the container height plus the default bottom padding. New feed and favourites
     * fragments receive whatever value it holds when they are created.
     */
    private int footerAdBottomPadding;

    /**
     * Pager position mapped to the first news item of that page, kept up to date by
     * OnEventNewsFeedLoaded. A missing key means the page has no item to use as its header image.
     */
    private HashMap<Integer, NewsItem> firstNewsItemsByIndex;


    private boolean isFirstRun;

    private ViewPager newsSourcesPager;
    private ImageView liveTvButton;
    private ImageView settingsButton;
    private LinearLayout rssNewsFeedDetailsContainer;
    private TabLayout viewPagerTabs;
    private TabLayout dummyTabLayout;
    private View headerOverlay;

    private AppBarLayout appBarLayout;
    private FrameLayoutFadingLeftRightSide viewPagerTabsContainer;
    /**
     * Two stacked header images that crossfade; the one whose tag is non-null is the one currently
     * shown.
     */
    private SimpleDraweeView bigNewsImagePrimary, bigNewsImageSecondary;
    private CoordinatorLayout coordinatorLayout;
    private View bigImageShadow;



    private FrameLayout contentContainer;
    private FrameLayout newsFeedDetailsContainer;
    private FrameLayout newsSitesCategoryPickerContainer;
    private TextView newsFeedIndexView;
    private TextView newsFeedDateView;
    private TextView newsFeedTimeView;
    private Spinner categorySpinner;
    private TextView selectedCategoryIndexView;
    private TextView selectedCategoryTitleView;
    private View detailsShadow;

    /**
     * headerHeight equals the screen width, so the header is square.
     */
    private int headerHeight,halfHeaderHeight;
    private int headerHeightStep;
    private int statusBarHeight, statusBarAdjustment;
    private int screenHeight;
    private int titleBarOffset;
    /**
     * Scroll amount of a feed's first item at which the details bar appears. It is computed once
     * the dummy tab layout has a height.
     */
    private int scrollTrigger;
    /**
     * Scroll amount at which the app bar background reaches full opacity: one third of the value
     * held in screenHeight.
     */
    private int scrollAmountLimit;
    private int detailsHeight;
    private int firstItemScrolledAmount;
    private float headerAlpha;
    private View appBarBackground;
    /**
     * While false, orientation changes on the streams tab are ignored. onActivityResult clears it
     * for three seconds after the fullscreen player returns.
     */
    private boolean isOrientationEnabled;
    /**
     * Set from EventVideoStreamButtonClicked. While true, the back key leaves fullscreen instead
     * of closing the activity.
     */
    private boolean isVideoFullscreen;
    private boolean isVideoPlaying;
    private boolean isTabSwitchPending;
    /**
     * Stays false in the code shown here; the offset listener would keep the tabs fully opaque if
     * it were true.
     */
    private boolean isHeaderOpaque;

    /**
     * Id of the selected page: an RSS feed id or one of the TAG_ values. It is set in
     * onPageSelected and is used to discard events that come from pages that are not visible.
     */
    private String currentFeedId;
    /**
     * Stream id and playing state from the stream events; both are handed to the fullscreen
     * player.
     */
    private String videoStreamId;

    private PagerAdapter pagerAdapter;
    private NewsSiteSpinnerAdapter newsSitesAdapter;
    /**
     * One title per page, so its size is the page count. Favourites is at size - 2 and settings at
     * size - 1.
     */
    private ArrayList<String> tabTitles;

    /**
     * Category whose image heads the news sites page and whose sites the picker bar counts.
     */
    private NewsSiteCategory selectedNewsSiteCategory;

    private LinearLayout footerAdContainer;
    /**
     * The listener compares against this field, so a load callback for an older ad object does not
     * render it.
     */
    private NativeAd facebookBannerAd;
    private NativeAdViewAttributes nativeAdStyle;



    /**
     * Holds the value parsed by ConfigParser.parseAdsFrequencyInRssNewsList and is passed to the
     * news sites, feed and favourites fragments when they are created.
     */
    private int settingsVersion;
    private JsonObject appSettings;


    /**
     * Registering here and unregistering in onStop means events posted while the activity is
     * stopped are not delivered to it, because none of its subscribers are sticky.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activityHelper.onContentViewSet();

        contentContainer         = (FrameLayout) findViewById(R.id.content_container);
        headerOverlay            = findViewById(R.id.header_overlay);
        appBarLayout             = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarBackground         = findViewById(R.id.app_bar_bg);
        liveTvButton             = (ImageView) findViewById(R.id.btn_live_tv);
        settingsButton           = (ImageView) findViewById(R.id.btn_settings);
        coordinatorLayout        = (CoordinatorLayout) findViewById(R.id.coordinator);
        viewPagerTabsContainer   = (FrameLayoutFadingLeftRightSide) findViewById(R.id.viewpager_tabs_container);
        viewPagerTabs            = (TabLayout) findViewById(R.id.viewpager_tabs);
        dummyTabLayout           = (TabLayout) findViewById(R.id.dummy_tab_layout);
        newsSourcesPager         = (ViewPager) findViewById(R.id.news_sources_pager);

        bigNewsImagePrimary      = (SimpleDraweeView) findViewById(R.id.big_news_image_primary);
        bigNewsImageSecondary    = (SimpleDraweeView) findViewById(R.id.big_news_image_secondary);
        bigImageShadow           = findViewById(R.id.big_image_shadow);
        newsFeedDetailsContainer = (FrameLayout) findViewById(R.id.news_feed_details_container);
        newsSitesCategoryPickerContainer     = (FrameLayout) findViewById(R.id.news_sites_category_picker_container);
        rssNewsFeedDetailsContainer          = (LinearLayout) findViewById(R.id.rss_news_feed_details_container);
        // These three views are looked up inside the picker container, and setupNewsSitesSpinner
        // below writes to them, so it has to run after these lookups.
        categorySpinner                      = (Spinner) newsSitesCategoryPickerContainer.findViewById(R.id.spinner_select_news_site_category);
        selectedCategoryIndexView            = (TextView) newsSitesCategoryPickerContainer.findViewById(R.id.selected_category_index);
        selectedCategoryTitleView            = (TextView) newsSitesCategoryPickerContainer.findViewById(R.id.selected_category_title);
        footerAdContainer                    = (LinearLayout) findViewById(R.id.footer_ad);


        setupNewsSitesSpinner();

        newsFeedIndexView        = (TextView) findViewById(R.id.news_feed_details_index);
        newsFeedDateView         = (TextView) findViewById(R.id.news_feed_details_date);
        newsFeedTimeView         = (TextView) findViewById(R.id.news_feed_details_time);
        detailsShadow            = findViewById(R.id.news_feed_details_shadow);

        nativeAdStyle            = new NativeAdViewAttributes();
        rssNewsFeeds             = new ArrayList<>();
        firstNewsItemsByIndex    = new HashMap<>();
        headerAlpha              = 0;
        isTabSwitchPending       = false;
        // screenHeight and headerHeight both take the screen width, so header images are square.
        // statusBarAdjustment is width minus status bar height and appears only in a scroll log.
        screenHeight             = LayoutUtils.getScreenWidth(this);
        statusBarHeight          = LayoutUtils.getStatusBarHeight(getResources());
        headerHeight             = screenHeight;
        statusBarAdjustment      = screenHeight - LayoutUtils.getStatusBarHeight(getResources());

        // All four header layers get the same height so they stack exactly over each other.
        bigNewsImagePrimary      .setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        bigNewsImageSecondary    .setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        bigImageShadow     .setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        headerOverlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        screenHeight             = LayoutUtils.getScreenWidth(this);
        headerHeightStep         = LayoutUtils.getScreenWidth(this) / 3;
        titleBarOffset           = LayoutUtils.dpToPx(this, 30);
        detailsHeight            = getResources().getDimensionPixelSize(R.dimen.scrolling_news_feed_details_height);
        // Initial bottom padding for feed lists until updateFooterAdHeight measures the footer.
        footerAdBottomPadding    = LayoutUtils.getNavigationBarHeight(this);
        halfHeaderHeight         = headerHeight / 2;
        // For example, a width of 1080 px gives 360, so the app bar background becomes fully
        // opaque after the first item has scrolled 360 px.
        scrollAmountLimit        = screenHeight / 3;
        isFirstRun               = true;
        isHeaderOpaque           = false;


        // The coordinator and the tabs are padded by the status bar height so their content starts
        // below the status bar.
        coordinatorLayout.setPadding(0, statusBarHeight, 0, 0);
        viewPagerTabs.setPadding(0, statusBarHeight, 0, 0);
        // Posted so that the tab strip already has a measured height. Each button gets the tab
        // strip's height, its top padding is pushed down by the status bar, and it is then
        // animated to full alpha.
        viewPagerTabs.post(() -> {
            liveTvButton.setPadding(liveTvButton.getPaddingLeft(), liveTvButton.getPaddingTop() + statusBarHeight, liveTvButton.getPaddingRight(),liveTvButton.getPaddingBottom());
            liveTvButton.getLayoutParams().height = viewPagerTabs.getHeight();
            liveTvButton.animate().alpha(1);

            settingsButton.setPadding(settingsButton.getPaddingLeft(), settingsButton.getPaddingTop() + statusBarHeight, settingsButton.getPaddingRight(), settingsButton.getPaddingBottom());
            settingsButton.getLayoutParams().height = viewPagerTabs.getHeight();
            settingsButton.animate().alpha(1);
        });

        // Measures the footer once it is laid out. Before any ad is added, the padding is just the
        // container height plus the default padding.
        updateFooterAdHeight();
        dummyTabLayout.post(() -> {
            // The details bar appears once the square header has scrolled up under the tab bar.
            // For example, width 1080, tab height 144, status bar 72, shadow 6 and 1 dp = 3 px
            // give 1080 - 144 - 72 - 6 - 3 = 855.
            scrollTrigger = screenHeight - dummyTabLayout.getHeight() - statusBarHeight - getResources().getDimensionPixelSize(R.dimen.shadow_height) - LayoutUtils.dpToPx(this, 1);
            // The background spans both the status bar and the tab bar, and it is what
            // OnEventNewsFeedFirstItemScrolled tints.
            appBarBackground.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight + dummyTabLayout.getHeight()));
        });

        // verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses.
        // The buttons, tabs and background move with it so they scroll away together with the
        // header.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            if(activeNewsItemIndex >= 0){
                liveTvButton.setY(verticalOffset);
                settingsButton.setY(verticalOffset);
                viewPagerTabsContainer.setY(verticalOffset);
                appBarBackground.setTranslationY(verticalOffset);
                float offset = Math.abs(verticalOffset);

                float alpha = isHeaderOpaque ? 1: 0;
                int tolerance = statusBarHeight;

                // Only while the collapse is smaller than the status bar height is alpha computed.
                // For example, range 500, height 700 and status bar 72 at offset 50 give 2 * (500
                // - 50 - 72) / 700 ≈ 1.08, which is clamped to 1. From offset 72 on, alpha stays 0
                // and the controls disappear.
                if(!isHeaderOpaque && offset < tolerance)
                    alpha = 2 * ((appBarLayout1.getTotalScrollRange() - offset - tolerance) / appBarLayout1.getHeight());

                alpha = alpha > 1 ? 1 : (alpha < 0 ? 0 : alpha);

                viewPagerTabs.setAlpha(alpha);
                liveTvButton.setAlpha(alpha);
                settingsButton.setAlpha(alpha);
            }
        });


        // getAsJsonObject throws if the stored text is not a JSON object, so start-up depends on a
        // stored configuration object.
        appSettings = new JsonParser().parse(AppPreferences.getConfiguration(this)).getAsJsonObject();

        rssFeedIds   = ConfigParser.parseEnabledNewsFeeds(appSettings, NewsFeedManager.getInstance(this));
        settingsVersion = ConfigParser.parseAdsFrequencyInRssNewsList(appSettings);

        // setupViewPager parses the stored configuration again on its own rather than using
        // appSettings.
        setupViewPager();

        // handleNotificationIntent returns Integer.MIN_VALUE on every path. When it opens a
        // notification, it has already stored the feed's page as the selected page, so the
        // fallback below reads that page.
        int newSelectedPagePosition = handleNotificationIntent(getIntent());

        if(newSelectedPagePosition == Integer.MIN_VALUE){
            newSelectedPagePosition = AppPreferences.getSelectedNewsFeedPage(this);
        }

        // selectPage clamps to the last page. For example, a stored 7 with six pages becomes 5,
        // the settings page.
        newSelectedPagePosition = selectPage(newSelectedPagePosition, false);
        final int finalNewSelectedPagePosition = newSelectedPagePosition;

        // Runs once the pager is attached, which is after onStart has registered the activity. It
        // aligns the tab strip and tells the fragments which tab starts out selected.
        newsSourcesPager.post(() -> {
            viewPagerTabs.setScrollPosition(finalNewSelectedPagePosition, 0, false);
            EventBus.getDefault().post( new EventNewsFeedsTabChanged(selectPage(finalNewSelectedPagePosition, false), currentFeedId));
        });

        // The footer is hidden on streams, news sites and settings; it stays on the feed pages and
        // favourites.
        if (finalNewSelectedPagePosition < 2 || finalNewSelectedPagePosition > getFavouritesPosition()) {
            footerAdContainer.setVisibility(View.GONE);
        }

        showRatingPromptIfNeeded();
        isOrientationEnabled = true;

        if(!AppPreferences.areFavouriteNewsItemsSynced(this)){
            startService(new Intent(this, CacheFavouriteNewsItemsService.class));
        }

        if(AppPreferences.isNewsListFooterAdEnabled(this)) {
            loadFacebookFooterAd();
        }

        NewsRepository.getInstance(this).updateConfiguration();

        // After an app update the cached data is refreshed
        int installedVersionCode = AppPreferences.getAppVersionCode(this);
        int currentVersionCode = AppUtils.getVersionCode(this);

        // The current version code is stored at once, so this block runs once per version
        // increase. It clears the favourites sync flag, restarts the sync and refreshes the news
        // sites.
        if(installedVersionCode < currentVersionCode){
            AppPreferences.setFavouriteNewsItemsSynced(this, false);
            startService(new Intent(this, CacheFavouriteNewsItemsService.class));
            AppPreferences.setAppVersionCode(this, currentVersionCode);
            NewsRepository.getInstance(this).updateNewsSites(ConfigParser.parseNewsSitesVersion(appSettings));
        }

        // The streams button jumps to the first page and the settings button to the last page.
        liveTvButton.setOnClickListener(view1 -> newsSourcesPager.setCurrentItem(0));
        settingsButton.setOnClickListener(view1 -> newsSourcesPager.setCurrentItem(tabTitles.size() - 1));
    }

    /**
     * Each call rebuilds the titles in page order, the feed list, and a new adapter.
     * OnEventUpdateConfiguration calls it again when the enabled feeds change.
     */
    private void setupViewPager(){
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.title_tab_video_stream));
        tabTitles.add( getString(R.string.title_tab_news_sites));

        NewsFeedManager newsFeedManager = NewsFeedManager.getInstance(this);

        JsonObject settings = new JsonParser().parse(AppPreferences.getConfiguration(this)).getAsJsonObject();
        // The page listener below captures this local list, while the adapter uses the rssFeedIds
        // field. Both are parsed from the same stored configuration.
        final ArrayList<String> feedIds = ConfigParser.parseEnabledNewsFeeds( settings, newsFeedManager);
        // A configuration update runs this again, so the feeds of the previous pager go first.
        rssNewsFeeds.clear();
        if (feedIds != null) {

            // Feeds keep NewsFeedManager's order, not the order of the ids in the configuration.
            for (NewsFeed feed : newsFeedManager.getFeeds()) {
                if (feedIds.contains(feed.getNewsFeedId())) {
                    rssNewsFeeds.add(feed);
                    tabTitles.add(feed.getTitle(this));
                }
            }
        }
        tabTitles.add(getString(R.string.favourites));
        tabTitles.add(getString(R.string.settings));


        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), tabTitles);
        newsSourcesPager.setAdapter(pagerAdapter);
        viewPagerTabs.setupWithViewPager(newsSourcesPager);
        // Keeps one page on each side of the current page alive.
        newsSourcesPager.setOffscreenPageLimit(1);
        // setOnPageChangeListener replaces any listener set by an earlier call, so rebuilding the
        // pager does not stack listeners. The tab strip keeps its own listener, added by
        // setupWithViewPager.
        newsSourcesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateDetailsVisibility();

                currentFeedId = "";
                if(position == 0) {
                    setFooterAdVisible(false);
                    currentFeedId = TAG_LIVE_STREAMS;

                    // A visible details bar fades out over 300 ms and is made GONE after the same
                    // delay. If it is not fully opaque, it is hidden at once.
                    if (newsFeedDetailsContainer.getAlpha() == 1) {
                        newsFeedDetailsContainer.animate().setDuration(300).alpha(0);
                        newsFeedDetailsContainer.postDelayed(() -> newsFeedDetailsContainer.setVisibility(View.GONE), 300);
                    } else if(newsFeedDetailsContainer.getVisibility() != View.GONE){
                        newsFeedDetailsContainer.setVisibility(View.GONE);
                    }

                    if(headerOverlay.getAlpha() != 0){
                        headerOverlay.animate().alpha(0);
                    }
                }else if(position == 1){
                    setFooterAdVisible(false);
                    currentFeedId = TAG_NEWS_SITES;

                    if(headerOverlay.getAlpha() != 0){
                        headerOverlay.animate().alpha(0);
                    }

                } else if ((position - 2) < feedIds.size()) {
                    setFooterAdVisible(true);
                    currentFeedId = feedIds.get(position - 2);
                }else if((position - 2) == feedIds.size()){
                    setFooterAdVisible(true);
                    currentFeedId = TAG_FAVOURITES;
                }else{
                    setFooterAdVisible(false);
                    currentFeedId = TAG_SETTINGS;
                }

                // On a feed page that already has a first item, the overlay is removed so the
                // item's image shows.
                if (position >= 2 && position < getFavouritesPosition()) {
                    if (firstNewsItemsByIndex.containsKey(position)) {
                        if (headerOverlay.getAlpha() != 0) {
                            headerOverlay.animate().alpha(0);
                        }
                    }
                }

                // On every page from 2 up the details bar fades out. Scroll and active-item events
                // from the new page bring it back.
                if (position > 1) {
                    newsFeedDetailsContainer.animate().setStartDelay(0).setDuration(100).alpha(0);
                }

                Timber.d("onPageSelected -> %s (position: %s)", currentFeedId, position);
                // Expanding the app bar on every page change makes the header of the new page
                // visible.
                appBarLayout.setExpanded(true, true);

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Showing " + currentFeedId + " screen")
                        .putContentType("Content screens")
                        .putContentId("Showing " + currentFeedId + " screen"));

                // Stores the page so the next launch opens it again.
                AppPreferences.setSelectedNewsFeedPage(MainActivity.this, position);
                getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("News feed")
                        .setAction("News feed page changed")
                        .setLabel("User navigate to " + pagerAdapter.getPageTitle(position) + " news feed")
                        .setValue(1L)
                        .build());

                Bundle bundle = new Bundle();
                bundle.putString("page_title", pagerAdapter.getPageTitle(position).toString());
                NewsRepository.getInstance(MainActivity.this).getAnalytics().logEvent("feed_changed", bundle);

                // Runs after currentFeedId is updated, because the feed branch of
                // refreshHeaderImages compares against it.
                refreshHeaderImages();

                EventBus.getDefault().post( new EventNewsFeedsTabChanged(position, currentFeedId));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Favourites is always the second-to-last page, just before settings.
     */
    private int getFavouritesPosition(){
        return tabTitles.size() - 2;
    }

    /**
     * Upper out-of-range values become the last page; lower values are not clamped. The second
     * argument is passed to setCurrentItem as its smooth-scroll flag. The page actually used is
     * returned.
     */
    private int selectPage(int position, boolean positiveScroll){
        if(position >= tabTitles.size()) {
            position = tabTitles.size() - 1;
        }

        if (position == 0) {
            newsFeedDetailsContainer.setVisibility(View.GONE);
        }

        newsSourcesPager.setCurrentItem(position, positiveScroll);
        return position;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume, the polling limit is reset to the stored frequency and polling is
        // rescheduled: a job on Android M and later, an alarm on earlier versions.
        AppPreferences.setPollingMaxTimeLimit(this, AppPreferences.getPollingFrequency(this));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            JobPollNewsService.schedulePollNewsJob(MainActivity.this, AppPreferences.getPollingFrequency(MainActivity.this));
        } else {
            AppUtils.setupNewsPollingAlarm(MainActivity.this, AppPreferences.getPollingFrequency(MainActivity.this));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleNotificationIntent(intent);
    }


    @Override
    public void onBackPressed() {
        if(isVideoFullscreen){
            EventBus.getDefault().post(new EventChangeVideoStreamState(false));
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Timber.d("onConfigurationChanged");

        boolean isTvTabSelected = newsSourcesPager.getCurrentItem() == 0;

        if(isTvTabSelected && isOrientationEnabled) {
            Timber.d( "onConfigurationChanged: %s", newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT");
            EventBus.getDefault().post( new EventOrientationChange(newConfig.orientation));

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                startFullscreenVideo();
            }
        }

        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isAdsEnabled() {
        return AppPreferences.hasLanguage(this) || !LanguageHelper.isDeviceLanguageSupported();
    }

    /**
     * Needs both extras and non-null parcelables. It then logs analytics, asks the feeds to
     * refresh, opens the item's details page without a transition, and moves the pager to the
     * item's feed.
     */
    private int handleNotificationIntent(Intent intent){
        if(intent != null && (intent.getExtras() != null)) {
            boolean containsNewsFeed = intent.getExtras().containsKey(EXTRA_NEWS_FEED);
            boolean containsNewsItem = intent.getExtras().containsKey(EXTRA_NEWS_ITEM);

            if(containsNewsFeed && containsNewsItem) {
                NewsFeed newsFeed = intent.getExtras().getParcelable(EXTRA_NEWS_FEED);
                NewsItem newsItem = intent.getExtras().getParcelable(EXTRA_NEWS_ITEM);
                Intent detailIntent = new Intent(MainActivity.this, NewsDetailsInWebViewActivity.class);

                if(newsFeed != null && newsItem != null) {
                    Answers.getInstance().logCustom(new CustomEvent("Notifications")
                            .putCustomAttribute("Open notification", "Open " + newsFeed.getNewsFeedId() + " notification")
                            .putCustomAttribute("Notification link", newsItem.getUrl()));

                    // Only enabled feeds have pages. If the notification's feed is not among them,
                    // the loop finds nothing and the page is left unchanged.
                    ArrayList<NewsFeed> allFeeds = rssNewsFeeds;


                    getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Push notification")
                            .setAction("User opened notification from " + newsFeed.getNewsFeedId())
                            .setLabel(newsFeed.getNewsFeedId() + " notification item: : " + newsItem.getTitle())
                            .setValue(1L)
                            .build());

                    detailIntent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_FEED, newsFeed);
                    detailIntent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ITEM, (Parcelable) newsItem);

                    Bundle bundle = new Bundle();
                    bundle.putString("feed_id", newsFeed.getNewsFeedId());
                    bundle.putString("news_item", newsItem.getTitle());
                    NewsRepository.getInstance(this).getAnalytics().logEvent("notification_received", bundle);

                    EventBus.getDefault().post( new EventRefreshNews(true, true));

                    // The row type and image height extras depend on whether the item has a
                    // thumbnail. With a thumbnail, the image height passed is the screen width.
                    if(!TextUtils.isEmpty(newsItem.getThumbnail())) {
                        detailIntent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_TYPE, 10);
                        detailIntent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_IMAGE_HEIGHT, LayoutUtils.getScreenWidth(this));
                    }else{
                        detailIntent.putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_TYPE, 12);
                    }

                    for (int index = 0; index < allFeeds.size(); index++) {
                        if (allFeeds.get(index).getNewsFeedId().equals(newsFeed.getNewsFeedId())) {
                            // The offset of 2 skips the streams and news sites pages. Here index
                            // counts the pager's feeds, the enabled ones. For the third of them
                            // (index 2) this gives 4.
                            int selectedFeedPosition = index + 2;
                            AppPreferences.setSelectedNewsFeedPage(this, selectedFeedPosition);
                            Timber.d("handleIntent -> update viewPager position to %s", selectedFeedPosition);
                            selectPage(selectedFeedPosition, false);
                            break;
                        }
                    }

                    // The pager has already been moved, so closing the details page shows the
                    // matching feed.
                    startActivity(detailIntent);
                    overridePendingTransition(0, 0);
                    return Integer.MIN_VALUE;
                } else {
                    Timber.d("Some required data is null ..");
                }
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Uses the same position mapping as onPageSelected. The fragment state adapter calls getItem
     * only for pages that have no saved fragment instance, so arguments such as
     * footerAdBottomPadding are fixed at creation.
     */
    private class NewsPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> titles = new ArrayList<>();

        public NewsPagerAdapter(FragmentManager fm, ArrayList<String> tabTitles){
            super(fm);
            // Keeps the caller's list itself, so getCount follows tabTitles.
            titles = tabTitles;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            if(position == 0) {
                Timber.d("Create viewpager fragment -> video streams");
                fragment = VideoStreamsFragment.newInstance(position);
            }else if(position == 1) {
                Timber.d("Create viewpager fragment -> news sites");
                fragment = NewsSitesFragment.newInstance(position, settingsVersion);
            } else if ((position - 2) < rssFeedIds.size()) {
                Timber.d("Create viewpager fragment -> news feed[%s]", rssNewsFeeds.get(position - 2).getNewsFeedId());
                fragment = NewsFeedFragment.newInstance(position, rssNewsFeeds.get(position - 2), settingsVersion, footerAdBottomPadding);
            }else if((position - 2) == rssFeedIds.size()){
                Timber.d("Create viewpager fragment -> favourite news items feed");
                fragment = FavouriteNewsItemsFragment.newInstance(position, settingsVersion, footerAdBottomPadding);
            }else{
                Timber.d("Create viewpager fragment -> settings tab");
                fragment = SettingsTabFragment.newInstance(position);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Crossfades between the two header images. The new URI goes into the idle image and its tag;
     * the idle image fades in while the active one fades out and its tag is cleared. Because
     * getIdleHeaderImage and getActiveHeaderImage depend on the primary image's tag, their roles
     * swap on the next call. Nothing reloads when the active tag already equals the new URI.
     */
    private void refreshHeaderImages() {

        SimpleDraweeView idle = getIdleHeaderImage();
        SimpleDraweeView active = getActiveHeaderImage();

        if (newsSourcesPager.getCurrentItem() == 0) {
            // Resetting both tags means the next page loads into the primary image.
            idle.setTag(null);
            active.setTag(null);
            bigNewsImagePrimary.setImageURI("");
            bigNewsImageSecondary.setImageURI("");
        } else if (newsSourcesPager.getCurrentItem() == 1) {
            // Falls back to the category chosen by NewsSitesFragment when none has been selected
            // yet.
            if(selectedNewsSiteCategory == null){
                selectedNewsSiteCategory = NewsSitesFragment.selectCategory(this, null);
            }

            if(active.getTag() == null || !active.getTag().equals(selectedNewsSiteCategory.getImage())) {
                idle.setTag(selectedNewsSiteCategory.getImage());
                active.setTag(null);
                idle.setImageURI(selectedNewsSiteCategory.getImage());
                idle.animate().alpha(1).setDuration(400);
                active.animate().alpha(0).setDuration(400);
                Timber.d("refreshFirstNewsItemData() -> refreshing header view for page %s with news site category: %s", newsSourcesPager.getCurrentItem(), selectedNewsSiteCategory.toString());
            }
        } else if (newsSourcesPager.getCurrentItem() == getFavouritesPosition()) {
            // Without a first favourite item, the overlay covers the header.
            if (!firstNewsItemsByIndex.containsKey(getFavouritesPosition())) {
                headerOverlay.animate().alpha(1);
            } else {
                if (headerOverlay.getAlpha() != 0) {
                    Timber.d("refreshFirstNewsItemData(): hide viewHeaderOverlay because we are @ favourites tab");
                    headerOverlay.animate().alpha(0);
                }

                if (firstNewsItemsByIndex.containsKey(newsSourcesPager.getCurrentItem())) {
                    if (active.getTag() == null  || !active.getTag().equals(firstNewsItemsByIndex.get(newsSourcesPager.getCurrentItem()).getThumbnail())) {
                        idle.setTag(firstNewsItemsByIndex.get(newsSourcesPager.getCurrentItem()).getThumbnail());
                        active.setTag(null);
                        idle.setImageURI(firstNewsItemsByIndex.get(newsSourcesPager.getCurrentItem()).getThumbnail());
                        idle.animate().alpha(1).setDuration(400);
                        active.animate().alpha(0).setDuration(400);
                        Timber.d("refreshFirstNewsItemData() -> refreshing header view for favourite news feed for index %s", newsSourcesPager.getCurrentItem());
                    }
                }
            }
        } else if (newsSourcesPager.getCurrentItem() == getFavouritesPosition() + 1) {
            Timber.d("refreshFirstNewsItemData() -> refreshing settings tab bg, showing viewHeaderOverlay");
            headerOverlay.animate().alpha(1);
        } else if (firstNewsItemsByIndex.containsKey(newsSourcesPager.getCurrentItem()) && currentFeedId.equals(firstNewsItemsByIndex.get(newsSourcesPager.getCurrentItem()).getNewsFeedId())) {
            Timber.d("refreshFirstNewsItemData() -> refreshing header view for feed %s with first new item: %s", newsSourcesPager.getCurrentItem(), firstNewsItemsByIndex.get(newsSourcesPager.getCurrentItem()));

            if (active.getTag() == null  || !active.getTag().equals(firstNewsItemsByIndex.get(newsSourcesPager.getCurrentItem()).getThumbnail())) {
                idle.setTag(firstNewsItemsByIndex.get(newsSourcesPager.getCurrentItem()).getThumbnail());
                active.setTag(null);
                idle.setImageURI(Uri.parse(firstNewsItemsByIndex.get(newsSourcesPager.getCurrentItem()).getThumbnail()));
                idle.animate().alpha(1).setDuration(500);
                active.animate().alpha(0).setDuration(500);

                if (headerOverlay.getAlpha() != 0) {
                    headerOverlay.animate().alpha(0);
                }
            }
        }
    }



    /**
     * Both getters depend only on the primary image's tag, so they always return different views.
     * While that tag is null, primary is idle and secondary is active.
     */
    private SimpleDraweeView getIdleHeaderImage(){
        return (bigNewsImagePrimary.getTag() == null) ? bigNewsImagePrimary : bigNewsImageSecondary;
    }

    private SimpleDraweeView getActiveHeaderImage(){
        return (bigNewsImagePrimary.getTag() != null) ? bigNewsImagePrimary : bigNewsImageSecondary;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventLanguageChanged(EventLanguageChanged event) {
        Timber.d( "EventLanguageChanged");
        // makeRestartActivityTask clears the task and starts a fresh MainActivity, so every screen
        // picks up the new language.
        startActivity(Intent.makeRestartActivityTask(new ComponentName(this, MainActivity.class)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventUpdateConfiguration( EventUpdateConfiguration event){

        Timber.d("OnEventUpdateConfiguration");
        if(event.isSuccessful()) {
            appSettings = new JsonParser().parse(AppPreferences.getConfiguration(this)).getAsJsonObject();

            if(event.isSettingsUpdateNeeded()) {
                settingsVersion = ConfigParser.parseAdsFrequencyInRssNewsList(appSettings);
            }

            if(event.isRssNewsFeedsUpdateNeeded()) {
                rssFeedIds = ConfigParser.parseEnabledNewsFeeds(appSettings, NewsFeedManager.getInstance(this));
                if(newsSourcesPager != null){
                    newsSourcesPager.post(() -> setupViewPager());
                }
            }

            if(event.isVideoStreamsUpdateNeeded()){
                contentContainer.post(() -> EventBus.getDefault().post(new EventUpdateVideoStreams()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventNewsFeedFirstItemScrolled(EventNewsFeedFirstItemScrolled event) {
        Timber.d( "OnEventNewsFeedFirstItemScrolled: %s | trigger: %s | statusBarTrigger: %s | firstNewsItemScrolledAmount: %s", event, scrollTrigger, statusBarAdjustment - statusBarHeight, firstItemScrolledAmount);

        if (!TextUtils.isEmpty(event.getNewsFeedId()) && event.getNewsFeedId().equals(currentFeedId)) {
            if (newsFeedDetailsContainer.getVisibility() == View.GONE && newsSourcesPager.getCurrentItem() != 0) {
                newsFeedDetailsContainer.setVisibility(View.VISIBLE);
            }

            boolean newFooterVisibility = event.getScrolledAmount() >= scrollTrigger;

            if (newFooterVisibility) {
                newsFeedDetailsContainer.setAlpha(1);
                detailsShadow.animate().alpha(1);
                categorySpinner.setVisibility(View.VISIBLE);
            } else {
                newsFeedDetailsContainer.setAlpha(0);
                detailsShadow.animate().alpha(0);
                categorySpinner.setVisibility(View.GONE);
            }

            float alpha = (float)event.getScrolledAmount() / scrollAmountLimit;
            alpha = alpha > 1 ? 1 : (alpha < 0 ? 0 : alpha);
            headerAlpha = alpha;
            int color = ColorUtils.setAlphaComponent(ContextCompat.getColor(this, R.color.colorSecondary), (int)(255 * alpha));
            appBarBackground.setBackgroundColor(color);
            // The alpha as a float is kept in the view's tag.
            appBarBackground.setTag(alpha);
            firstItemScrolledAmount = event.getScrolledAmount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventNewsTabActiveListItemChanged(EventNewsFeedActiveNewsItemChanged event) {
        activeNewsItemIndex = event.getIndexInNewsFeed();
        Timber.d("OnEventNewsTabActiveListItemChanged: %s", event);

        if(newsFeedDetailsContainer.getVisibility() == View.GONE && newsSourcesPager.getCurrentItem() != 0){
            newsFeedDetailsContainer.setVisibility(View.VISIBLE);
        }

        updateDetailsVisibility();

        if((event.getNewsItem() != null && (event.getNewsItem().getNewsFeedId().equals(currentFeedId) || TAG_FAVOURITES.equals(currentFeedId)) && !(event.getNewsItem() instanceof NewsListAdItem))
                || (event.getNewsSite() != null && TAG_NEWS_SITES.equals(currentFeedId))) {
            if(event.getNewsItem() != null) {
                if (event.getNewsItem().getDate() != null) {
                    AppUtils.bindNewsRow(this, newsFeedIndexView, newsFeedDateView, newsFeedTimeView, event.getIndexInDayList(), event.getNewsItem().getDate());
                }
            }

            if(event.getIndexInNewsFeed() > 0 && newsFeedDetailsContainer.getAlpha() != 1) {
                headerAlpha = 1;
                newsFeedDetailsContainer.setAlpha(headerAlpha);
                categorySpinner.setVisibility(View.VISIBLE);
                detailsShadow.animate().alpha(headerAlpha);
            }else if(event.getIndexInNewsFeed() == 0){
                headerAlpha = 0;
                categorySpinner.setVisibility(View.GONE);
                newsFeedDetailsContainer.setAlpha(headerAlpha);
                detailsShadow.animate().alpha(headerAlpha);
                newsFeedDetailsContainer.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVideoStreamButtonClicked(EventVideoStreamButtonClicked event){
        Timber.d("onEventVideoStreamButtonClicked [isPlaying: %s]", event.isPlaying());

        if(isVideoFullscreen != event.isFullScreen()){
                if (!event.isFullScreen()) {
                    Timber.d( "OnEventVideoStreamState -> PORTRAIT");
                    EventBus.getDefault().post(new EventOrientationChange(Configuration.ORIENTATION_PORTRAIT));
                }
        }

        isVideoFullscreen = event.isFullScreen();
        isVideoPlaying = event.isPlaying();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventShowVideoInFullscreen( EventShowVideoInFullscreen event){
        Timber.d( "OnEventShowVideoInFullscreen");
        // Forces landscape. If the resulting change reaches onConfigurationChanged while the
        // streams tab is shown, that method opens the fullscreen player.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVideoStreamChosen( EventVideoStreamChosen event){
        Timber.d( "onEventVideoStreamChosen");
        videoStreamId = event.getVideoStreamId();
        isVideoPlaying = event.isPlaying();
    }

    /**
     * Request code 8455 is the one onActivityResult matches when the player returns.
     */
    private void startFullscreenVideo(){
        Intent intent = new Intent(this, FullscreenVideoStreamActivity.class);
        intent.putExtra(FullscreenVideoStreamActivity.EXTRA_VIDEO_STREAM_ID, videoStreamId);
        intent.putExtra(FullscreenVideoStreamActivity.EXTRA_IS_PLAYING, isVideoPlaying);
        startActivityForResult(intent, 8455);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventNewsFeedLoaded(EventNewsFeedLoaded event){
        if(event.getNewsItem() != null) {
            Timber.d("OnEventNewsFeedLoaded: adding header image for index %s with newsItem: %s", event.getNewsFeedIndex(), event.toString());
            firstNewsItemsByIndex.put(event.getNewsFeedIndex(), event.getNewsItem());
        }else{
            Timber.d( "OnEventNewsFeedLoaded: removing header image for index %s", event.getNewsFeedIndex());
            if(firstNewsItemsByIndex.containsKey(event.getNewsFeedIndex())){
                firstNewsItemsByIndex.remove(event.getNewsFeedIndex());
            }
        }

        refreshHeaderImages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventNewsSitesCategorySelected(EventNewsSitesCategorySelected event){
        Timber.d( "OnEventNewsSitesCategorySelected -> %s", event.toString());

        // setupNewsSitesSpinner then sets selectedNewsSiteCategory again from
        // NewsSitesFragment.selectCategory, so the value kept is whatever that returns.
        if(event.getNewsSiteCategory() != null) selectedNewsSiteCategory = event.getNewsSiteCategory();

        setupNewsSitesSpinner();
        refreshHeaderImages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventUpdateNewsSites(EventUpdateNewsSites event) {
        Timber.d( "OnEventUpdateNewsSites -> %s", event.toString());
        setupNewsSitesSpinner();
    }

    /**
     * Rebuilds the category picker from the stored news sites. The count shown is the number of
     * sites in the selected category, and the spinner starts at that category's index, or at 0 if
     * it is not in the list.
     */
    private void setupNewsSitesSpinner(){
        NewsSites newsSites = AppPreferences.getNewsSites(MainActivity.this);

        newsSitesAdapter = new NewsSiteSpinnerAdapter(this, newsSites);
        categorySpinner.setAdapter(newsSitesAdapter);
        
        selectedNewsSiteCategory = NewsSitesFragment.selectCategory(MainActivity.this, newsSites);

        selectedCategoryIndexView.setText(String.valueOf(newsSites.getNewsSitesByCategoryId(selectedNewsSiteCategory.getId()).size()));
        selectedCategoryTitleView.setText(selectedNewsSiteCategory.getTitle(this));

        ArrayList<NewsSiteCategory> categories = newsSites.getNewsSiteCategories();
        int position = 0;

        //Find spinner position based on indexOf category that matches category from preferences
        for(int index = 0; index < categories.size(); index++){
            if(categories.get(index).getId().equals(selectedNewsSiteCategory.getId())){
                position = index;
                break;
            }
        }

        categorySpinner.setSelection(position);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Only a category that differs from the current one is handled, so the initial
                // setSelection and the rebuild after the posted event do not loop. The position is
                // used both in the adapter and in getNewsSiteCategories, so the two must list
                // categories in the same order.
                if(selectedNewsSiteCategory != null && newsSitesAdapter != null && !newsSitesAdapter.getCategoryId(position).equals(selectedNewsSiteCategory.getId())) {

                    Timber.d( "spinnerSelectNewsSiteCategory(MainActivity) -> position: %s", position);
                    selectedNewsSiteCategory = newsSites.getNewsSiteCategories().get(position);
                    AppPreferences.setSelectedNewsSitesCategoryId(MainActivity.this, selectedNewsSiteCategory.getId());

                    EventBus.getDefault().post(new EventNewsSitesCategorySelected(selectedNewsSiteCategory));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                Timber.d( "onNothingSelected -> position");
            }
        });
    }

    /**
     * Counts the calls until the dialog is marked as shown. The prompt appears from the sixth call
     * on, and only with a network, and it keeps appearing while isRatingDialogShown stays false.
     */
    private void showRatingPromptIfNeeded() {
        if(!AppPreferences.isRatingDialogShown(this)) {
            int ratingCounter = AppPreferences.getRatingCounter(this) + 1;
            AppPreferences.setRatingCounter(this, ratingCounter);

            if (AppUtils.isNetworkAvailable(this) && ratingCounter > 5) {
                RateUsDialogFragment.newInstance().show(getSupportFragmentManager(), FRAGMENT_TAG_REQUEST_RATING_FROM_USER);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 8455) {
            isOrientationEnabled = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (data != null && data.hasExtra(FullscreenVideoStreamActivity.EXTRA_IS_PLAYING)) {
                String videoId = data.getStringExtra(FullscreenVideoStreamActivity.EXTRA_VIDEO_STREAM_ID);
                boolean isPlaying = data.getBooleanExtra(FullscreenVideoStreamActivity.EXTRA_IS_PLAYING, false);
                Timber.d( "onActivityResult [videoId: %s | isPlaying: %s", videoId, isPlaying);
                viewPagerTabs.post(() -> EventBus.getDefault().post( new EventFullscreenVideoStreamClosed(videoId, isPlaying)));
            }

            // Return to Auto Rotate Mode After 3 Seconds
            viewPagerTabs.postDelayed(() -> {
                isOrientationEnabled = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }, 3000);
        }
    }

    /**
     * When footer ads are disabled this does nothing, so the container keeps its current
     * visibility.
     */
    private void setFooterAdVisible(boolean isVisible){
        if(AppPreferences.isNewsListFooterAdEnabled(this)) {
            if (isVisible) {
                footerAdContainer.setVisibility(View.VISIBLE);
            } else {
                footerAdContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches the details container between the RSS details, on feed pages below favourites, and
     * the category picker, on page 1. Each branch acts only while its target is GONE, and other
     * pages keep whichever bar was last shown.
     */
    private void updateDetailsVisibility(){
        if(rssNewsFeedDetailsContainer.getVisibility() == View.GONE && newsSourcesPager.getCurrentItem() > 1 && newsSourcesPager.getCurrentItem() < getFavouritesPosition()) {
            rssNewsFeedDetailsContainer.setVisibility(View.VISIBLE);
            newsSitesCategoryPickerContainer.setVisibility(View.GONE);
        }else if(newsSourcesPager.getCurrentItem() == 1 && newsSitesCategoryPickerContainer.getVisibility() == View.GONE){
            rssNewsFeedDetailsContainer.setVisibility(View.GONE);
            newsSitesCategoryPickerContainer.setVisibility(View.VISIBLE);
        }
    }



    /**
     * The placement id comes from Remote Config. A load error falls back to AdMob, and a loaded ad
     * is rendered only if it is still the current facebookBannerAd.
     */
    private void loadFacebookFooterAd(){
        facebookBannerAd = new NativeAd(this, FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_fb_banner_news_feed_footer)));

        facebookBannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Timber.d(error.getErrorMessage(), "FB banner onError");
                loadAdMobFooterAd();
            }

            @Override
            public void onAdLoaded(Ad nativeAd) {
                if(facebookBannerAd != null) {
                    if (facebookBannerAd == nativeAd) {
                        showFacebookFooterAd();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Answers.getInstance().logCustom(new CustomEvent("Ads")
                        .putCustomAttribute("onAdClicked", "FB footer native ad (MainActivity)"));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Answers.getInstance().logCustom(new CustomEvent("Ads")
                        .putCustomAttribute("onLoggingImpression", "FB footer native ad (MainActivity)"));
            }
        });

        facebookBannerAd.loadAd();
    }

    /**
     * Replaces the footer's contents with a 100-height native ad template, white with black text
     * and button, and then remeasures the footer.
     */
    private void showFacebookFooterAd(){
        if(facebookBannerAd != null) {
            if (facebookBannerAd.isAdLoaded()) {
                footerAdContainer.removeAllViews();

                nativeAdStyle.setBackgroundColor(ActivityCompat.getColor(this, R.color.white));
                nativeAdStyle.setTitleTextColor(ActivityCompat.getColor(this, R.color.black));
                nativeAdStyle.setDescriptionTextColor(ActivityCompat.getColor(this, R.color.black));
                nativeAdStyle.setButtonTextColor(ActivityCompat.getColor(this, R.color.black));
                nativeAdStyle.setButtonColor(ActivityCompat.getColor(this, R.color.black));

                NativeAdView.Type adSize = NativeAdView.Type.HEIGHT_100;
                View adView = NativeAdView.render(this, facebookBannerAd, adSize, nativeAdStyle);
                footerAdContainer.addView(adView, 0);
                footerAdContainer.setBackgroundColor(Color.TRANSPARENT);

                updateFooterAdHeight();
            }
        }
    }

    /**
     * The banner is added next to whatever the footer already holds, and the footer is then
     * remeasured.
     */
    private void loadAdMobFooterAd(){
        AdView adView = new AdView(this);
        adView.setAdUnitId(FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_admob_banner_news_feed_footer)));
        adView.setAdSize(AdSize.BANNER);
        footerAdContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        updateFooterAdHeight();
    }

    /**
     * Posted so the height is measured after layout. For example, a 100 px container with a 16 px
     * default padding gives 116, which is stored for new fragments and broadcast to existing ones.
     */
    private void updateFooterAdHeight(){
        footerAdContainer.post(() -> {
            footerAdBottomPadding = footerAdContainer.getHeight() + getResources().getDimensionPixelSize(R.dimen.default_news_feed_bottom_padding);
            EventBus.getDefault().post(new EventNewsFeedFooterAdBoundsChanged(footerAdBottomPadding));
        });
    }
}
