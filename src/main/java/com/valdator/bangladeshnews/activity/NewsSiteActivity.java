/*
 * Shows one news site in a WebView, opened with a grow animation that starts from the bounds of
 * the tapped card and its image, which arrive as intent extras. While the page loads, a horizontal
 * bar in the site's colour slides in from the left; once progress passes 50 the bar completes, and
 * a second later the app bar slides down and the refresh spinner stops. The pageLoaded and
 * loadAnimationStarted flags are shared by the two web clients, swipe refresh and back navigation,
 * and each of these resets them before a new load. Toggling the favourite button writes to the
 * stored site list and announces the change on the EventBus. Facebook ads load first and fall back
 * to AdMob on error; a loaded interstitial is shown when the screen is left.
 */
package com.valdator.bangladeshnews.activity;

import android.support.v4.graphics.ColorUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import timber.log.Timber;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.NewsSite;
import com.valdator.bangladeshnews.data.NewsSites;
import com.valdator.bangladeshnews.data.eventbus.EventUpdateNewsSites;
import com.valdator.bangladeshnews.repository.NewsRepository;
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
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.greenrobot.eventbus.EventBus;

public class NewsSiteActivity extends BaseActivity {

	public static final String EXTRA_NEWS_SITE = NewsSiteActivity.class.getSimpleName() + ".EXTRA_NEWS_SITE";

	public static final String EXTRA_RECTANGLE_LOCATION_X = NewsSiteActivity.class.getSimpleName() + "EXTRA_NEWS_SITE_RECTANGLE_LOCATION_X";
	public static final String EXTRA_RECTANGLE_LOCATION_Y = NewsSiteActivity.class.getSimpleName() + "EXTRA_NEWS_SITE_RECTANGLE_LOCATION_Y";
	public static final String EXTRA_RECTANGLE_WIDTH = NewsSiteActivity.class.getSimpleName() + "EXTRA_NEWS_SITE_RECTANGLE_WIDTH";
	public static final String EXTRA_RECTANGLE_HEIGHT = NewsSiteActivity.class.getSimpleName() + "EXTRA_NEWS_SITE_RECTANGLE_HEIGHT";

	public static final String EXTRA_IMAGE_LOCATION_X = NewsSiteActivity.class.getSimpleName() + "EXTRA_NEWS_SITE_IMAGE_LOCATION_X";
	public static final String EXTRA_IMAGE_LOCATION_Y = NewsSiteActivity.class.getSimpleName() + "EXTRA_NEWS_SITE_IMAGE_LOCATION_Y";
	public static final String EXTRA_IMAGE_WIDTH = NewsSiteActivity.class.getSimpleName() + "EXTRA_NEWS_SITE_IMAGE_WIDTH";
	public static final String EXTRA_IMAGE_HEIGHT = NewsSiteActivity.class.getSimpleName() + "EXTRA_NEWS_SITE_IMAGE_HEIGHT";

	private View statusBarBg;
	private SwipeRefreshLayout swipeRefresh;
	private ImageView shareButton;
	private Toolbar toolbar;
	private ImageView favouriteButton;
	private LinearLayout footerAdContainer;

	private CoordinatorLayout coordinatorLayout;
	private AppBarLayout appBarLayout;
	private View animatingBg;
	private SimpleDraweeView coverImage;
	private View progressBarContainerBg;
	private FrameLayout progressBarContainer;
	private View progressBarColor;
	private View progressBarAnimatingEnd;
	private WebView webView;

	private int screenWidth;
	private int screenHeight;
	private int statusBarHeight;

