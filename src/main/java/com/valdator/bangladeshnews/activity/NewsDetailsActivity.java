/*
 * Shows one news item full-screen, opening with an animation that starts from the bounds of the
 * list row the user tapped and then filling in title, source, date and an HTML body in a WebView.
 * onCreate reads the item, feed and row and image bounds from intent extras, sizes background
 * pieces above, on and below the row, and for row types 10 and 11 grows the row's thumbnail into a
 * header. After 300 ms, the animation length, loadNewsDetails binds the text and fades the views
 * in. Ads follow a fallback chain: a Facebook native banner falls back to an AdMob banner, and a
 * Facebook interstitial falls back to an AdMob one. The interstitial is requested only on every
 * N-th launch, tracked by a counter in AppPreferences, and is shown, if loaded, when the user
 * presses back.
 */
package com.valdator.bangladeshnews.activity;

import android.support.v4.app.ActivityCompat;
import timber.log.Timber;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;
import com.valdator.bangladeshnews.util.DateFormatter;
import com.valdator.bangladeshnews.util.LayoutUtils;
import com.facebook.ads.AdError;
import com.facebook.ads.Ad;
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

/**
 * Callers must write extras under these constant keys; the row and image values are screen
 * coordinates and sizes in pixels that form the starting frame of the opening animation.
 */
public class NewsDetailsActivity extends BaseActivity {
    /**
     * Keys are built from the simple class name; the item and feed keys insert a dot and the row
     * keys do not, so callers must use the constants rather than retyping the strings.
     */
    public static final String extraNewsFeed =
            NewsDetailsActivity.class.getSimpleName() + ".EXTRA_NEWS_FEED";

    public static final String extraNewsItem =
            NewsDetailsActivity.class.getSimpleName() + ".EXTRA_NEWS_ITEM";

    /**
     * Read with default 12 when absent; only values 10 and 11 take the animated-image path in
     * onCreate.
     */
    public static final String extraNewsRowType =
            NewsDetailsActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_TYPE";

    public static final String extraNewsRowLocationX =
            NewsDetailsActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_LOCATION_X";

    public static final String extraNewsRowLocationY =
            NewsDetailsActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_LOCATION_Y";

    public static final String extraNewsRowWidth =
            NewsDetailsActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_WIDTH";

    public static final String extraNewsRowHeight =
            NewsDetailsActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_HEIGHT";

    /**
     * Image bounds are only used when the row type is 10 or 11; for other types the image is
     * hidden.
     */
    public static final String extraNewsRowImageLocationX =
            NewsDetailsActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_IMAGE_LOCATION_X";

    public static final String extraNewsRowImageLocationY =
            NewsDetailsActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_IMAGE_LOCATION_Y";

    public static final String extraNewsRowImageWidth =
            NewsDetailsActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_IMAGE_WIDTH";

    public static final String extraNewsRowImageHeight =
            NewsDetailsActivity.class.getSimpleName() + "EXTRA_NEWS_ROW_IMAGE_HEIGHT";


    /**
     * Both come from the intent. newsItem is only set when its extra is present, and
     * loadNewsDetails reads the feed title, so callers passing an item must also pass the feed.
     */
    private NewsItem newsItem;
    private NewsFeed newsFeed;


    private Rect windowRect;
    private int screenWidth;
    private int screenHeight;

    /**
     * Background pieces laid out above, over and below the tapped row; onCreate sizes them from
     * the row bounds before they are animated.
     */
    private FrameLayout animatingBgTopContainer;
    private View animatingBgTop;
    private View animatingBgCenter;
    private FrameLayout animatingBgBottomContainer;
    private View animatingBgBottom;

    private RelativeLayout newsDetailsAndShadowContainer;
    private LinearLayout emptyHeaderContainer;
    private RelativeLayout newsDetailsContainer;
    private SimpleDraweeView newsImage;
    private TextView titleView;
    private View separatorTitle;
    private TextView subTitleView;
    private TextView authorView;
    private TextView descriptionView;
    private WebView detailsWebView;
    private View shadow;
    private LinearLayout btnOpenWithBrowser;
    private LinearLayout btnShareNews;

