/*
 * Builds the settings tab in two passes. onCreateView inflates the layout, looks up the views the
 * fragment keeps in fields, pads the content for the navigation bar and wires the
 * join-notifications checkbox. onViewCreated then adds one notification checkbox per enabled news
 * feed, sizes the header from the screen width, restores the saved polling interval into the
 * spinner and attaches the language, feedback, rating, sharing and outbound-link handlers. Choices
 * are written through AppPreferences as the user makes them, a language change is broadcast on the
 * EventBus, and a new polling interval is handed to the job scheduler or an alarm depending on the
 * platform level. Many actions are also reported to Google Analytics and Answers before they run.
 */
package com.valdator.bangladeshnews.fragments;

import com.google.gson.JsonParser;
import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.NewsFeedManager;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.adapters.NewsPollingFrequencyAdapter;
import com.valdator.bangladeshnews.data.eventbus.EventLanguageChanged;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;
import com.valdator.bangladeshnews.util.ConfigParser;
import com.valdator.bangladeshnews.util.LayoutUtils;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.valdator.bangladeshnews.service.JobPollNewsService;
import com.valdator.bangladeshnews.view.ObservableScrollView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * SettingsTabFragment class belongs to {@link com.valdator.bangladeshnews.fragments}
 * package and it is the tab that holds app settings.
 */
public class SettingsTabFragment extends BaseFragment {

    // top level components
    private View contentContainer;
    /**
     * Root of the inflated layout; every other view field is looked up from it in onCreateView, so
     * they are all null until that method has run.
     */
    private View rootView;

    // settings screen components
    private LinearLayout headerContainer;
    /**
     * Given the same computed height as headerContainer in onViewCreated, so the two stay the same
     * size on every screen.
     */
    private View transparentHeaderArea;

    /**
     * Reports scroll offsets to the listener set in onViewCreated, which fades shadowView in, and
     * also receives the selected news feed index taken from the fragment arguments.
     */
    private ObservableScrollView scrollView;
    private TextView appTitle;

    private FrameLayout primaryLanguageButton;
    private FrameLayout secondaryLanguageButton;

    private FrameLayout rateButton;
    private FrameLayout emailButton;
    private FrameLayout fanButton;
    private FrameLayout shareButton;
    private FrameLayout bookkeeperButton;
    private FrameLayout banglaTelevisionButton;
    private FrameLayout banglaRadioButton;

    private CheckBox joinNotificationsCheckbox;
    private LinearLayout pollingFrequencyButton;
    private Spinner pollingFrequencySpinner;
    /**
     * Spinner labels in the order 1, 2, 4, 8 and 24 hours. The position of each label is the index
     * that onItemSelected and updatePollingFrequencyIndex map to an interval, so all three must
     * change together.
     */
    private ArrayList<String> pollingFrequencyOptions;
    private NewsPollingFrequencyAdapter pollingFrequencyAdapter;
    private TextView pollingFrequencyTitle;

    private TextView thanksTextView;
    private View shadowView;

    /**
     * Header height in pixels. It stays Integer.MIN_VALUE until onViewCreated measures the screen,
     * and the scroll listener divides by it to get the shadow opacity.
     */
    private int headerHeight;

    /**
     * Starts with whatever the layout holds; onViewCreated appends one inflated checkbox row per
     * enabled feed.
     */
    private LinearLayout notificationsContainer;
    /**
     * These containers wrap whole sections, so onViewCreated can hide a section with View.GONE
     * instead of wiring its button.
     */
    private LinearLayout bookkeeperContainer;
    private LinearLayout televisionContainer;
    private LinearLayout radioContainer;

    private TextView radioTitle;