	private NewsSite newsSite;
	private boolean loadAnimationStarted;
	private boolean pageLoaded;
	private NativeAd fbBannerAd;
	private NativeAdViewAttributes adStyle;
	private InterstitialAd fbInterstitialAd;
	private com.google.android.gms.ads.InterstitialAd admobInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news_site);

		// The screen view is sent before the extras are checked, so it is recorded even when the
		// activity returns early below.
		Tracker tracker = getTracker();
		tracker.setScreenName("NewsSiteActivity");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		statusBarBg = findViewById(R.id.statusbar_bg);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
		appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
		animatingBg = findViewById(R.id.animating_bg);
		coverImage = (SimpleDraweeView) findViewById(R.id.image);
		progressBarContainerBg = findViewById(R.id.horizontal_progress_bar_container_bg);
		progressBarContainer = (FrameLayout) findViewById(R.id.horizontal_progress_bar_container);
		progressBarColor = findViewById(R.id.horizontal_progress_bar_color);
		progressBarAnimatingEnd = findViewById(R.id.horizontal_progress_bar_animating_end);
		webView = (WebView) findViewById(R.id.news_item_webview);
		favouriteButton = (ImageView) findViewById(R.id.btn_favourite);
		footerAdContainer = (LinearLayout) findViewById(R.id.footer_ad);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		shareButton = (ImageView) findViewById(R.id.btn_share);

		/* Setup Facebook ads
		 */
		adStyle = new NativeAdViewAttributes();

		/* Setup WebView
		 */
		webView.setWebViewClient(new NewsWebViewClient());
		// This client drives the progress bar and the reveal of the page; see onProgressChanged.
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollbarFadingEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setDefaultFontSize(14);
		webView.getSettings().setDomStorageEnabled(false);
		webView.clearHistory();
		webView.clearFormData();
		// Passing true also removes cached files on disk, so each opened site is fetched from the
		// network.
		webView.clearCache(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setLongClickable(true);

		screenHeight = LayoutUtils.getScreenHeight(NewsSiteActivity.this);
		screenWidth = LayoutUtils.getScreenWidth(NewsSiteActivity.this);
		statusBarHeight = LayoutUtils.getStatusBarHeight(getResources());

		statusBarBg.getLayoutParams().height = statusBarHeight;

		// The container spans the full screen width and starts translated one full width to the
		// left, fully offscreen; onProgressChanged moves it toward 0 as the page loads.
		FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(screenWidth, getResources().getDimensionPixelSize(R.dimen.horizontal_progressbar_height));
		progressBarParams.gravity = Gravity.BOTTOM;
		progressBarContainer.setLayoutParams(progressBarParams);
		progressBarContainer.setTranslationX(-screenWidth);

		// Without a site extra, everything after this point is skipped: no page, no toolbar, no
		// button listeners and no ads.
		if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey(EXTRA_NEWS_SITE)) {
			return;
		}

		Bundle extras = getIntent().getExtras();

		// From here on newsSite is read without a null check.
		newsSite = extras.getParcelable(EXTRA_NEWS_SITE);
		getTracker().send(new HitBuilders.EventBuilder().setCategory("NewsSiteActivity").setAction("Open news site").setLabel("Show " + newsSite.getTitlePrimaryLanguage() + " news site").setValue(1L).build());

		Bundle openParams = new Bundle();
		openParams.putString("title_lang", newsSite.getTitlePrimaryLanguage());
		NewsRepository.getInstance(this).getAnalytics().logEvent("site_opened", openParams);
		Answers.getInstance().logCustom(new CustomEvent("News sites").putCustomAttribute("Open news site", newsSite.getTitlePrimaryLanguage()));


		favouriteButton.setSelected(newsSite.isFavourite());

		Timber.d("Loading news site with url: %s", newsSite.getLink(NewsSiteActivity.this));
		webView.loadUrl(newsSite.getLink(NewsSiteActivity.this));

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.back_btn);
		toolbar.setTitle(newsSite.getTitle(NewsSiteActivity.this));
		toolbar.setTitleTextColor(ContextCompat.getColor(NewsSiteActivity.this, R.color.white));
		setSupportActionBar(toolbar);

		// An alpha of 51 out of 255 gives the track about 20% of the site colour's opacity, so the
		// solid bar drawn over it stands out.
		progressBarContainerBg.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(newsSite.getColorCode()), 51));
		progressBarColor.setBackgroundColor(Color.parseColor(newsSite.getColorCode()));
		progressBarAnimatingEnd.setBackgroundColor(Color.parseColor(newsSite.getColorCode()));
		// The bar's leading end slides left by the animating-area dimension and back again every
		// 500 ms without end; clearAnimation in onProgressChanged stops it once the page loads.
		Animation animationEnd = new TranslateAnimation(0f, -getResources().getDimensionPixelSize(R.dimen.horizontal_progressbar_animating_area), 0, 0f);
		animationEnd.setRepeatCount(ObjectAnimator.INFINITE);
		animationEnd.setRepeatMode(ValueAnimator.REVERSE);
		animationEnd.setInterpolator(new AccelerateDecelerateInterpolator());
		animationEnd.setDuration(500);
		progressBarAnimatingEnd.startAnimation(animationEnd);

		statusBarBg.setBackgroundColor(Color.parseColor(newsSite.getColorCode()));
		// Posted so the app bar has been measured; it is moved up by its own height and hidden
		// until the page loads.
		appBarLayout.post(() -> {
			appBarLayout.setTranslationY(-appBarLayout.getHeight());
			appBarLayout.setBackgroundColor(Color.parseColor(newsSite.getColorCode()));
		});

		// After layout, the refresh spinner is placed below the toolbar, and the content is padded
		// by the toolbar height minus the status bar height.
		toolbar.post(() -> {
			swipeRefresh.setProgressViewOffset(false, 0, toolbar.getHeight());
			swipeRefresh.setPadding(0, toolbar.getHeight() - statusBarHeight, 0, 0);
		});

		// getInt returns 0 for a missing key, so without these extras the animation starts from
		// the top-left corner at zero size.
		int rectangleAnimationStartLocationX = extras.getInt(EXTRA_RECTANGLE_LOCATION_X);
		int rectangleAnimationStartLocationY = extras.getInt(EXTRA_RECTANGLE_LOCATION_Y);

		int rectangleWidth = extras.getInt(EXTRA_RECTANGLE_WIDTH);
		int rectangleHeight = extras.getInt(EXTRA_RECTANGLE_HEIGHT);
		animatingBg.setX(rectangleAnimationStartLocationX);
		animatingBg.setY(rectangleAnimationStartLocationY);
		animatingBg.setLayoutParams(new FrameLayout.LayoutParams(rectangleWidth, rectangleHeight));

		int imageAnimationStartLocationX = extras.getInt(EXTRA_IMAGE_LOCATION_X);
		int imageAnimationStartLocationY = extras.getInt(EXTRA_IMAGE_LOCATION_Y);
		int imageWidth = extras.getInt(EXTRA_IMAGE_WIDTH);
		int imageHeight = extras.getInt(EXTRA_IMAGE_HEIGHT);

		coverImage.setX(imageAnimationStartLocationX);
		coverImage.setY(imageAnimationStartLocationY);
		coverImage.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));
		coverImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		coverImage.setImageURI(newsSite.getImage());

		// Posted so the layout params set above are applied before the resize animations read the
		// starting sizes.
		animatingBg.post(() -> {

			/* Animate background rectangle
			 */
			Animation bgSizeAnimation = new LayoutUtils.ResizeAnimation(animatingBg, rectangleWidth, screenWidth, rectangleHeight, screenHeight);
			bgSizeAnimation.setDuration(300);
			animatingBg.startAnimation(bgSizeAnimation);
			animatingBg.animate().translationX(0).translationY(0);

			statusBarBg.animate().alpha(1f);

			// The 300 ms delay lets the progress bar fade in only after the background has
			// finished growing.
			progressBarContainerBg.animate().setStartDelay(300).alpha(1f);
			progressBarContainer.animate().setStartDelay(300).alpha(1f);

			// The cover image grows to 1.5 times its size and is centred. For example, on a 1080
			// px wide screen a 200 px wide image becomes 300 px wide at x = 540 - 150 = 390.
			coverImage.animate().x((screenWidth / 2 - (int) (imageWidth * 1.5) / 2)).y(screenHeight / 2 - (int) (imageHeight * 1.5) / 2).setDuration(400).setInterpolator(new DecelerateInterpolator());
			Animation coverImageSizeAnimation = new LayoutUtils.ResizeAnimation(coverImage, imageWidth, (int) (imageWidth * 1.5), imageHeight, (int) (imageHeight * 1.5));
			coverImageSizeAnimation.setDuration(400);
			coverImage.startAnimation(coverImageSizeAnimation);

		});

		// The in-memory site is toggled first; then its stored copy is found by id and the whole
		// list is saved. If no stored site has that id, nothing is saved, posted or logged,
		// although the button state has already changed.
		favouriteButton.setOnClickListener(view -> {
			newsSite.setFavourite(!newsSite.isFavourite());
			favouriteButton.setSelected(newsSite.isFavourite());

			NewsSites newsSites = AppPreferences.getNewsSites(this);
			for (NewsSite site : newsSites.getNewsSites()) {
				if (site.getId().equals(newsSite.getId())) {
					site.setFavourite(newsSite.isFavourite());
					AppPreferences.setNewsSites(this, newsSites);
					EventBus.getDefault().post(new EventUpdateNewsSites(true));
					Timber.d("likeBtn.clicked() -> newsSiteId: %s | isFavourite: %s", site.getId(), site.isFavourite());

					if (newsSite.isFavourite()) {
						Answers.getInstance().logCustom(new CustomEvent("Favourite news sites").putCustomAttribute("News site added to favourites", newsSite.getTitlePrimaryLanguage()));
						getTracker().send(new HitBuilders.EventBuilder().setCategory("Favourite news sites").setAction("News site added to favourites")
								.setLabel("Site '" + newsSite.getTitlePrimaryLanguage() + "' added to favourites")
								.setValue(1L).build());

						Bundle params = new Bundle();
						params.putString("site", newsSite.getTitlePrimaryLanguage());
						NewsRepository.getInstance(this).getAnalytics().logEvent("fav_added", params);
					}
					else {
						Answers.getInstance().logCustom(new CustomEvent("Favourite news sites").putCustomAttribute("News site removed from favourites", newsSite.getTitlePrimaryLanguage()));
						getTracker().send(new HitBuilders.EventBuilder().setCategory("Favourite news sites").setAction("News site removed from favourites")
								.setLabel("Site '" + newsSite.getTitlePrimaryLanguage() + "' removed from favourites")
								.setValue(1L).build());

						Bundle params = new Bundle();
						params.putString("site", newsSite.getTitlePrimaryLanguage());
						NewsRepository.getInstance(this).getAnalytics().logEvent("fav_removed", params);
					}

					// Stops at the first matching id, so at most one save and one event happen per
					// click.
					break;
				}
			}
		});

		/* Show Facebook footer banner ad with admob fallback
		 */
		if (AppPreferences.isNewsSiteDetailsFooterAdEnabled(this)) {
			loadFbBannerAd();
		}

		/* Preload interstitial ads if needed
		 */
		int launchCounter = AppPreferences.getNewsSiteDetailViewLaunchCounter(this);
		if (AppPreferences.isNewsSiteDetailsFullscreenAdEnabled(NewsSiteActivity.this) && launchCounter % AppPreferences.getAdsFrequencyNewsSiteDetailViewFullscreen(this) == 0) {
			loadFbInterstitial();
			AppPreferences.setNewsSiteDetailViewLaunchCounter(this, 1);
		}
		else {
			Timber.d("setupFbInterstitial -> ignoring (fullscreen ad frequency: %s | counter: %s)", AppPreferences.getAdsFrequencyNewsSiteDetailViewFullscreen(this), launchCounter);
			launchCounter++;
			AppPreferences.setNewsSiteDetailViewLaunchCounter(this, launchCounter);
		}

		/* Setup swipe refresh layout
		 */
		swipeRefresh.setOnRefreshListener(() -> {
			pageLoaded = false;
			loadAnimationStarted = false;
			webView.reload();
		});

		shareButton.setOnClickListener(view -> {
			Answers.getInstance().logShare(new ShareEvent()
					.putContentName("Share from news site detail view")
					.putContentType("Share news url")
					.putContentId(webView.getUrl()));

			getTracker().send(new HitBuilders.EventBuilder().setCategory("Share news url").setAction("Share from news site detail view")
					.setLabel("Share url from " + newsSite.getTitlePrimaryLanguage() + " news site")
					.setValue(1L).build());

			Bundle params = new Bundle();
			params.putString("url", newsSite.getTitlePrimaryLanguage());
			NewsRepository.getInstance(this).getAnalytics().logEvent("url_shared", params);

			// The current WebView URL is shared, which can be a page the user navigated to rather
			// than the site's home link.
			AppUtils.shareNews(NewsSiteActivity.this, "", webView.getUrl() + "\n\n" + getString(R.string.share_news_promo));
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		switch (item.getItemId()) {
			// The toolbar's up arrow passes false, so it always leaves the screen, while the back
			// key first steps back through the web history.
			case android.R.id.home:
				goBackOrFinish(false);
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pausing the WebView stops its page activity while the screen is not in the foreground;
		// onResume restarts it.
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		webView.onResume();
	}

	@Override
	public void onBackPressed() {
		goBackOrFinish(true);
	}

	private void goBackOrFinish(boolean pressedBackHardwareKey) {

		// Going back in the web history keeps the screen open and shows the spinner until the
		// earlier page reports progress again.
		if (pressedBackHardwareKey && webView.canGoBack()) {
			loadAnimationStarted = false;
			pageLoaded = false;
			swipeRefresh.setRefreshing(true);
			webView.goBack();
		}
		else {

			// The Facebook interstitial is preferred; the AdMob one exists only after a Facebook
			// load error. The ad is shown while the screen finishes behind it.
			if (AppPreferences.isNewsSiteDetailsFullscreenAdEnabled(this) && fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
				fbInterstitialAd.show();
			}
			else if (AppPreferences.isNewsSiteDetailsFullscreenAdEnabled(this) && admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
				admobInterstitialAd.show();
			}

			// Below API 18 the old clearView call blanks the page; newer versions load about:blank
			// instead, so the site's page stops before finish.
			if (Build.VERSION.SDK_INT < 18) {
				webView.clearView();
			}
			else {
				webView.loadUrl("about:blank");
			}
			finish();
			// Zero animations remove the exit transition, so the screen closes at once.
			overridePendingTransition(0, 0);
		}
	}

	private void loadFbBannerAd() {
		// The placement id comes from remote config, with the string resource as the key.
		fbBannerAd = new NativeAd(this, FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_fb_banner_news_site_footer)));
		fbBannerAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				Timber.d(adError.getErrorMessage(), "FB banner onError");
				// On a Facebook error the footer falls back to an AdMob banner in the same
				// container.
				loadAdmobBanner();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ignores callbacks for any ad other than the one currently held in the field.
				if (fbBannerAd != null && fbBannerAd == ad) {
					showFbBannerAd();
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				Answers.getInstance().logCustom(new CustomEvent("Ads").putCustomAttribute("onAdClicked", "FB footer ad (NewsSiteActivity)"));
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Answers.getInstance().logCustom(new CustomEvent("Ads").putCustomAttribute("onLoggingImpression", "FB footer ad (NewsSiteActivity)"));
			}
		});
		fbBannerAd.loadAd();
	}

	private void showFbBannerAd() {
		if (fbBannerAd != null && fbBannerAd.isAdLoaded()) {
			// Clears earlier content before rendering the native ad in the 100-height template
			// with a white background and black text.
			footerAdContainer.removeAllViews();

			adStyle.setBackgroundColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.white));
			adStyle.setTitleTextColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.black));
			adStyle.setDescriptionTextColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.black));
			adStyle.setButtonTextColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.black));
			adStyle.setButtonColor(android.support.v4.app.ActivityCompat.getColor(this, R.color.black));

			NativeAdView.Type size = NativeAdView.Type.HEIGHT_100;
			View adView = NativeAdView.render(this, fbBannerAd, size, adStyle);
			footerAdContainer.addView(adView, 0);
			// Colour 0 is fully transparent, so only the rendered ad shows in the footer.
			footerAdContainer.setBackgroundColor(0);
		}
	}

	private void loadAdmobBanner() {
		AdView admobBannerAd = new AdView(this);
		String adId = FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_admob_banner_news_site_footer));
		admobBannerAd.setAdUnitId(adId);
		admobBannerAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
		// The AdMob view is added to the container before it loads, and it fills in once the
		// request succeeds.
		footerAdContainer.addView(admobBannerAd);

		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
		admobBannerAd.loadAd(adRequest);
	}

	private void loadFbInterstitial() {
		Timber.d("setupFbInterstitial");
		// As with the banner, the placement id is read from remote config using the resource
		// string as the key.
		fbInterstitialAd = new InterstitialAd(NewsSiteActivity.this, FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_fb_interstitial_news_site_detail)));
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
				Timber.d(adError.getErrorMessage(), "FB Interstitial onError");
				// The AdMob interstitial loaded here is shown by goBackOrFinish only if it has
				// finished loading by the time the user leaves.
				loadAdmobInterstitial();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				Timber.d("FB Interstitial onAdLoaded");
			}

			@Override
			public void onAdClicked(Ad ad) {
				Answers.getInstance().logCustom(new CustomEvent("Ads").putCustomAttribute("onAdClicked", "FB Interstitial ad (NewsSiteActivity)"));
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Answers.getInstance().logCustom(new CustomEvent("Ads").putCustomAttribute("onLoggingImpression", "FB Interstitial ad (NewsSiteActivity)"));
			}
		});
		fbInterstitialAd.loadAd();
	}

	private void loadAdmobInterstitial() {
		admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		admobInterstitialAd.setAdUnitId(FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_admob_interstitial_news_site_detail_view)));
		admobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Timber.d("Admob Interstitial is loaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Timber.d("Admob Interstitial loading error code: %s", errorCode);
			}
		});

		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
		admobInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Every page start, including link taps, redirects and back navigation, clears both flags and
	 * shows the spinner, so the progress bar runs again for that page.
	 */
	private class NewsWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Timber.d("onPageStarted: %s", url);

			loadAnimationStarted = false;
			pageLoaded = false;
			swipeRefresh.setRefreshing(true);
		}
	}

	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// Returning true without ever sending resultMsg means requests to open a new window
			// produce no new window.
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			Timber.d("WebView progress: %s", newProgress);

			// Progress is treated as doubled, so the bar is full at 50 and the page counts as
			// loaded once progress passes 50; pageLoaded makes this branch run once per load.
			if (!pageLoaded && newProgress > 50) {
				progressBarContainer.animate().translationX(0f);
				Timber.d("WebPage loaded");

				pageLoaded = true;
				// loadAnimationStarted keeps the delayed reveal from being queued twice for the
				// same load.
				if (!loadAnimationStarted) {
					loadAnimationStarted = true;

					// Waits one second after the bar fills before fading the bar out, stopping the
					// pulse, sliding the app bar in and stopping the spinner.
					progressBarContainer.postDelayed(() -> {
						if (progressBarContainer != null) {
							coordinatorLayout.animate().alpha(1f);
							appBarLayout.animate().alpha(1f);
							statusBarBg.animate().alpha(0f);

							progressBarAnimatingEnd.clearAnimation();
							progressBarAnimatingEnd.animate().translationX(0f);
							progressBarContainer.animate().setStartDelay(0).alpha(0f);
							appBarLayout.animate().translationY(0f);
							swipeRefresh.setRefreshing(false);
							progressBarContainerBg.animate().setStartDelay(0).alpha(0f);
						}
					}, 1000);
				}

			}
			else if (!pageLoaded) {

				// The bar moves right in proportion to twice the progress. With a 1080 px screen,
				// progress 0 gives -1080 (hidden) and 25 gives -(1080 × 0.5) = -540 (half shown);
				// values above 50 are handled by the branch above.
				float animationValue = -(screenWidth * (1.0f - (float) newProgress * 2f / 100.0f));
				Timber.d("onProgressChanged(): animating to %s (%s%%)", animationValue, newProgress * 2);
				progressBarContainer.animate().translationX(animationValue);
			}
		}

		@Override
		public void onCloseWindow(WebView window) {
			Timber.d("onCloseWindow called");
		}
	}

}
