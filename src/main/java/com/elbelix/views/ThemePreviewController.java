/*
 * Controls a preview overlay that is shown for a fixed time: show makes it visible with a scale
 * and fade animation and starts a ten-second countdown that fills the progress bar, after which
 * hide closes it and calls the listener given to show. Independently, setState and setItem record
 * whether the native ad in the overlay loaded; in the ERROR state, once an item is known, a
 * cross-promo image for that item is shown. A click on that image, while the overlay is shown and
 * no ad has loaded, runs an interstitial and then opens the installed app or the item's store
 * page, logging analytics events along the way.
 */
package com.elbelix.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.refactor.smileyloadingview.lib.SmileyLoadingView;

import com.android.launcher3.dramerio.model.StoreItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selteno.launcher.R;
import com.elbelix.ThemeImageLoader;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.detection.PackageChecker;
import com.dramerio.tmelib.TmeInterstitialCallback;

public class ThemePreviewController {
    public static enum LoadState{UNKNOWN, LOADED, ERROR}
    protected View root;
    protected View playground;
    protected SmileyLoadingView loadingView;
    protected ViewGroup nativeContainer;
    protected View crossPromo;
    protected View infoPanel;
    protected SimpleDraweeView image;
    protected ThemeActivity activity;
    protected Animation fadeInAnimation;
    protected Animation scaleInAnimation;
    protected CountDownTimer progressTimer;
    protected ProgressBar progressBar;
    protected OnHideListener hideListener;
    /**
     * True between show and hide; the click handler and the view-event logging read it.
     */
    protected boolean shown;
    protected StoreItem item;
    protected LoadState state = LoadState.UNKNOWN;
    /**
     * Static, so every controller shares one duration; the constructor reads it once when building
     * the timer.
     */
    protected static int hideDelayMs = 10000;

    public ThemePreviewController(ThemeActivity _activity, View _root) {
        activity = _activity;
        root = _root;

        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.theme_act_fade_in);
        scaleInAnimation = AnimationUtils.loadAnimation(activity, R.anim.theme_act_scale_in);

        root.setVisibility(View.GONE);
        loadingView = root.findViewById(R.id.smiley_loading);
        playground = root.findViewById(R.id.playground);
        infoPanel = root.findViewById(R.id.information_panel);
        nativeContainer = root.findViewById(R.id.native_container);
        progressBar = root.findViewById(R.id.progress_bar);
        crossPromo = root.findViewById(R.id.cross_promo);
        image = root.findViewById(R.id.image);

        loadingView.start();

        Surfer.setNumPeaks(3);
        Surfer.setLoopDuration(8);

        // Ticks every 10000 / 200 = 50 ms. With 5000 ms left the progress is sin(0.5 × π/2) ≈
        // 0.707, shown as 70; with 7500 ms left it is sin(π/8) ≈ 0.38, shown as 38.
        progressTimer = new CountDownTimer(hideDelayMs, hideDelayMs / 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Eased progress: fast at the start, slowing towards the end
                double val = Math.sin((1.0 - (double)millisUntilFinished / hideDelayMs) * Math.PI * 0.5);
                progressBar.setProgress((int)(val * 100.0));
            }

            @Override
            public void onFinish() {
                hide();
            }
        };
    }

    public void show(OnHideListener hideListener) {
        this.hideListener = hideListener;
        root.setVisibility(View.VISIBLE);
        root.startAnimation(scaleInAnimation);
        infoPanel.startAnimation(fadeInAnimation);
        progressBar.setProgress(0);
        progressTimer.start();
        shown = true;

        // Logs a store-item view when the overlay opens with the cross-promo already bound;
        // bindPreview logs the other order, where the error or item arrives while the overlay is
        // shown.
        if (state == LoadState.ERROR && item != null) {
            UberAnalytics.getInstance().logThemeEvent(2, "ViewStoreItem", getClass().getSimpleName(), item.id, item.getSmallPreviewUrl(), 0);
        }
    }

    /**
     * Called by the countdown's finish or from outside; the listener runs on every call, even if
     * the overlay was already hidden.
     */
    public void hide() {
        root.setVisibility(View.GONE);
        progressTimer.cancel();
        shown = false;

        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    public ViewGroup getNativeContainer() {
        return nativeContainer;
    }

    public boolean isShown() {
        return shown;
    }

    public void setItem(StoreItem item) {
        this.item = item;
        // Only in the ERROR state is the cross-promo rebound, so a new item replaces the image and
        // click target shown.
        if (LoadState.ERROR == state && this.item != null) {
            bindPreview(activity, this.item);
        }
    }

    public void setState(LoadState state) {
        this.state = state;

        switch (this.state) {
            case ERROR:
                // item may still be null here; bindPreview then returns before showing anything,
                // and a later setItem completes the binding.
                bindPreview(activity, item);
                break;
            case LOADED:
                // A loaded ad hides the cross-promo; UNKNOWN changes nothing.
                crossPromo.setVisibility(View.GONE);
                break;
        }
    }

    public LoadState getState() {
        return state;
    }

    protected void bindPreview(final ThemeActivity activity, final StoreItem storeItem) {
        // The analytics check reads the item field while the binding uses storeItem; both callers
        // pass the field.
        if (shown && item != null) {
            UberAnalytics.getInstance().logThemeEvent(2, "ViewStoreItem", getClass().getSimpleName(), item.id, item.getSmallPreviewUrl(), 0);
        }

        if (storeItem == null) return;

        crossPromo.setVisibility(View.VISIBLE);

        String url = storeItem.getSmallPreviewUrl();
        ThemeImageLoader.loadImage(image, url);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // state and shown are read at click time, so a click after the ad loads or the
                // overlay closes does nothing.
                if (state == LoadState.LOADED || !shown) return;

                activity.showInterstitial("btn_customize", new TmeInterstitialCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onClosed() {
                        // Installation is checked only after the interstitial closes, choosing
                        // between launching the app and opening its store page.
                        if (PackageChecker.isInstalled(ThemePreviewController.this.activity, storeItem.packageName)) {
                            UberAnalytics.getInstance().logThemeEvent(7, "ClickInstalledItem", ThemePreviewController.this.getClass().getSimpleName(), storeItem.id, storeItem.getSmallPreviewUrl(), 0);
                            openInstalledApp(activity, storeItem);
                        } else {
                            UberAnalytics.getInstance().logThemeEvent(7, "ClickStoreItem", ThemePreviewController.this.getClass().getSimpleName(), storeItem.id, storeItem.getSmallPreviewUrl(), 0);
                            openStoreLink(activity, storeItem);
                        }
                    }
                });
            }
        });
    }

    protected void openInstalledApp(ThemeActivity activity, StoreItem selectedItem) {
        try {
            // If the package has no launch intent, the null result fails at addFlags and ends in
            // the same toast.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(selectedItem.packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(activity, R.string.open_app_error, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    protected void openStoreLink(ThemeActivity activity, StoreItem storeItem) {
        if (activity != null) {
            // The activity is told about the click before the store intent is started.
            activity.onCrossPromoClicked(storeItem, 0);
        }

        try {
            Log.v("StoreLink", storeItem.marketUrl);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(storeItem.marketUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        }catch (ActivityNotFoundException anf){
            // Runs only when no activity handles marketUrl. It retries with the package name on
            // the Play Store web address.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + storeItem.packageName));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        }
    }

    public interface OnHideListener {
        void onHide();
    }
}