    /**
     * Creates instance of SettingsTabFragment class.
     *
     * @return Instance of {@link SettingsTabFragment} class.
     */
    public static SettingsTabFragment newInstance(int selectedNewsFeedIndex) {
        SettingsTabFragment fragment = new SettingsTabFragment();

        Bundle args = new Bundle();
        // The index is stored in the arguments bundle, which the framework restores when it
        // recreates the fragment, so onViewCreated reads it from there rather than from a field.
        args.putInt(AppConstants.ARG_SELECTED_NEWS_FEED_INDEX, selectedNewsFeedIndex);
        fragment.setArguments(args);

        return fragment;
    }

    ///////////////////////////////////////////////////////////////////////////
    // LIFECYCLE METHODS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_tab, null);

        // A screen-view hit is sent each time the view is created, so returning to this tab after
        // its view was destroyed counts as a new view.
        Tracker tracker = getTracker();
        tracker.setScreenName("SettingsTabFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        contentContainer = rootView.findViewById(R.id.content_container);
        headerContainer = (LinearLayout) rootView.findViewById(R.id.header_container);
        transparentHeaderArea = rootView.findViewById(R.id.transparent_header_area);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.content_scroll_container);

        appTitle = (TextView) rootView.findViewById(R.id.title);

        secondaryLanguageButton = (FrameLayout) rootView
                .findViewById(R.id.btn_select_language_secondary);
        primaryLanguageButton = (FrameLayout) rootView
                .findViewById(R.id.btn_select_language_primary);

        notificationsContainer = (LinearLayout) rootView
                .findViewById(R.id.notifications_settings_container);

        shadowView = rootView.findViewById(R.id.shadow);
        thanksTextView = (TextView) rootView.findViewById(R.id.text_thanks_for_translating);

        bookkeeperContainer = (LinearLayout) rootView.findViewById(R.id.container_bookkeeper);
        televisionContainer = (LinearLayout) rootView.findViewById(R.id.container_television);
        radioContainer = (LinearLayout) rootView.findViewById(R.id.container_radio);

        radioTitle = (TextView) rootView.findViewById(R.id.radio_title);

        joinNotificationsCheckbox = (CheckBox) rootView
                .findViewById(R.id.checkbox_join_notifications);
        pollingFrequencyButton = (LinearLayout) rootView
                .findViewById(R.id.settings_news_polling_frequency_selector_btn);
        pollingFrequencySpinner = (Spinner) rootView.findViewById(R.id.selector_news_polling_frequency);
        pollingFrequencyTitle = (TextView) rootView.findViewById(R.id.title_news_polling_frequency);

        emailButton = (FrameLayout) rootView.findViewById(R.id.btn_send_us_an_email);
        fanButton = (FrameLayout) rootView.findViewById(R.id.btn_be_our_fan);
        rateButton = (FrameLayout) rootView.findViewById(R.id.btn_rate_us);
        shareButton = (FrameLayout) rootView.findViewById(R.id.btn_share);
        bookkeeperButton = (FrameLayout) rootView.findViewById(R.id.btn_show_bookkeeper);
        banglaTelevisionButton = (FrameLayout) rootView
                .findViewById(R.id.btn_show_bangla_television);
        banglaRadioButton = (FrameLayout) rootView.findViewById(R.id.btn_show_bangla_radio);

        // The navigation bar height is added to the bottom padding the layout already has, so the
        // last settings rows can scroll clear of the navigation bar.
        contentContainer.setPadding(
                contentContainer.getPaddingLeft(),
                contentContainer.getPaddingTop(),
                contentContainer.getPaddingRight(),
                contentContainer.getPaddingBottom() + LayoutUtils.getNavigationBarHeight(getActivity()));

        // Sentinel value until onViewCreated computes the real height; the scroll listener that
        // divides by headerHeight is only installed after that computation.
        headerHeight = Integer.MIN_VALUE;

