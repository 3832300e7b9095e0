package com.dramerio.genericthemelibrary.views;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.dramerio.genericthemelibrary.R;
import com.dramerio.tmelib.TmeAppCompatActivity;

/**
 * Activity that shows its screens as fragments in the layout's fragmentContainer, with a back
 * stack, the toolbar title and safe dialog dismissal.
 */
public class FragmentNavigator extends TmeAppCompatActivity {

    /** The fragment shown in the container, null when none is. */
    protected NavigableFragment currentFragment;

    /** The layout's R.id.fragmentContainer, found after setContentView. */
    protected View fragmentContainer;

    private final FragmentManager.OnBackStackChangedListener backStackListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                    currentFragment = shown instanceof NavigableFragment ? (NavigableFragment) shown : null;
                }
            };

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        fragmentContainer = findViewById(R.id.fragmentContainer);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        fragmentContainer = findViewById(R.id.fragmentContainer);
    }

    /**
     * Shows the fragment in the container, on the back stack when asked. A null fragment closes
     * every shown fragment (and empties the back stack).
     */
    public void showFragment(NavigableFragment fragment, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        try {
            if (fragment == null) {
                fm.executePendingTransactions();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                Fragment shown = fm.findFragmentById(R.id.fragmentContainer);
                if (shown != null) {
                    fm.beginTransaction().remove(shown).commitNowAllowingStateLoss();
                }
                currentFragment = null;
                return;
            }
            FragmentTransaction transaction = fm.beginTransaction()
                    .replace(R.id.fragmentContainer, fragment);
            if (addToBackStack) transaction.addToBackStack(fragment.getClass().getName());
            transaction.commitAllowingStateLoss();
            currentFragment = fragment;
        } catch (IllegalStateException e) {
            // the activity is saving or has lost its state; nothing can be shown any more
        }
    }

    /** Back: the shown fragment first; then the back stack; then the activity. */
    @Override
    public void onBackPressed() {
        if (currentFragment != null && !currentFragment.onBackPressed()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /** Closes the whole screen (the activity). */
    public void finishScreen() {
        if (!isFinishing()) finish();
    }

    /** True while the activity is neither finishing nor destroyed. */
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(title);
    }

    @Override
    protected void onOpenInterstitialReady() {
        super.onOpenInterstitialReady();
        if (currentFragment instanceof BaseScreenFragment) {
            ((BaseScreenFragment) currentFragment).onOpenInterstitialReady();
        }
    }

    @Override
    protected void onAllInterstitialsLoadFailed() {
        super.onAllInterstitialsLoadFailed();
        if (currentFragment instanceof BaseScreenFragment) {
            ((BaseScreenFragment) currentFragment).onAllInterstitialsLoadFailed();
        }
    }

    /** Dismisses the dialog if it shows and its activity is still alive. */
    protected void dismissSafely(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) return;
        if (isFinishing() || isDestroyed()) return;
        dismissDialog(dialog);
    }

    protected void dismissDialog(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // the window may already be gone
        }
    }
}
