/*
 * Shows one news article in a WebView, opening with an animation that grows the tapped list row's
 * background and thumbnail to fill the screen while a loading card shows the title and
 * description. onCreate reads the feed, the item and the row geometry from the intent extras, lays
 * out the top, center and bottom background views around the row, decides which ads to load, and
 * after 300 ms hands off to showFavouriteNewsItem or showNewsItem. Those load the live URL, or
 * cached HTML for an offline favourite, and wire the share and favourite buttons.
 * ProgressWebChromeClient shares the webPageLoaded and loadingDismissed flags to hide the loading
 * card once. A loaded interstitial is shown only from onBackPressed.
 */
package com.valdator.bangladeshnews.activity;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import timber.log.Timber;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.service.CacheFavouriteNewsItemsService;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;
import com.valdator.bangladeshnews.util.LayoutUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class NewsDetailsInWebViewActivity extends BaseActivity{

    /**
     * Extra keys are built from the class's simple name, so callers must use these constants
     * rather than literal strings for the activity to find its data.
     */
    public static final String EXTRA_NEWS_FEED = NewsDetailsInWebViewActivity.class.getSimpleName() + ".EXTRA_NEWS_FEED";
    public static final String EXTRA_NEWS_ITEM = NewsDetailsInWebViewActivity.class.getSimpleName() + ".EXTRA_NEWS_ITEM";
    public static final String EXTRA_NEWS_ROW_TYPE = NewsDetailsInWebViewActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_TYPE";
    public static final String EXTRA_NEWS_ROW_LOCATION_X = NewsDetailsInWebViewActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_LOCATION_X";
    public static final String EXTRA_NEWS_ROW_LOCATION_Y = NewsDetailsInWebViewActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_LOCATION_Y";
    public static final String EXTRA_NEWS_ROW_WIDTH = NewsDetailsInWebViewActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_WIDTH";
    public static final String EXTRA_NEWS_ROW_HEIGHT = NewsDetailsInWebViewActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_HEIGHT";
    public static final String EXTRA_NEWS_ROW_IMAGE_LOCATION_X = NewsDetailsInWebViewActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_IMAGE_LOCATION_X";
    public static final String EXTRA_NEWS_ROW_IMAGE_LOCATION_Y = NewsDetailsInWebViewActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_IMAGE_LOCATION_Y";
    public static final String EXTRA_NEWS_ROW_IMAGE_WIDTH = NewsDetailsInWebViewActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_IMAGE_WIDTH";
    public static final String EXTRA_NEWS_ROW_IMAGE_HEIGHT = NewsDetailsInWebViewActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_IMAGE_HEIGHT";

    /**
     * The row and row-image fields hold the tapped row's on-screen position and size, copied from
     * the extras in onCreate; rowY and rowHeight split the screen into the top and bottom
     * background areas.
     */
    private int rowImageHeight;
    private NewsItem newsItem;
    private View centerBgView;
    private int rowHeight;
    private int rowImageY;
    private int rowType;
    private NewsFeed newsFeed;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private ImageView shareButton;

    private int rowY;
    private WebView newsWebView;
    /**
     * Set once, when progress first passes 50; it is never reset, so later page loads in the same
     * WebView no longer move the progress bar.
     */
    private boolean webPageLoaded;
    private TextView loadingTitle;
    private TextView loadingDescription;
    private ProgressBar loadingProgress;
    private LinearLayout loadingContainer;
    private ImageView favouriteButton;
    private int screenHeight;
    private int screenWidth;
    private int toolbarHeight;
    private int statusBarHeight;
    private RelativeLayout newsDetailsContainer;
    private SimpleDraweeView appBarImage;
    private int rowX;
    private View appBarImageOverlay;
    private int rowImageX;
    private int rowImageWidth;
    private View topBgView;
    private View bottomBgView;
    /**
     * Makes sure the delayed dismissal of the loading card is posted at most once.
     */
    private boolean loadingDismissed;
    private FrameLayout appBarImageContainer;
    /**
     * Forty percent of the screen height; used both as the collapsing toolbar height and as the
     * target height of the growing thumbnail.
     */
    private int imageAreaHeight;
    private SimpleDraweeView animatingNewsImage;
    private FrameLayout topBgContainer;
    private FrameLayout bottomBgContainer;
    private LinearLayout adContainer;
    private NativeAd fbBannerAd;
    private NativeAdViewAttributes fbNativeAdAttributes;
    private InterstitialAd fbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    private Rect visibleRect;
    private CollapsingToolbarLayout collapsingToolbar;
    private int rowWidth;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details_webview);

        // The screen-view hit is sent on every creation, including ones that end in finish() for a
        // missing item.
        Tracker t = getTracker();
        t.setScreenName("NewsDetailsActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // screenWidth is the target width of the thumbnail animation and screenHeight sizes the
        // bottom background area.
        screenWidth = LayoutUtils.getScreenWidth(this);
        screenHeight = LayoutUtils.getScreenHeight(this);

        visibleRect = new Rect();
        webPageLoaded = false;

        fbNativeAdAttributes = new NativeAdViewAttributes();

        topBgContainer = findViewById(R.id.animating_bg_top_container);
        topBgView = findViewById(R.id.animating_bg_top);
        centerBgView = findViewById(R.id.animating_bg_center);
        bottomBgContainer = findViewById(R.id.animating_bg_bottom_container);
        bottomBgView = findViewById(R.id.animating_bg_bottom);

        favouriteButton = findViewById(R.id.btn_favourite);
        shareButton = findViewById(R.id.btn_share);

        loadingContainer = findViewById(R.id.loading_container);
        loadingTitle = findViewById(R.id.loading_title);
        loadingDescription = findViewById(R.id.loading_description);
        loadingProgress = findViewById(R.id.loading_progress_horizontal);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);

        appBarImageContainer = findViewById(R.id.app_bar_image_container);
        appBarImage = findViewById(R.id.app_bar_image);
        appBarImageOverlay = findViewById(R.id.app_bar_image_overlay);

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        appBarLayout = findViewById(R.id.app_bar_layout);

        newsDetailsContainer = findViewById(R.id.news_details_container);
        animatingNewsImage = findViewById(R.id.animating_news_image);

        newsWebView = findViewById(R.id.news_item_webview);
        // A plain WebViewClient keeps link navigation inside this WebView, and the custom chrome
        // client drives the loading card from page progress.
        newsWebView.setWebViewClient(new WebViewClient());
        newsWebView.setWebChromeClient(new ProgressWebChromeClient());
        newsWebView.getSettings().setJavaScriptEnabled(true);
        newsWebView.setScrollbarFadingEnabled(false);
        newsWebView.setVerticalScrollBarEnabled(false);
        newsWebView.getSettings().setDefaultFontSize(14);
        newsWebView.getSettings().setDomStorageEnabled(false);
        // History, form data and cache (including disk files, because of true) are cleared on
        // every opening, so each article starts from a fresh WebView state.
        newsWebView.clearHistory();
        newsWebView.clearFormData();
        newsWebView.clearCache(true);

        statusBarHeight = LayoutUtils.getStatusBarHeight(getResources());
        toolbarHeight = LayoutUtils.dpToPx(this, 56);
        // For example, a 1920 px tall screen gives an image area of 768 px.
        imageAreaHeight = (int) (LayoutUtils.getScreenHeight(this) * 0.4);

        // This keeps http resources out of https pages; the setting exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            newsWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Without extras nothing is set up and the activity stays on its bare layout; a missing
        // news item finishes it immediately.
        if (getIntent() != null && getIntent().getExtras() != null) {
            newsFeed = getIntent().getExtras().getParcelable(EXTRA_NEWS_FEED);
            newsItem = getIntent().getExtras().getParcelable(EXTRA_NEWS_ITEM);

            if (newsItem == null) {
                finish();
            } else {
                if (newsItem.getIsFavourite() != null && newsItem.getIsFavourite()) {
                    favouriteButton.setSelected(true);
                }

                // setupToolbar reads the feed title, so the feed extra must be present whenever
                // the item is.
                setupToolbar(newsFeed);

                // A missing row type defaults to 12, which takes the no-image path below; the
                // geometry extras default to 0.
                rowType = getIntent().getExtras().getInt(EXTRA_NEWS_ROW_TYPE, 12);
                rowX = getIntent().getExtras().getInt(EXTRA_NEWS_ROW_LOCATION_X);
                rowY = getIntent().getExtras().getInt(EXTRA_NEWS_ROW_LOCATION_Y);
                rowWidth = getIntent().getExtras().getInt(EXTRA_NEWS_ROW_WIDTH);
                rowHeight = getIntent().getExtras().getInt(EXTRA_NEWS_ROW_HEIGHT);
                rowImageX = getIntent().getExtras().getInt(EXTRA_NEWS_ROW_IMAGE_LOCATION_X);
                rowImageY = getIntent().getExtras().getInt(EXTRA_NEWS_ROW_IMAGE_LOCATION_Y);
                rowImageWidth = getIntent().getExtras().getInt(EXTRA_NEWS_ROW_IMAGE_WIDTH);
                rowImageHeight = getIntent().getExtras().getInt(EXTRA_NEWS_ROW_IMAGE_HEIGHT);

                // Example: on a 1920 px screen with rowY 600 and rowHeight 300, the top container
                // is 600 px tall and the bottom container is 1020 px tall placed at y 900. A
                // negative rowY, from a row partly scrolled off the top, makes the bottom area the
                // full screen starting at 0.
                int topContainerHeight = rowY;
                int bottomAnimationViewHeight = rowY >= 0 ? screenHeight - rowY - rowHeight : screenHeight;

                Timber.d("newsRowLocationY: %s | bottomAnimationViewHeight: %s", rowY, bottomAnimationViewHeight);

                topBgContainer.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, topContainerHeight));

                // The center view takes exactly the row's size and position, so the animation
                // starts out looking like the tapped row.
                centerBgView.setLayoutParams(new FrameLayout.LayoutParams(rowWidth, rowHeight));
                centerBgView.setY(rowY);

                bottomBgContainer.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, bottomAnimationViewHeight));
                bottomBgContainer.setY(rowY >= 0 ? rowY + rowHeight : 0);

                // Row types 10 and 11 are the rows that show an image
                if(rowType == 10 || rowType == 11) {
                    animatingNewsImage.setLayoutParams(new FrameLayout.LayoutParams(rowImageWidth, rowImageHeight));
                    animatingNewsImage.setImageURI(newsItem.getThumbnail());
                    appBarImage.setImageURI(newsItem.getThumbnail());
                    animatingNewsImage.setX(rowImageX);
                    animatingNewsImage.setY(rowImageY);
                    Timber.d("viewNewsItemImageX: %s | viewNewsItemImageY: %s", rowImageX, rowImageY);
                } else {
                    animatingNewsImage.setVisibility(View.GONE);
                }

                collapsingToolbar.getLayoutParams().height = imageAreaHeight;

                // Rows without an image get a plain coloured app bar that is collapsed without
                // animation, so the page starts directly below the toolbar.
                if (rowType != 10 && rowType != 11) {
                    appBarImage.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSecondary));
                    animatingNewsImage.setVisibility(View.GONE);
                    animatingNewsImage.setX(0);
                    animatingNewsImage.setY(0);
                    // The coordinator becomes fully opaque only after 300 ms, when the background
                    // expansion has finished.
                    coordinatorLayout.animate().alpha(1f).setStartDelay(300);
                    appBarLayout.setExpanded(false, false);
                } else {
                    animatingNewsImage.setVisibility(View.VISIBLE);

                    // Over 300 ms the thumbnail grows from its row size to screenWidth by
                    // imageAreaHeight while moving to 0,0, so it ends exactly over the app bar
                    // image.
                    LayoutUtils.ResizeAnimation resizeAnimation = new LayoutUtils.ResizeAnimation(
                            animatingNewsImage,
                            rowImageWidth,
                            screenWidth,
                            rowImageHeight,
                            imageAreaHeight);
                    resizeAnimation.setDuration(300);
                    animatingNewsImage.startAnimation(resizeAnimation);
                    animatingNewsImage.animate().setDuration(300).x(0).y(0);

                    coordinatorLayout.animate().alpha(1f).setStartDelay(300);

                    // Timeline: at 300 ms the fade is scheduled with another 300 ms delay and
                    // lasts 300 ms, ending at about 900 ms; the nested post at 300 + 600 = 900 ms
                    // then removes the view from layout.
                    animatingNewsImage.postDelayed(() -> {
                        // The null checks guard the delayed callbacks, which may run after the
                        // activity has started finishing.
                        if (animatingNewsImage != null) {
                            animatingNewsImage.animate().alpha(0).setDuration(300).setStartDelay(300);

                            animatingNewsImage.postDelayed(() -> {
                                if (animatingNewsImage != null) {
                                    animatingNewsImage.setVisibility(View.GONE);
                                }
                            }, 600);
                        }
                    }, 300);
                }

                centerBgView.animate().setDuration(300).setStartDelay(0);
                // The top and bottom background views are expanded to the heights computed above
                // over the same 300 ms as the image animation.
                LayoutUtils.expandViewHeight(topBgView, rowY, 300);
                LayoutUtils.expandViewHeight(bottomBgView, bottomAnimationViewHeight, 300);

                // The loading card fades in over one second while the page is requested.
                loadingContainer.animate().setDuration(1000).alpha(1f);

                // adContainer must be looked up before any ad code runs, because the banner setup
                // and updateBottomPadding both use it.
                adContainer = findViewById(R.id.llAdDetail);

                if(AppPreferences.isNewsDetailsFooterAdEnabled(this)) {
                    setupFbBannerAd();
                }

                // The first clause reduces to "the item is a favourite". Favourites, a disabled
                // fullscreen ad, or a counter that isn't a multiple of the frequency all skip the
                // ad and advance the counter. Example with frequency 3: a stored 1 becomes 2, 2
                // becomes 3, and 3 loads the interstitial and resets the counter to 1, so every
                // third non-favourite opening loads an ad.
                int counter = AppPreferences.getDetailViewLaunchCounter(this);
                if ((newsItem.getIsFavourite() != null && (newsItem.getIsFavourite() == null || newsItem.getIsFavourite())) ||
                        !AppPreferences.isNewsDetailsFullscreenAdEnabled(this) ||
                        counter % AppPreferences.getAdsFrequencyNewsDetailViewFullscreen(this) != 0) {

                    Timber.d("setupFbInterstitial -> ignoring (fullscreen ad frequency: %s | counter: %s)",
                            AppPreferences.getAdsFrequencyNewsDetailViewFullscreen(this), counter);
                    counter++;
                    AppPreferences.setDetailViewLaunchCounter(this, counter);

                } else {
                    Timber.d("setupFbInterstitial -> showing fullscreen ad (fullscreen ad frequency: %s | counter: %s)",
                            AppPreferences.getAdsFrequencyNewsDetailViewFullscreen(this), counter);
                    setupFbInterstitial();
                    AppPreferences.setDetailViewLaunchCounter(this, 1);
                }

                if (newsItem != null) {
                    // The content starts loading only after the 300 ms entry animation; favourites
                    // go through the path that can use cached HTML.
                    animatingNewsImage.postDelayed(() -> {
                        if (newsItem.getIsFavourite() != null && newsItem.getIsFavourite()) {
                            showFavouriteNewsItem();
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName("Open favourite news item ["+newsItem.getNewsFeedId()+"]")
                                    .putContentType("Favourites")
                                    .putContentId(newsItem.getUrl()));
                        } else {
                            showNewsItem();
                        }
                    }, 300);
                }
            }
        }
    }

    @Override public void onBackPressed() {
        // Only non-favourite items, including those whose flag is null, show a fullscreen ad;
        // Facebook is preferred, and Admob is used only if it finished loading.
        if(newsItem == null || newsItem.getIsFavourite() == null || (newsItem.getIsFavourite() != null && !newsItem.getIsFavourite())) {
            if(AppPreferences.isNewsDetailsFullscreenAdEnabled(this) && fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
            } else if(AppPreferences.isNewsDetailsFullscreenAdEnabled(this) && admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                admobInterstitialAd.show();
            }
        }

        // Before API 18 clearView blanks the page; newer versions load about:blank so the page
        // content stops before the activity finishes.
        if (Build.VERSION.SDK_INT < 18) {
            newsWebView.clearView();
        } else {
            newsWebView.loadUrl("about:blank");
        }

        finish();
        // Passing 0 twice turns off the window transition, since this screen uses its own entry
        // animation.
        overridePendingTransition(0, 0);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // The toolbar's back arrow goes through onBackPressed, so it follows the same ad and
            // page-clearing steps.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override public void onPause() {
        super.onPause();
        // Forwarding the lifecycle lets the WebView pause and resume its page work together with
        // the activity.
        newsWebView.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        newsWebView.onResume();
    }

    private void showFavouriteNewsItem() {
        // Offline with a cached copy, the copy is shown at once and the loading card is hidden
        // without waiting for the progress callback. Offline without a copy, only the title and
        // description remain on the loading card.
        if(!AppUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(newsItem.getCachedHtml())) {
            // The article's URL is the base, so the copy's relative links resolve against it.
            newsWebView.loadDataWithBaseURL(newsItem.getUrl(), newsItem.getCachedHtml(), "text/html", "UTF-8", null);
            // The loading card is hidden at once, rather than after the one-second delay in
            // ProgressWebChromeClient.
            loadingContainer.setAlpha(0f);
            newsWebView.setAlpha(1f);
        }

        Timber.d("showFavouriteNewsItem(): %s", newsItem.getUrl());
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Favourites")
                .setAction("Show favourite news item ["+ newsItem.getNewsFeedId() +"]")
                .setLabel(newsItem.getTitle())
                .setValue(1L)
                .build());

        setTitleAndDescription(newsItem.getTitle(), newsItem.getDescription());

        // Online, the live page is loaded even when a cached copy exists.
        if (AppUtils.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(newsItem.getUrl())) {
                newsWebView.loadUrl(newsItem.getUrl());
            } else {
                loadingDescription.setText(getString(R.string.error_failed_to_refresh_news));
            }
        }

        shareButton.setOnClickListener(v -> {
            Answers.getInstance().logShare(new ShareEvent()
                    .putContentName("Share favourite news item from RSS feed [" + newsItem.getNewsFeedId() + "]")
                    .putContentType("Share news url")
                    .putContentId(newsItem.getUrl()));

            // The shared text is the description, the URL and the promo line, separated by blank
            // lines.
            String newsUrl = newsItem.getDescription() + "\n\n" + newsItem.getUrl() + "\n\n" + getString(R.string.share_news_promo);
            AppUtils.shareNews(this, newsItem.getTitle(), newsUrl);
        });

        setupFavouriteButton();
    }

    private void setupToolbar(NewsFeed newsFeed) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        // Throws if the feed is null, since getTitle is called on it directly.
        toolbar.setTitle(newsFeed.getTitle(this));
        setSupportActionBar(toolbar);
    }

    private void showNewsItem() {
        shareButton.setOnClickListener(v -> {
            Answers.getInstance().logShare(new ShareEvent()
                    .putContentName("Share news from RSS feed: " + newsItem.getNewsFeedId())
                    .putContentType("Share news url")
                    .putContentId(newsItem.getUrl()));

            String newsUrl = newsItem.getDescription() + "\n\n" + newsItem.getUrl() + "\n\n" + getString(R.string.share_news_promo);
            AppUtils.shareNews(this, newsItem.getTitle(), newsUrl);
        });

        // When offline only the share button is wired; the favourite button gets no listener and
        // the loading card shows the error text.
        if (!AppUtils.isNetworkAvailable(this)) {
            loadingDescription.setText(getString(R.string.error_failed_to_refresh_news));
        } else {
            Timber.d("showNewsItem(): %s", newsItem.getUrl());

            getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("News details")
                    .setAction("Show news details from " + newsItem.getNewsFeedId())
                    .setLabel(newsItem.getTitle())
                    .setValue(1L)
                    .build());

            Bundle params = new Bundle();
            params.putString("news_title", newsItem.getTitle());
            // Also logged through the repository's analytics as "detail_selected", with the title
            // as its only parameter.
            NewsRepository.getInstance(this).getAnalytics().logEvent("detail_selected", params);

            setTitleAndDescription(newsItem.getTitle(), newsItem.getDescription());

            // An empty URL leaves the WebView empty and replaces the description on the loading
            // card with the error text.
            if (!TextUtils.isEmpty(newsItem.getUrl())) {
                newsWebView.loadUrl(newsItem.getUrl());
            } else {
                loadingDescription.setText(getString(R.string.error_failed_to_refresh_news));
            }

            setupFavouriteButton();
        }
    }

    private void setupFavouriteButton() {
        // The button's selected state, set in onCreate from the item's flag, decides which way
        // each click toggles.
        favouriteButton.setOnClickListener(v -> {
            if (favouriteButton.isSelected()) {
                favouriteButton.setSelected(false);

                Answers.getInstance().logCustom(new CustomEvent("Favourites")
                        .putCustomAttribute("News item removed from favourites", newsFeed.getNewsFeedId())
                        .putCustomAttribute("Removed favourite URL", newsItem.getUrl()));

                // Removing a favourite also drops the cached HTML, so the offline copy is no
                // longer available.
                newsItem.setIsFavourite(false);
                newsItem.setCachedHtml(null);
                NewsRepository.getInstance(this).updateNewsItem(newsItem);
            } else {
                favouriteButton.setSelected(true);

                newsItem.setIsFavourite(true);

                // Marking favourites as unsynced and starting CacheFavouriteNewsItemsService is
                // the route by which the page's HTML gets cached for offline reading.
                AppPreferences.setFavouriteNewsItemsSynced(this, false);

                Intent intent = new Intent(this, CacheFavouriteNewsItemsService.class);
                startService(intent);

                Answers.getInstance().logCustom(new CustomEvent("Favourites")
                        .putCustomAttribute("News item added to favourites", newsFeed.getNewsFeedId())
                        .putCustomAttribute("Added favourite URL", newsItem.getUrl()));

                // Both branches save the changed item through the repository, which persists the
                // flag.
                NewsRepository.getInstance(this).updateNewsItem(newsItem);
            }
        });
    }

    @SuppressWarnings("deprecation") private void setTitleAndDescription(String title, String description) {
        // From Android N the flag-taking fromHtml overload is used; older versions use the
        // single-argument form, which the annotation allows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Null or empty text leaves the view's current text in place instead of clearing it.
            if (!TextUtils.isEmpty(title)) {
                loadingTitle.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
            }
            if (!TextUtils.isEmpty(description)) {
                loadingDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
            }

        } else {
            if (!TextUtils.isEmpty(title)) {
                loadingTitle.setText(Html.fromHtml(title));
            }
            if (!TextUtils.isEmpty(description)) {
                loadingDescription.setText(Html.fromHtml(description));
            }
        }
    }

    private void setupFbBannerAd() {
        // The placement ID comes from remote config, keyed by the string resource, so it can
        // change without an app update.
        fbBannerAd = new NativeAd(this, FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_fb_banner_native_detail)));
        fbBannerAd.setAdListener(new AdListener() {
            @Override public void onError(Ad ad, AdError error) {
                Timber.d(error.getErrorMessage(), "FB banner onError");

                // A failed Facebook banner falls back to an Admob banner in the same container.
                setupAdmobBannerAd();
            }

            @Override public void onAdLoaded(Ad ad) {
                // Only show the ad this activity currently holds
                if (fbBannerAd == null || fbBannerAd != ad) {
                    return;
                }

                showFbBannerAd();
            }

            @Override public void onAdClicked(Ad ad) {
                Answers.getInstance().logCustom(new CustomEvent("Ads")
                        .putCustomAttribute("onAdClicked", "FB native ad (NewsDetailsInWebViewActivity)"));
            }

            @Override public void onLoggingImpression(Ad ad) {
                Answers.getInstance().logCustom(new CustomEvent("Ads")
                        .putCustomAttribute("onLoggingImpression", "FB native ad (NewsDetailsInWebViewActivity)"));
            }
        });

        fbBannerAd.loadAd();
    }

    private void setupAdmobBannerAd() {
        AdView adView = new AdView(this);
        adView.setAdUnitId(FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_admob_banner_detail)));
        adView.setAdSize(AdSize.BANNER);
        // The view is added before loading, so the container holds it as soon as the request
        // starts.
        adContainer.addView(adView);

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // The padding is taken from the container's height at the moment the posted runnable runs.
        updateBottomPadding();
    }

    private void showFbBannerAd() {
        if (fbBannerAd != null  && fbBannerAd.isAdLoaded()) {
            // Earlier ad views are removed so only one banner stays in the container.
            adContainer.removeAllViews();

            fbNativeAdAttributes.setBackgroundColor(ActivityCompat.getColor(this, R.color.white));
            fbNativeAdAttributes.setTitleTextColor(ActivityCompat.getColor(this, R.color.black));
            fbNativeAdAttributes.setDescriptionTextColor(ActivityCompat.getColor(this, R.color.black));
            fbNativeAdAttributes.setButtonTextColor(ActivityCompat.getColor(this, R.color.black));
            fbNativeAdAttributes.setButtonColor(ActivityCompat.getColor(this, R.color.black));

            NativeAdView.Type size = NativeAdView.Type.HEIGHT_100;
            // The 100 dp template is rendered at index 0 with the colours set above, and the
            // container behind it is painted black.
            View adView = NativeAdView.render(this, fbBannerAd, size, fbNativeAdAttributes);
            adContainer.addView(adView, 0);
            adContainer.setBackgroundColor(Color.BLACK);

            updateBottomPadding();
        }
    }

    private void updateBottomPadding() {
        // The coordinator's bottom padding is set to the ad container's height, so the
        // coordinator's content ends above a space the size of the ad; posting delays the read
        // until the queued work on the view's thread has run.
        adContainer.post(() -> {
            if (adContainer != null) {
                coordinatorLayout.setPadding(coordinatorLayout.getPaddingLeft(), coordinatorLayout.getPaddingTop(), coordinatorLayout.getPaddingRight(), adContainer.getHeight());
            }
        });
    }

    private void setupFbInterstitial() {
        Timber.d("setupFbInterstitial");
        // The interstitial is only preloaded here; it is shown from onBackPressed once isAdLoaded
        // is true.
        fbInterstitialAd = new InterstitialAd(this, FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_fb_interstitial)));
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override public void onInterstitialDisplayed(Ad ad) {
                Timber.d("FB Interstitial is onInterstitialDisplayed");
            }

            @Override public void onInterstitialDismissed(Ad ad) {
                Timber.d("FB Interstitial onInterstitialDismissed");
            }

            @Override public void onError(Ad ad, AdError error) {
                // The error message is passed as the log format, with the label as its argument.
                Timber.d(error.getErrorMessage(), "FB Interstitial onError");

                // Fall back to an Admob interstitial
                setupAdmobInterstitial();
            }

            @Override public void onAdLoaded(Ad ad) {
                Timber.d("FB Interstitial onAdLoaded");
            }

            @Override public void onAdClicked(Ad ad) {
                Answers.getInstance().logCustom(new CustomEvent("Ads")
                        .putCustomAttribute("onAdClicked", "FB Interstitial ad (NewsDetailsInWebViewActivity)"));
            }

            @Override public void onLoggingImpression(Ad ad) {
                Answers.getInstance().logCustom(new CustomEvent("Ads")
                        .putCustomAttribute("onLoggingImpression", "FB Interstitial ad (NewsDetailsInWebViewActivity)"));
            }
        });

        fbInterstitialAd.loadAd();
    }

    private void setupAdmobInterstitial() {
        // Loaded only after the Facebook interstitial fails, and shown from onBackPressed if
        // isLoaded is true by then.
        admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitialAd.setAdUnitId(FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_admob_interstitial)));
        admobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override public void onAdLoaded() {
                super.onAdLoaded();
                Timber.d("Admob Interstitial is loaded");
            }

            @Override public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Timber.d("Admob Interstitial loading error code: %s", i);
            }
        });

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        admobInterstitialAd.loadAd(adRequest);
    }

    private class ProgressWebChromeClient extends WebChromeClient {

        /**
         * Returning true without sending resultMsg means pages that ask to open a new window do
         * not get one.
         */
        @Override public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return true;
        }

        @Override public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            Timber.d("WebView progress: %s", newProgress);

            // Progress above 50 counts as loaded: the bar jumps to 100 and, one second later, the
            // loading card is hidden, the page fades in and the app bar collapses. Example: 51
            // gives 100 and schedules the dismissal.
            if (!webPageLoaded && (newProgress > 50)){
                loadingProgress.setProgress(100);
                Timber.d("Webpage loaded");

                webPageLoaded = true;

                if (!loadingDismissed) {
                    loadingDismissed = true;
                    loadingProgress.postDelayed(() -> {
                        if (loadingProgress != null) {
                            loadingContainer.setAlpha(0);
                            newsWebView.animate().alpha(1);
                            loadingProgress.animate().alpha(0);
                            appBarLayout.setExpanded(false);
                        }
                    }, 1000);
                }
            } else {
                // Between 11 and 50 the bar shows double the real progress, so 30 shows as 60; 10
                // and below leave it unchanged.
                if(!webPageLoaded && newProgress > 10) loadingProgress.setProgress(newProgress*2);
            }
        }

        @Override public void onCloseWindow(WebView window) {
            Timber.d("onCloseWindow called");
        }
    }
}