        // The checkbox is set before its listener is attached, so restoring the stored value
        // neither writes it back nor logs an analytics event.
        boolean joinNotificationsEnabled = AppPreferences.isJoinNotificationsEnabled(getActivity());
        joinNotificationsCheckbox.setChecked(joinNotificationsEnabled);
        joinNotificationsCheckbox.setOnCheckedChangeListener((compoundButton, checked) -> {
            AppPreferences.setJoinNotificationsEnabled(getActivity(), checked);
            Answers.getInstance().logCustom(new CustomEvent("Settings")
                    .putCustomAttribute("Join notifications", String.valueOf(checked)));
        });

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a stored index other than Integer.MIN_VALUE is forwarded. MIN_VALUE is also the
        // default given to getInt, so it serves as the marker for no index.
        if (getArguments().containsKey(AppConstants.ARG_SELECTED_NEWS_FEED_INDEX)) {
            if (getArguments().getInt(AppConstants.ARG_SELECTED_NEWS_FEED_INDEX, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
                scrollView.setNewsFeedIndex(getArguments().getInt(AppConstants.ARG_SELECTED_NEWS_FEED_INDEX));
            }
        }

        // init notification settings
        NewsFeedManager manager = NewsFeedManager.getInstance(getActivity());
        // The stored configuration string is parsed as a JSON object, and ConfigParser reduces it
        // to the ids of the enabled feeds. A null result means no notification rows are added.
        ArrayList<String> availableFeeds = ConfigParser.parseEnabledNewsFeeds(
                new JsonParser().parse(AppPreferences.getConfiguration(getActivity())).getAsJsonObject(), manager);

        if (availableFeeds != null) {
            // Rows follow the order of manager.getFeeds(), not the order of the enabled list. A
            // feed whose id is not in that list gets no row.
            for (final NewsFeed feed : manager.getFeeds()) {
                if (availableFeeds.contains(feed.getNewsFeedId())) {
                    // Each row is a fresh inflation of the same include layout, so its title and
                    // checkbox are looked up inside that row and not in rootView.
                    LinearLayout checkBoxContainer = (LinearLayout) getActivity().getLayoutInflater()
                            .inflate(
                                    R.layout.include_settings_tab_show_news_feed_notification_checkbox,
                                    null);
                    ((TextView) checkBoxContainer.findViewById(R.id.title))
                            .setText(getString(
                                    R.string.setting_show_x_notifications,
                                    feed.getTitle(getActivity()).toUpperCase()));

                    ((CheckBox) checkBoxContainer.findViewById(R.id.checkbox))
                            .setChecked(AppPreferences.isNewsFeedNotificationEnabled(
                                    getActivity(), feed));
                    ((CheckBox) checkBoxContainer.findViewById(R.id.checkbox))
                            .setOnCheckedChangeListener((compoundButton, checked)
                                    -> {
                                // The lambda captures this iteration's feed, so each checkbox
                                // writes only its own feed's flag and puts that feed id in the
                                // attribute name. As with the join checkbox, the checked state was
                                // restored before the listener was attached, so restoring it
                                // writes and logs nothing.
                                AppPreferences.setNewsFeedNotificationEnabled(
                                        getActivity(), feed.getNewsFeedId(), checked);
                                Answers.getInstance().logCustom(new CustomEvent("Settings")
                                        .putCustomAttribute("Show " + feed.getNewsFeedId() + " notifications",
                                                String.valueOf(checked)));
                            });
                    notificationsContainer.addView(checkBoxContainer);
                }
            }
        }

        // Screen width minus the tab bar, status bar, shadow and a 1 dp gap. For example, a 1080
        // px wide screen with a 168 px tab bar, 72 px status bar, 12 px shadow and 1 dp = 3 px
        // gives 1080 - 255 = 825 px.
        headerHeight = LayoutUtils.getScreenWidth(getActivity())
                - (getResources().getDimensionPixelSize(R.dimen.tab_bar_height)
                + LayoutUtils.getStatusBarHeight(getResources())
                + getResources().getDimensionPixelSize(R.dimen.shadow_height)
                + LayoutUtils.dpToPx(getActivity(), 1));

        // The layout params are replaced outright with full width and the computed height. Each
        // params class matches the parent type of its view, FrameLayout for the header and
        // LinearLayout for the spacer.
        headerContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                headerHeight
        ));
        transparentHeaderArea.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                headerHeight
        ));

        pollingFrequencyOptions = new ArrayList<>();
        pollingFrequencyOptions.add(getString(R.string.settings_news_polling_frequency_1_hour));
        pollingFrequencyOptions.add(getString(R.string.settings_news_polling_frequency_2_hours));
        pollingFrequencyOptions.add(getString(R.string.settings_news_polling_frequency_4_hours));
        pollingFrequencyOptions.add(getString(R.string.settings_news_polling_frequency_8_hours));
        pollingFrequencyOptions.add(getString(R.string.settings_news_polling_frequency_24_hours));

        pollingFrequencyAdapter = new NewsPollingFrequencyAdapter(getActivity(), pollingFrequencyOptions);
        pollingFrequencySpinner.setAdapter(pollingFrequencyAdapter);

        // Kept in a final local because the email click handler reuses it in the subject line.
        final String appTitleText = getString(R.string.app_name) + " " + getString(R.string.app_version);
        appTitle.setText(appTitleText);

        // The stored interval in milliseconds becomes a spinner position.
        // updatePollingFrequencyIndex also shows the matching label in pollingFrequencyTitle, or
        // falls back to position 1 for a value it doesn't recognise.
        long selectedPollingFrequency = AppPreferences.getPollingFrequency(getActivity());
        int selectedPollingFrequencyIndex = updatePollingFrequencyIndex(selectedPollingFrequency);
        pollingFrequencySpinner.setSelection(selectedPollingFrequencyIndex);

        scrollView.setScrollViewListener((x, y, oldX, oldY)
                -> {
            // Opacity grows linearly with the scroll offset and is capped at 1 after a full header
            // height. With headerHeight 825, y = 412 gives about 0.5, and any y of 825 or more
            // gives 1. The float cast keeps the division from yielding only 0 or 1.
            final float percentage = (float) y / headerHeight > 1
                    ? 1 : (float) y / headerHeight;
            shadowView.setAlpha(percentage);
            Timber.d("onScrollChanged -> percentage: %s | x: %s | y: %s | oldx: %s | oldy: %s",
                    percentage, x, y, oldX, oldY);
        });

        secondaryLanguageButton.setOnClickListener(view1 -> {
            String languageValue = "bangladesh";
            if ("bangladesh".equals("nepal")) {
                languageValue = "nepal";
            }

            getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Language").setAction("Language selection")
                    .setLabel("User selected language: " + languageValue)
                    .setValue(1L).build());

            // The language is saved before EventLanguageChanged is posted, so any subscriber that
            // reads the preference while handling the event sees the new value.
            AppPreferences.setLanguage(getActivity(), languageValue);
            Answers.getInstance().logCustom(new CustomEvent("Settings")
                    .putCustomAttribute("Language", languageValue));

            EventBus.getDefault().post(new EventLanguageChanged());
        });

        primaryLanguageButton.setOnClickListener(view1 -> {
            String languageValue = "english";

            getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Language").setAction("Language selection")
                    .setLabel("User selected language: " + languageValue)
                    .setValue(1L).build());

            // Same sequence as the secondary button: tracker hit, stored preference, Answers
            // event, then the broadcast.
            AppPreferences.setLanguage(getActivity(), languageValue);
            Answers.getInstance().logCustom(new CustomEvent("Settings")
                    .putCustomAttribute("Language", languageValue));

            EventBus.getDefault().post(new EventLanguageChanged());
        });

        // The whole row forwards its click to the spinner, so tapping anywhere on the row opens
        // the dropdown.
        pollingFrequencyButton.setOnClickListener(view1 -> pollingFrequencySpinner.performClick());
        pollingFrequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
            {
                // Positions 0 to 4 map to 60, 120, 240, 480 and 1440 minutes, mirroring the label
                // order in pollingFrequencyOptions. Any other position keeps
                // AppConstants.TWO_HOURS_MILLIS. Position 2, for example, gives 240 × 60 000 = 14
                // 400 000 ms.
                long timeMillis = AppConstants.TWO_HOURS_MILLIS;

                if (position == 0) {
                    timeMillis = TimeUnit.MINUTES.toMillis(60);
                } else if (position == 1) {
                    timeMillis = TimeUnit.MINUTES.toMillis(120);
                } else if (position == 2) {
                    timeMillis = TimeUnit.MINUTES.toMillis(240);
                } else if (position == 3) {
                    timeMillis = TimeUnit.MINUTES.toMillis(480);
                } else if (position == 4) {
                    timeMillis = TimeUnit.MINUTES.toMillis(1440);
                }

                // The interval is saved first and then the title label is refreshed. The index
                // that updatePollingFrequencyIndex returns is not needed here, because the spinner
                // already shows the selection.
                AppPreferences.setPollingFrequency(getActivity(), timeMillis);
                updatePollingFrequencyIndex(timeMillis);

                // On API 23 and later the poll is scheduled through JobPollNewsService, and on
                // older versions through an alarm. Both receive the interval just chosen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    JobPollNewsService.schedulePollNewsJob(getActivity(), timeMillis);
                } else {
                    AppUtils.setupNewsPollingAlarm(getActivity(), timeMillis);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                // Ignore...
            }
        });

        if ("bangladesh".equals("bangladesh")) {
            thanksTextView.setVisibility(View.GONE);
            fanButton.setVisibility(View.VISIBLE);
            // The click is logged to Answers before the page is opened, so it is counted even when
            // no app can show the page.
            fanButton.setOnClickListener(view1
                    -> {
                Answers.getInstance().logCustom(new CustomEvent("Settings")
                        .putCustomAttribute("Action", "Fan! Go to Hawker FB page"));
                openHawkerFacebookPage();
            });
        } else if ("bangladesh".equals("nepal")){
            thanksTextView.setVisibility(View.VISIBLE);
            fanButton.setVisibility(View.VISIBLE);
            fanButton.setOnClickListener(view1 -> {
                Answers.getInstance().logCustom(new CustomEvent("Settings")
                        .putCustomAttribute("Action", "Fan! Go to Nepali Hawker FB page"));
                openNepaliHawkerFacebookPage();
            });
        } else {
            fanButton.setVisibility(View.GONE);
        }

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                Answers.getInstance().logCustom(new CustomEvent("Settings")
                        .putCustomAttribute("Action", "Contact us via Email"));

                getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Contact us").setAction("Send an email")
                        .setLabel("Send us an email [SettingsTabFragment]")
                        .setValue(1L).build());

                // ACTION_SEND with the message/rfc822 type limits the chooser to apps that accept
                // e-mail messages. The recipient comes from the string resources, the subject
                // joins the feedback label with the app title and version, and the body is a blank
                // line followed by buildDeviceInfo.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        getString(R.string.email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback) + ": "
                        + appTitleText);
                intent.putExtra(Intent.EXTRA_TEXT, "\n" + buildDeviceInfo());

                startActivity(Intent.createChooser(
                        intent, getString(R.string.feedback)));
            }
        });

        // The Answers event and the rating-dialog-shown flag are recorded only when a network is
        // available, but rateApp runs in every case.
        rateButton.setOnClickListener(v -> {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                Answers.getInstance().logCustom(new CustomEvent("Ratings")
                        .putCustomAttribute("Action", "Rate application from Settings tab"));
                AppPreferences.setRatingDialogShown(getActivity(), true);
            }
            rateApp();
        });

        shareButton.setOnClickListener(view1
                -> {
            // The share is reported to both Google Analytics and Answers before AppUtils.shareApp
            // starts it.
            getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Application").setAction("Share")
                    .setLabel("Share application [SettingsTabFragment]")
                    .setValue(1L).build());

            Answers.getInstance().logShare(new ShareEvent()
                    .putMethod("Share app via SettingsTab")
                    .putContentName("Share Hawker")
                    .putContentType("Settings Tab")
                    .putContentId("viewShareBtn.onClick()"));
            AppUtils.shareApp(getActivity());
        });

        if ("bangladesh".equals("bangladesh")) {
            bookkeeperButton.setOnClickListener(
                    view1 -> openBookkeeperPlayPage());
        } else {
            bookkeeperContainer.setVisibility(View.GONE);
        }

        if ("bangladesh".equals("bangladesh")) {
            banglaTelevisionButton.setOnClickListener(
                    view1 -> openBanglaTvPlayPage());
        } else {
            televisionContainer.setVisibility(View.GONE);
        }

        if ("bangladesh".equals("nepal")) {
            radioTitle.setText(getString(R.string.application_nepali_radio));
            banglaRadioButton.setOnClickListener(
                    view1 -> openNepaliRadioPlayPage());
        } else {
            radioTitle.setText(getString(R.string.application_bangla_radio));
            banglaRadioButton.setOnClickListener(
                    view1 -> openBanglaRadioPlayPage());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    ///////////////////////////////////////////////////////////////////////////

    private int updatePollingFrequencyIndex(long timeMillis) {
        Timber.d("updateNewsPollingFrequency: %s", timeMillis);

        int index;

        // This is the reverse of the mapping in onItemSelected. An exact match on 60, 120, 240,
        // 480 or 1440 minutes picks that position and shows its label. Any other value, such as 30
        // minutes, returns 1, leaves the title unchanged and reports the value to Answers.
        // pollingFrequencyOptions must already be filled, as onViewCreated ensures before the
        // first call.
        if (timeMillis == TimeUnit.MINUTES.toMillis(60)) {
            index = 0;
            pollingFrequencyTitle.setText(pollingFrequencyOptions.get(0));
        } else if (timeMillis == TimeUnit.MINUTES.toMillis(120)) {
            index = 1;
            pollingFrequencyTitle.setText(pollingFrequencyOptions.get(1));
        } else if (timeMillis == TimeUnit.MINUTES.toMillis(240)) {
            index = 2;
            pollingFrequencyTitle.setText(pollingFrequencyOptions.get(2));
        } else if (timeMillis == TimeUnit.MINUTES.toMillis(480)) {
            index = 3;
            pollingFrequencyTitle.setText(pollingFrequencyOptions.get(3));
        } else if (timeMillis == TimeUnit.MINUTES.toMillis(1440)) {
            index = 4;
            pollingFrequencyTitle.setText(pollingFrequencyOptions.get(4));
        } else {
            index = 1;
            Answers.getInstance().logCustom(new CustomEvent("Settings")
                    .putCustomAttribute("Set news polling frequency", timeMillis));
        }

        return index;
    }

    /**
     * Opens a web page with ACTION_VIEW. If no installed app handles the intent,
     * ActivityNotFoundException is caught and a toast asks the user to enable a browser.
     */
    private void openHawkerFacebookPage() {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("AboutActivity").setAction("Button click [Hawker facebook page]")
                .setLabel("User was navigated to Hawker Facebook page")
                .setValue(1L).build());

        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/example-news-page"));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(getActivity(), R.string.toast_enable_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as openHawkerFacebookPage, with a different page and different tracker labels.
     */
    private void openNepaliHawkerFacebookPage() {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("AboutActivity").setAction("Button click [Nepali Hawker facebook page]")
                .setLabel("User was navigated to Nepali Hawker Facebook page")
                .setValue(1L).build());

        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/example-nepali-news-page"));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(getActivity(), R.string.toast_enable_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logs to Answers and the tracker, then opens a store listing through the market: scheme. If
     * no installed app handles that scheme, the same browser toast is shown as for the web links.
     */
    private void openBookkeeperPlayPage() {
        Answers.getInstance().logCustom(new CustomEvent("Settings")
                .putCustomAttribute("Action", "Show Bookkeeper Google Play page"));

        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("AboutActivity").setAction("Button click [Bookkeeper banner]")
                .setLabel("User was navigated to Bookkeeper Google play page")
                .setValue(1L).build());

        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=org.example.bangla.taka.converter.activity"));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(getActivity(), R.string.toast_enable_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same pattern as openBookkeeperPlayPage, with its own store listing and event labels.
     */
    private void openBanglaTvPlayPage() {
        Answers.getInstance().logCustom(new CustomEvent("Settings")
                .putCustomAttribute("Action", "Show Bangla TV Google Play page"));

        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("AboutActivity").setAction("Button click [Bangla TV banner]")
                .setLabel("User was navigated to Bangla TV Google play page")
                .setValue(1L).build());

        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.banglatelevision"));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(getActivity(), R.string.toast_enable_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same pattern as openBookkeeperPlayPage, with its own store listing and event labels.
     */
    private void openBanglaRadioPlayPage() {
        Answers.getInstance().logCustom(new CustomEvent("Settings")
                .putCustomAttribute("Action", "Show Bangla Radio Google Play page"));

        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("AboutActivity").setAction("Button click [Bangla Radio banner]")
                .setLabel("User was navigated to Bangla Radio Google play page")
                .setValue(1L).build());

        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=org.example.bdradio"));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(getActivity(), R.string.toast_enable_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same pattern as openBookkeeperPlayPage, with its own store listing and event labels.
     */
    private void openNepaliRadioPlayPage() {
        Answers.getInstance().logCustom(new CustomEvent("Settings")
                .putCustomAttribute("Action", "Show Nepali Radio Google Play page"));

        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("AboutActivity").setAction("Button click [Nepali Radio banner]")
                .setLabel("User was navigated to Nepali Radio Google play page")
                .setValue(1L).build());

        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=org.example.bdradio.nepaliradio"));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(getActivity(), R.string.toast_enable_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects information about the device. Gathers the info from
     * {@code Build} class.
     *
     * @return Information about device.
     */
    private String buildDeviceInfo() {
        // This text is returned if building the detailed string throws, so the e-mail body is
        // never left without device text.
        String value = "No device information is present";
        try {
            final String deviceName = Build.DEVICE;
            final int deviceAndroidVersion = Build.VERSION.SDK_INT;
            final String deviceManufacture = Build.MANUFACTURER;
            final String deviceModel = Build.MODEL;
            final String carrier = Build.BRAND;

            // One field per line, each after its heading; a device on SDK level 29, for instance,
            // yields the line OS Version: 29.
            value = "Necessary information for developer:"
                    + "\nDevice Name: " + deviceName
                    + "\nOS Version: " + deviceAndroidVersion
                    + "\nManufacturer: " + deviceManufacture
                    + "\nModel: " + deviceModel
                    + "\nCarrier: " + carrier;
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Sends user to Google Play page, where app can be rated.
     */
    private void rateApp() {
        // The tracker hit is sent before the intent is started, so it is recorded even if no store
        // app can open the listing.
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Rating").setAction("Rate application")
                .setLabel("SettingsTabFragment button click [rate application in Google Play]")
                .setValue(1L).build());

        Intent intent;

        if ("bangladesh".equals("nepal")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.example.nepalinews"));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.example.bangladeshnews"));
        }

        // If no app handles the market: scheme, the toast is shown in place of the store page.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(getActivity(), R.string.toast_enable_browser, Toast.LENGTH_LONG).show();
        }
    }
}