    private FrameLayout commentsContainer;
    private ProgressBar commentsLoading;
    private TextView commentsLoadingFailedText;

    /**
     * Copied from the extras in onCreate; all default to 0 when absent except newsRowType.
     */
    private int newsRowType;
    private int newsRowLocationX;
    private int newsRowLocationY;
    private int newsRowWidth;
    private int newsRowHeight;
    private int newsRowImageLocationX;
    private int newsRowImageLocationY;
    private int newsRowImageWidth;
    private int newsRowImageHeight;

    /**
     * Target height for the header and image, 37% of the screen height; for example, a 2000 px
     * screen gives 740 px.
     */
    private int expandedImageHeight;


    /**
     * These objects are kept so callbacks can compare against the current instance and
     * onBackPressed can check whether an interstitial finished loading. The AdMob interstitial
     * exists only after the Facebook one failed.
     */
    private NativeAd fbBannerAd;
    private LinearLayout adDetailContainer;
    private InterstitialAd fbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd admobInterstitialAd;


    /**************************************
     LIFE CYCLE
     **************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);


        // A screen-view hit is sent on every call to onCreate.
        Tracker t = getTracker();
        t.setScreenName("NewsDetailsActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Screen size is read once and drives the bottom background height and the image's final
        // width.
        screenWidth = LayoutUtils.getScreenWidth(this);
        screenHeight = LayoutUtils.getScreenHeight(this);
        windowRect = new Rect();


        animatingBgTopContainer = (FrameLayout) findViewById(R.id.animating_bg_top_container);
        animatingBgTop = findViewById(R.id.animating_bg_top);

        animatingBgCenter = findViewById(R.id.animating_bg_center);

        animatingBgBottomContainer = (FrameLayout) findViewById(R.id.animating_bg_bottom_container);
        animatingBgBottom = findViewById(R.id.animating_bg_bottom);

        commentsContainer = (FrameLayout) findViewById(R.id.comments_container);
        commentsLoading = (ProgressBar) findViewById(R.id.comments_loading);
        commentsLoadingFailedText = (TextView) findViewById(R.id.comments_loading_failed_text);

        newsDetailsAndShadowContainer = (RelativeLayout) findViewById(R.id.news_details_and_shadow_container);
        emptyHeaderContainer = (LinearLayout) findViewById(R.id.empty_header_container);
        newsDetailsContainer = (RelativeLayout) findViewById(R.id.news_details_container);

        btnOpenWithBrowser = (LinearLayout) findViewById(R.id.btn_open_with_browser);
        btnShareNews = (LinearLayout) findViewById(R.id.btn_share_news);

        shadow = findViewById(R.id.shadow);
        newsImage = (SimpleDraweeView) findViewById(R.id.news_image);
        titleView = (TextView) findViewById(R.id.title);
        separatorTitle = findViewById(R.id.separator_title);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        authorView = (TextView) findViewById(R.id.author);
        descriptionView = (TextView) findViewById(R.id.description);
        detailsWebView = (WebView) findViewById(R.id.details_webview);


        // JavaScript and DOM storage are enabled for the article body. clearCache(true) also
        // removes on-disk cache files.
        detailsWebView.getSettings().setJavaScriptEnabled(true);
        detailsWebView.setScrollbarFadingEnabled(false);
        detailsWebView.setVerticalScrollBarEnabled(false);
        detailsWebView.getSettings().setDefaultFontSize(14);
        detailsWebView.getSettings().setDomStorageEnabled(true);
        detailsWebView.clearCache(true);
        // setMixedContentMode exists only from API 21, hence the version gate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            detailsWebView.getSettings().setMixedContentMode(0);
        }


        // All setup, including ads and the launch counter, happens only when extras are present;
        // with none, the layout stays as inflated.
        if(getIntent() != null && getIntent().getExtras() != null) {
            if(getIntent().getExtras().containsKey(extraNewsItem)) {
                // getParcelable returns null for a missing key, so the item is simply left null
                // when its extra is absent.
                newsItem = getIntent().getExtras().getParcelable(extraNewsItem);
            }
            newsFeed = getIntent().getExtras().getParcelable(extraNewsFeed);

            newsRowType = getIntent().getExtras().getInt(extraNewsRowType, 12);
            newsRowLocationX = getIntent().getExtras().getInt(extraNewsRowLocationX);
            newsRowLocationY = getIntent().getExtras().getInt(extraNewsRowLocationY);
            newsRowWidth = getIntent().getExtras().getInt(extraNewsRowWidth);
            newsRowHeight = getIntent().getExtras().getInt(extraNewsRowHeight);

            newsRowImageLocationX = getIntent().getExtras().getInt(extraNewsRowImageLocationX);
            newsRowImageLocationY = getIntent().getExtras().getInt(extraNewsRowImageLocationY);
            newsRowImageWidth = getIntent().getExtras().getInt(extraNewsRowImageWidth);
            newsRowImageHeight = getIntent().getExtras().getInt(extraNewsRowImageHeight);

            int bottomAnimationViewHeight;
            // A negative row Y means the row's top is above the screen edge, and the bottom piece
            // then spans the full screen height. Example: screen 1920, row Y 600 and row height
            // 300 give 1920 - 600 - 300 = 1020.
            if(newsRowLocationY >= 0) {
                bottomAnimationViewHeight = screenHeight - newsRowLocationY - newsRowHeight;
            }
            else {
                bottomAnimationViewHeight = screenHeight;
            }

            Timber.d("newsRowLocationY: " + newsRowLocationY + " | bottomAnimationViewHeight: " + bottomAnimationViewHeight);

            // The top piece covers everything above the row, so its height equals the row's Y.
            animatingBgTopContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newsRowLocationY));

            // The center piece matches the row's size and sits at its Y, standing in for the row
            // during the transition.
            animatingBgCenter.setLayoutParams(new RelativeLayout.LayoutParams(newsRowWidth, newsRowHeight));
            animatingBgCenter.setY(newsRowLocationY);

            animatingBgBottomContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomAnimationViewHeight));
            float bottomContainerY = 0;
            // Negative Y is clamped to 0 so the bottom piece starts right under the visible part
            // of the row. For example, Y 600 with height 300 places it at 900, and Y -50 with
            // height 300 places it at 300.
            if(newsRowLocationY > 0) {
                bottomContainerY = newsRowLocationY;
            }
            animatingBgBottomContainer.setY(newsRowHeight + bottomContainerY);


            expandedImageHeight = (int) (LayoutUtils.getScreenHeight(NewsDetailsActivity.this) * 0.37);


            // Types 10 and 11 reserve a header of expandedImageHeight and place the thumbnail
            // exactly over the row's image so it can grow from there. Other types get a header
            // only as tall as the status bar, a zero-height shadow and no image.
            if(newsRowType == 10
                    || newsRowType == 11) {
                // Will be animated
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, expandedImageHeight);
                emptyHeaderContainer.setLayoutParams(params);

                // image view will be animated
                newsImage.setLayoutParams(new RelativeLayout.LayoutParams(newsRowImageWidth, newsRowImageHeight));
                // Fresco's drawee loads the thumbnail URL asynchronously.
                newsImage.setImageURI(Uri.parse(newsItem.getThumbnail()));
                newsImage.setX(newsRowImageLocationX);
                newsImage.setY(newsRowImageLocationY);

                Timber.d("viewNewsItemImageX: %s | viewNewsItemImageY: %s", newsRowImageLocationX, newsRowImageLocationY);
            }
            else {
                // static header

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutUtils.getStatusBarHeight(getResources()));
                emptyHeaderContainer.setLayoutParams(params);

                LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                shadow.setLayoutParams(shadowParams);

                newsImage.setVisibility(View.GONE);
            }

            // Width grows from the row image width to the screen width and height to
            // expandedImageHeight while the view moves to the top-left corner. Both run over 300
            // ms, so the thumbnail grows into the full-width header.
            if(newsRowType == 10
                    || newsRowType == 11) {
                newsImage.setVisibility(View.VISIBLE);
                LayoutUtils.ResizeAnimation animation = new LayoutUtils.ResizeAnimation(newsImage, (int) newsRowImageWidth, screenWidth, (int) newsRowImageHeight, expandedImageHeight);
                animation.setDuration(300);
                newsImage.startAnimation(animation);
                newsImage.animate().setDuration(300).x(0).y(0);
            }


            animatingBgCenter.animate().setDuration(300).setStartDelay(0);

            // The top and bottom backgrounds get the heights computed above and the same 300 ms
            // duration as the image.
            LayoutUtils.expandViewHeight(animatingBgTop, newsRowLocationY, 300);
            LayoutUtils.expandViewHeight(animatingBgBottom, bottomAnimationViewHeight, 300);


            // Details are bound after 300 ms, matching the animation duration, so text appears
            // once the transition has finished. With no item, nothing is bound; the content-view
            // event uses the item URL as its id.
            if(newsItem != null) {
                newsImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNewsDetails();

                        // Log event
                        Answers.getInstance().logContentView(new ContentViewEvent()
                                .putContentName("Show news details from BDNEWS24")
                                .putContentType("News details view")
                                .putContentId(newsItem.getUrl()));

                    }
                }, 300);
            }


            // The footer container is looked up here because both banner loaders add their views
            // to it.
            adDetailContainer = (LinearLayout) findViewById(R.id.llAdDetail);
            // check if footer is enabled
            if(AppPreferences.isNewsDetailsFooterAdEnabled(this)) {
                loadFbBannerAd();
            }


            // check if the fullscreen ad is enabled and due, and this is not a favourite news item
            final int counter = AppPreferences.getDetailViewLaunchCounter(this);
            // The counter counts launches since the last interstitial request. When it is a
            // multiple of the frequency, the ad is requested and the counter resets to 1;
            // otherwise it increments. With frequency 3: 1 becomes 2, 2 becomes 3, and 3 triggers
            // the ad and resets to 1, giving one request per three launches. A null favourite flag
            // counts as not favourite, and favourites still advance the counter. The frequency
            // must be non-zero, because modulo by zero throws ArithmeticException.
            if((newsItem.getIsFavourite() == null || !newsItem.getIsFavourite())
                    && AppPreferences.isNewsDetailsFullscreenAdEnabled(this)
                    && counter % AppPreferences.getAdsFrequencyNewsDetailViewFullscreen(this) == 0) {
                loadFbInterstitialAd();
                AppPreferences.setDetailViewLaunchCounter(this, 1);
            }
            else {
                Timber.d("setupFbInterstitial -> ignoring, this is a favourite news item (fullscreen ad frequency: %s | counter: %s)", AppPreferences.getAdsFrequencyNewsDetailViewFullscreen(this), counter);
                AppPreferences.setDetailViewLaunchCounter(this, counter + 1);
            }

        }
    }


    @Override
    public void onBackPressed() {
        // The Facebook interstitial is preferred; the AdMob one is only considered when the
        // Facebook one is not loaded. The activity finishes in every case without calling
        // super.onBackPressed.
        if(AppPreferences.isNewsDetailsFullscreenAdEnabled(this)
                && fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
        }
        else if(AppPreferences.isNewsDetailsFullscreenAdEnabled(this)
                && admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
            admobInterstitialAd.show();
        }

        finish();
    }


    /**
     * Binds the item to the views and builds the WebView body. It runs on the main thread via
     * postDelayed from onCreate and needs both newsItem and newsFeed set.
     */
    private void loadNewsDetails()
    {
        // One Google Analytics event and one event through the NewsRepository analytics instance
        // are sent per opened article, both carrying the title.
        Tracker t = getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("News item detail view")
                .setAction("show news details from " + newsItem.getNewsFeedId()+ "news source")
                .setLabel(newsItem.getTitle())
                .setValue(1)
                .build());

