/*
 * Shows a full-screen, title-less rate-the-app dialog and records the user's choice in app
 * preferences and in analytics. Choosing to rate opens the store listing and marks the dialog as
 * shown only when the network is available. Choosing later, tapping the background or cancelling
 * the dialog marks it as not shown. Every one of these paths resets the rating counter to zero,
 * and the three click paths then dismiss the dialog.
 */
package com.valdator.bangladeshnews.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Class represents rate us dialog.
 */
public class RateUsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Background of dialog. Used to close the dialog by touch outside of it.
     */
    private View backgroundView;

    /**
     * Text view which is used to get information that user wants to rate the application later.
     */
    private TextView menuLeftButton;

    /**
     * Text view which is used to get information that user wants to rate the application.
     */
    private TextView menuRightButton;

    /**
     * Sets an empty arguments bundle, so getArguments() is non-null for this fragment.
     */
    public static RateUsDialogFragment newInstance() {
        RateUsDialogFragment rateUsDialog = new RateUsDialogFragment();
        rateUsDialog.setArguments(new Bundle());
        return rateUsDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Obtain the shared Tracker instance.
        Tracker tracker = getTracker();
        // A screen view is reported each time the dialog is built, including when the fragment is
        // recreated.
        tracker.setScreenName("RateUsDialogFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


        final Dialog dialog = new Dialog(getActivity());

        // Window features must be requested before content is added, so this has to come before
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen lets the layout's background view cover the whole screen, status bar area
        // included.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.fragment_dialog_rate_us);
        // With a transparent window background only the layout's own views are drawn, so the
        // background view acts as the tap-outside area.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        backgroundView = dialog.findViewById(R.id.background);
        menuLeftButton = (TextView) dialog.findViewById(R.id.menu_btn_left);
        menuRightButton = (TextView) dialog.findViewById(R.id.menu_btn_right);

        // Rate path: open the store first, then log the choice and update the preferences.
        menuRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
                Answers.getInstance().logCustom(new CustomEvent("Ratings")
                        .putCustomAttribute("Action", "Rate application from dialog"));
                // When offline the shown flag is left as it was, so the dialog can still come
                // back; the counter is reset either way.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    AppPreferences.setRatingDialogShown(getActivity(), true);
                }
                AppPreferences.setRatingCounter(getActivity(), 0);
                // Dismisses even after the activity state has been saved, where a plain dismiss()
                // would throw IllegalStateException.
                dismissAllowingStateLoss();
            }
        });

        // Rate-later path: it leaves the same preference state as a background tap or a cancel,
        // and it also sends an analytics event that the background tap does not send.
        menuLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent("Ratings")
                        .putCustomAttribute("Action", "Rate application later"));
                getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("RateUsDialogFragment")
                        .setAction("Button click [rate application later]")
                        .setLabel("User wants to rate the application later (click on button)")
                        .setValue(1L)
                        .build());

                AppPreferences.setRatingCounter(getActivity(), 0);
                AppPreferences.setRatingDialogShown(getActivity(), false);
                dismissAllowingStateLoss();
            }
        });

        // Tapping outside the dialog card is treated as "rate later".
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent("Ratings")
                        .putCustomAttribute("Action", "Rate application later"));
                AppPreferences.setRatingCounter(getActivity(), 0);
                AppPreferences.setRatingDialogShown(getActivity(), false);
                dismissAllowingStateLoss();
            }
        });

        return dialog;
    }

    /**
     * A back press or any other cancel also counts as rate later, and the preferences are written
     * before control passes to the superclass.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        AppPreferences.setRatingCounter(getActivity(), 0);
        AppPreferences.setRatingDialogShown(getActivity(), false);
        super.onCancel(dialog);
    }

    /**
     * Reports the store tap to analytics, then opens the app's store page through a market URI.
     */
    private void openPlayStore() {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Rating").setAction("Rate application")
                .setLabel("SettingsTabFragment button click [rate application in Google Play]").setValue(1L).build());

        Intent appPlayStoreIntent;
        if ("bangladesh".equals("nepal")) {
            appPlayStoreIntent = new Intent(
                    Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.example.nepalinews"));
        } else {
            appPlayStoreIntent = new Intent(
                    Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.example.bangladeshnews"));
        }
        // If no installed app can handle the market URI, startActivity throws
        // ActivityNotFoundException and a long toast is shown instead.
        try {
            startActivity(appPlayStoreIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(),
                    R.string.toast_enable_browser,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dismisses only when the clicked view is the background; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.background:
                dismissAllowingStateLoss();
                break;
        }
    }
}
