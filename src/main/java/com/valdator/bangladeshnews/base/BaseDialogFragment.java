/*
 * Gives dialog fragments the app's shared API holder and analytics tracker, both taken from the
 * application object, which must be a BangladeshNewsApplication for the casts to succeed.
 */
package com.valdator.bangladeshnews.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valdator.bangladeshnews.BangladeshNewsApplication;
import com.valdator.bangladeshnews.service.ApiHolder;
import com.google.android.gms.analytics.Tracker;

public class BaseDialogFragment extends DialogFragment {

    protected ApiHolder service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once in onCreate, so the fragment must already be attached to an activity here.
        service = ((BangladeshNewsApplication) getActivity().getApplicationContext()).getService();
    }

    public Tracker getTracker() {
        return ((BangladeshNewsApplication) getActivity().getApplicationContext()).getTracker();
    }
}