        // Log analytics event
        Bundle bundle = new Bundle();
        bundle.putString("news_title", newsItem.getTitle());
        NewsRepository.getInstance(this).getAnalytics().logEvent("detail_selected", bundle);

        titleView.setText(newsItem.getTitle());
        authorView.setText(newsFeed.getTitle(this).trim());

        // An empty description leaves the description view with its layout text and skips the
        // WebView load, so the body stays blank.
        if (!TextUtils.isEmpty(newsItem.getDescription())) {
            descriptionView.setText(newsItem.getDescription());
        }

        if(!TextUtils.isEmpty(newsItem.getDescription()) ) {
            String bodyText = newsItem.getDescription();

            detailsWebView.clearCache(true);
            StringBuilder sb;

            // fromHtml(String) is deprecated from API 24 in favour of the flags overload; LEGACY
            // mode keeps the older block spacing. The text result has entities decoded and tags
            // turned into spans, so markup reaches the scans below only where the description held
            // it as escaped text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sb = new StringBuilder(Html.fromHtml(bodyText, Html.FROM_HTML_MODE_LEGACY).toString());
            } else {
                sb = new StringBuilder(Html.fromHtml(bodyText).toString());
            }


            // stretch every width attribute to 100%, continuing after each closing quote
            int fromIndex, toIndex;
            // Each pass finds the next width=" and the quote that ends its value, replaces the
            // value with 100%, then searches on from that quote position. Example: width="640"
            // becomes width="100%". The loop ends when no width= remains or a value has no closing
            // quote; both cases leave toIndex at -1.
            toIndex = 0;
            while (toIndex != -1) {
                fromIndex = sb.indexOf("width=\"", toIndex);
                toIndex = sb.indexOf("\"", fromIndex + "width=\"".length());

                if(fromIndex != -1 && toIndex != -1) {
                    sb.replace(fromIndex + "width=\"".length(), toIndex, "100%");
                }

                if(fromIndex == -1) {
                    toIndex = fromIndex;
                }

                Timber.d("lastImageStartIndex: %s", toIndex);
            }

