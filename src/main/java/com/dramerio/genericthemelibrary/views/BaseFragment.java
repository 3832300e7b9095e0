package com.dramerio.genericthemelibrary.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dramerio.tmelib.TmeBannerConfig;
import com.dramerio.tmelib.TmeNativeConfig;
import com.dramerio.tmelib.TmeResultCallback;

/**
 * Fragment base with the activity helpers the screens use: its inflated layout, the hosting
 * navigator, toolbar and title, ads and settings through the host.
 */
public class BaseFragment extends NavigableFragment {

    /** The view inflated in onCreateView. */
    protected View layout;

    /** The host activity, set on attach. */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /** The hosting navigator, or null when detached, finishing or not hosted by one. */
    public FragmentNavigator getActivitySafe() {
        Activity activity = getActivity();
        if (!(activity instanceof FragmentNavigator) || activity.isFinishing() || isDetached()
                || !isAdded()) {
            return null;
        }
        return (FragmentNavigator) activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        View root = layout != null ? layout : getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    public Context getApplicationContext() {
        Context c = getContext() != null ? getContext() : context;
        return c == null ? null : c.getApplicationContext();
    }

    public void sendBroadcast(Intent intent) {
        Context c = getApplicationContext();
        if (c != null) c.sendBroadcast(intent);
    }

    /** Closes this screen: pops it from the back stack, or closes the navigator's fragment. */
    public void finish() {
        FragmentNavigator navigator = getActivitySafe();
        if (navigator == null) return;
        if (navigator.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            navigator.getSupportFragmentManager().popBackStack();
        } else {
            navigator.showFragment(null, false);
        }
    }

    public void getCustomSettings(TmeResultCallback callback) {
        FragmentNavigator navigator = getActivitySafe();
        if (navigator != null) navigator.getCustomSettings(callback);
    }

    public void loadBanner(TmeBannerConfig config) {
        FragmentNavigator navigator = getActivitySafe();
        if (navigator != null) navigator.loadBanner(config);
    }

    public void loadNative(TmeNativeConfig config) {
        FragmentNavigator navigator = getActivitySafe();
        if (navigator != null) navigator.loadNative(config);
    }

    public void setTitle(String title) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentNavigator) {
            ((FragmentNavigator) activity).setToolbarTitle(title);
        } else if (activity != null) {
            activity.setTitle(title);
        }
    }

    public void setSupportActionBar(Toolbar toolbar) {
        FragmentNavigator navigator = getActivitySafe();
        if (navigator != null) navigator.setSupportActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        FragmentNavigator navigator = getActivitySafe();
        return navigator == null ? null : navigator.getSupportActionBar();
    }

    /** Detaches the view from its parent so that it can be added elsewhere. */
    public void unlinkFromParent(View view) {
        if (view == null) return;
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
    }
}
