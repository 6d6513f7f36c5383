/*
 * Base fragment that caches the application object and its API holder in onCreate and gives
 * subclasses the shared analytics tracker.
 */
package com.valdator.bangladeshnews.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valdator.bangladeshnews.BangladeshNewsApplication;
import com.valdator.bangladeshnews.service.ApiHolder;
import com.google.android.gms.analytics.Tracker;

@SuppressWarnings("ALL")
public class BaseFragment extends Fragment {

    public BangladeshNewsApplication application;

    protected ApiHolder service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields stay null until onCreate has run.
        application = (BangladeshNewsApplication) getActivity().getApplicationContext();
        service = ((BangladeshNewsApplication) getActivity().getApplicationContext()).getService();
    }

    public Tracker getTracker() {
        // Returns null whenever the fragment is detached from its activity, so callers have to
        // handle a missing tracker.
        if (getActivity() != null && getActivity().getApplication() != null) {
            return ((BangladeshNewsApplication) getActivity().getApplication()).getTracker();
        }
        return null;
    }
}