            // add line breaks after every image tag
            toIndex = 0;
            // Each pass finds the next <img and the first /> after it, then inserts two <br> tags
            // after that />. The next search starts at that /> so it moves past the current tag.
            // Example: <img src="a"/> becomes <img src="a"/><br><br>. An image closed with a plain
            // > gets its breaks after the next /> instead, if one exists.
            while (toIndex != -1) {
                fromIndex = sb.indexOf("<img", toIndex);
                toIndex = sb.indexOf("/>", fromIndex);

                if(fromIndex != -1 && toIndex != -1) {
                    sb.insert(toIndex + "/>".length(), "<br><br>");
                }

                if(fromIndex == -1) {
                    toIndex = fromIndex;
                }
            }


            // A null base URL makes the page load as about:blank, so only absolute URLs in the
            // body resolve.
            detailsWebView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
        }

        // Without a date the subtitle ends in a bare dash, as in "Title - ".
        String date = "";
        if (newsItem.getDate() != null) {
            date = DateFormatter.formatRelativeDateTime(this, newsItem.getDate());
        }


        subTitleView.setText(String.valueOf(newsItem.getTitle() + " - " + date));


        // The shared text is the description, a blank line, the article URL, a blank line and the
        // promo string. The listener is only attached once details are bound.
        btnShareNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareText = newsItem.getDescription() + "\n\n" + newsItem.getUrl() +
                        "\n\n" + getString(R.string.share_news_promo);

                // Share news
                AppUtils.shareNews(NewsDetailsActivity.this, newsItem.getTitle(), shareText);
            }
        });

        // animate views
        newsDetailsAndShadowContainer.animate().setStartDelay(0).setDuration(100).alpha(1f);
        // Fields fade to full opacity in 30 ms steps from the title down to the WebView, each over
        // 100 ms, so the last one finishes 250 ms after this call.
        titleView.animate().setStartDelay(0).setDuration(100).alpha(1f);
        separatorTitle.animate().setStartDelay(30).setDuration(100).alpha(1f);
        subTitleView.animate().setStartDelay(60).setDuration(100).alpha(1f);
        authorView.animate().setStartDelay(90).setDuration(100).alpha(1f);
        descriptionView.animate().setStartDelay(120).setDuration(100).alpha(1f);
        detailsWebView.animate().setStartDelay(150).setDuration(100).alpha(1f);
    }


    /**************************************
     ADS HANDLER
     **************************************/

    private NativeAdViewAttributes nativeAdStyle = new NativeAdViewAttributes();
    /**
     * Requests a Facebook native ad whose placement id comes from Remote Config, under the key
     * named by a string resource. On error the AdMob banner is loaded instead; on success the ad
     * is rendered into the footer.
     */
    private void loadFbBannerAd() {
        fbBannerAd = new NativeAd(NewsDetailsActivity.this,
                FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_fb_banner_native_detail)));
        fbBannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Timber.d("FB banner onError: " + adError.getErrorMessage());
                loadAdmobBannerAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Renders only when the callback is for the ad this activity currently holds.
                if(fbBannerAd != null && fbBannerAd == ad) {
                    showFbBannerAd();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Log event
                Answers.getInstance().logCustom(new CustomEvent("Ads")
                        .putCustomAttribute("onAdClicked", "FB native ad (NewsDetailsActivity)"));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Log event
                Answers.getInstance().logCustom(new CustomEvent("Ads")
                        .putCustomAttribute("onLoggingImpression", "FB native ad (NewsDetailsActivity)"));
            }
        });
        fbBannerAd.loadAd();
    }


    /**
     * Adds a medium-rectangle AdMob banner to the footer and requests it at once; the unit id
     * comes from Remote Config.
     */
    private void loadAdmobBannerAd() {
        AdView adView = new AdView(this);
        adView.setAdUnitId(FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_admob_banner_detail)));
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adDetailContainer.addView(adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Clears the footer before rendering and styles the native template white with black text and
     * button, then inserts it first. The container background turns black once an ad is shown.
     */
    private void showFbBannerAd() {
        if(fbBannerAd != null && fbBannerAd.isAdLoaded()) {
            adDetailContainer.removeAllViews();

            nativeAdStyle.setBackgroundColor(ActivityCompat.getColor(this, R.color.white));
            nativeAdStyle.setTitleTextColor(ActivityCompat.getColor(this, R.color.black));
            nativeAdStyle.setDescriptionTextColor(ActivityCompat.getColor(this, R.color.black));
            nativeAdStyle.setButtonTextColor(ActivityCompat.getColor(this, R.color.black));
            nativeAdStyle.setButtonColor(ActivityCompat.getColor(this, R.color.black));

            NativeAdView.Type adSize = NativeAdView.Type.HEIGHT_100;

            View adView = NativeAdView.render(this, fbBannerAd, adSize, nativeAdStyle);
            adDetailContainer.addView(adView, 0);
            adDetailContainer.setBackgroundColor(Color.BLACK);
        }
    }


    /**
     * Only loads the Facebook interstitial; onBackPressed shows it later. On error the AdMob
     * interstitial is requested as a fallback.
     */
    private void loadFbInterstitialAd() {
        fbInterstitialAd = new InterstitialAd(NewsDetailsActivity.this,
                FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_fb_interstitial)));
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

                Timber.d("FB Interstitial is onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Timber.d("FB Interstitial onInterstitialDismissed");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Timber.d("FB Interstitial onError " + adError.getErrorMessage());
                loadAdmobInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Timber.d("FB Interstitial onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Log event
                Answers.getInstance().logCustom(new CustomEvent("Ads")
                        .putCustomAttribute("onAdClicked", "FB Interstitial ad (NewsDetailsActivity)"));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Log event
                Answers.getInstance().logCustom(new CustomEvent("Ads")
                        .putCustomAttribute("onLoggingImpression", "FB Interstitial ad (NewsDetailsActivity)"));
            }
        });

        fbInterstitialAd.loadAd();
    }

    /**
     * Fallback interstitial whose load outcomes are only logged; onBackPressed shows it if it
     * finished loading.
     */
    private void loadAdmobInterstitialAd() {
        admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitialAd.setAdUnitId(FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_admob_interstitial)));
        admobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Timber.d("Admob Interstitial is loaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Timber.d("Admob Interstitial loading error code: " + i);
            }
        });

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        admobInterstitialAd.loadAd(adRequest);
    }

}
