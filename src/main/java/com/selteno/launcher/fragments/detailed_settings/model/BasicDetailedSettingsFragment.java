/*
 * Gives detailed-settings screens a shared base: setContentView inflates the layout into
 * mRootView, findViewById searches only that view, a title stored by setTitle is applied to the
 * host activity on each resume, and each resume also logs a screenView analytics event named after
 * the runtime class.
 */
package com.selteno.launcher.fragments.detailed_settings.model;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

public class BasicDetailedSettingsFragment extends Fragment {

    /**
     * Stays null until setContentView runs, so findViewById returns null for any id before then.
     */
    public View mRootView;
    /**
     * Held as a plain String; the CharSequence overload calls toString, so a null title is not
     * accepted.
     */
    String mTitle;

    public void setContentView(int resourceId, ViewGroup container) {
        mRootView = LayoutInflater.from(getContext()).inflate(resourceId, container, false);
    }

    public View findViewById(int id) {
        return mRootView != null ? mRootView.findViewById(id) : null;
    }

    public void setTitle(CharSequence title) {
        mTitle = title.toString();
    }

    public void setTitle(int resourceId) {
        setTitle(getString(resourceId));
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fragment that never called setTitle leaves the activity's current title unchanged.
        if (mTitle != null)
            getActivity().setTitle(mTitle);

        Bundle params = new Bundle();
        params.putString("screenName", this.getClass().getName());
        UberAnalytics.getInstance().logEvent(7, "screenView", params, null);
    }



    /**
     * Returns null when the fragment has no activity or the activity is finishing; from API 17
     * (JELLY_BEAN_MR1), where isDestroyed exists, a destroyed activity also gives null.
     */
    protected Activity getActivitySafe() {
        final Activity _activity = getActivity();
        if (_activity == null)
            return _activity;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (_activity.isFinishing() || _activity.isDestroyed())
                return null;
        } else {
            if (_activity.isFinishing())
                return null;
        }

        return _activity;
    }

}
