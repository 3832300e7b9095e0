/*
 * Binds three kinds of theme-list rows that share this holder class: an auto-scrolling horizontal
 * gallery, a section title, and a cross-promo image that opens the theme previews screen. For a
 * gallery, bind sets up a RecyclerView pager, a smooth scroller and two CountDownTimers. The
 * auto-scroll timer advances one page every three seconds and restarts itself. A touch cancels it
 * and arms a reset timer that resumes auto-scroll three seconds after the last touch. unbind
 * cancels and drops both timers, and for the banner proxy row it calls BannerProxy.release.
 */
package com.elbelix.views;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selteno.launcher.R;
import com.selteno.launcher.fragments.screenfragment.ThemePreviewsScreenFragment;
import com.selteno.launcher.model.CustomSettings;
import com.elbelix.ThemeImageLoader;
import com.elbelix.views.gallery.GalleryAdapter;

import org.json.JSONObject;

class BannerViewHolder extends ItemViewHolder {
    SimpleDraweeView image;
    TextView label;
    RecyclerView pager;
    RelativeLayout gallery;
    LinearSmoothScroller smoothScroller;
    LinearLayoutManager layoutManager;
    GalleryAutoScrollTimer scrollTimer;
    BannerProxy bannerProxy;
    CountDownTimer resetTimer;
    RecyclerView.OnItemTouchListener touchListener;
    /**
     * Row index from the latest bind; the cross-promo click passes it on as start_position.
     */
    int position;

    public BannerViewHolder(View itemView, ThemeActivity _activity) {
        super(itemView, _activity);

        // Each holder inflates one row layout, so a view whose id is absent from that layout is
        // null; bind uses only the views of the item's type.
        image = itemView.findViewById(R.id.image);
        gallery = itemView.findViewById(R.id.gallery);
        label = itemView.findViewById(R.id.label);
        pager = itemView.findViewById(R.id.viewpager);
        bannerProxy = itemView.findViewById(R.id.banner_proxy);

        // Attached once per holder, here rather than in bind, because a new snap helper throws
        // when the RecyclerView already has a fling listener from an earlier one.
        if (pager != null) {
            new PagerSnapHelper().attachToRecyclerView(pager);
        }
    }

    protected void bindImage() {
        String url = item.getItem().getSmallPreviewUrl();
        ThemeImageLoader.loadImage(image, url);
    }

    @Override
    public void bind(final ThemeListItem item, final int position) {
        this.item = item;
        this.position = position;

        ThemeListItem.ItemType type = item.getType();
        switch (type) {
            case GALLERY:
                GalleryAdapter galleryAdapter = new GalleryAdapter(activity);
                layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

                // Only the speed is changed: at 480 dpi a scroll costs 200 / 480 ≈ 0.42 ms per
                // pixel, so a 1080-pixel page takes about 450 ms.
                smoothScroller = new LinearSmoothScroller(activity) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics dm) {
                        // Milliseconds per pixel for the automatic page scroll
                        return 200f / dm.densityDpi;
                    }
                };

                pager.setLayoutManager(layoutManager);
                pager.setAdapter(galleryAdapter);

                // Each bind starts the gallery from page 0, even when the holder is reused from a
                // scrolled row.
                pager.scrollToPosition(0);

                // Both arguments are 3000, so the timer is a single three-second delay with no
                // useful ticks; onFinish does the work.
                scrollTimer = new GalleryAutoScrollTimer(3000, 3000);
                // page starts at 0, so the first animated scroll targets page 1 at once; later
                // steps run 1, 2, 0, 1 and so on.
                scrollTimer.page = (scrollTimer.page + 1)  % 3;

                smoothScroller.setTargetPosition(scrollTimer.page);
                layoutManager.startSmoothScroll(smoothScroller);

                scrollTimer.start();
                // Not started here; only a touch starts it. On finish it resets page to 0 and
                // restarts auto-scroll, so the next automatic step goes to page 1 wherever the
                // user left the pager.
                resetTimer = new CountDownTimer(3000, 3000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        scrollTimer.page = 0;
                        scrollTimer.start();
                    }
                };

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gallery.getLayoutParams();
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Half the screen height unless applyMode is 3, when the full height is used; on a
                // 1920-pixel-tall display that is 960 or 1920 pixels.
                params.height = size.y / (ThemeActivity.applyMode != 3 ?  2 : 1);
                gallery.setLayoutParams(params);

                // Returning false only observes touches, so the pager still scrolls by hand while
                // auto-scroll pauses. The listener of an earlier bind is taken off first.
                pager.removeOnItemTouchListener(touchListener);
                touchListener = new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        // Runs for each touch event the RecyclerView offers, so every move
                        // restarts the three-second reset countdown and auto-scroll resumes only
                        // after touching stops.
                        scrollTimer.cancel();
                        resetTimer.cancel();
                        resetTimer.start();
                        return false;
                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                    }
                };
                pager.addOnItemTouchListener(touchListener);
                break;
            case HOR_SECTION:
                label.setText(ThemeActivity.otherThemesTitle);
                // Start-aligned title, centered only when applyMode is 1.
                label.setGravity(ThemeActivity.applyMode != 1 ? Gravity.START : Gravity.CENTER_HORIZONTAL);
                break;
            case CROSS_PROMO:
                bindImage();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while the apply screen is visible.
                        if (activity.getApplyScreen().isShown()) return;

                        // Reads the holder's current item at click time, while position is the
                        // parameter captured when this listener was made.
                        JSONObject json = BannerViewHolder.this.item.getItem().toJSON();
                        Bundle args = new Bundle();

                        args.putString("funnel", activity.getClass().getSimpleName());
                        // toJSON may return null, and then start_theme is stored as null.
                        args.putString("start_theme", json != null ? json.toString() : null);
                        args.putInt("start_position", position);
                        args.putString("category", CustomSettings.StoreData.Category.themes.toString());
                        args.putString("interstitial_location", "btn_customize");

                        ThemePreviewsScreenFragment preview = new ThemePreviewsScreenFragment();
                        preview.setArguments(args);

                        activity.showFragment(preview, false);
                    }
                });
        }
    }

    @Override
    public void unbind() {
        // Switches on the item from the last bind, so unbind must follow a bind. The gallery touch
        // listener stays attached; the next gallery bind replaces it.
        switch (item.getType()) {
            case GALLERY:
                if (scrollTimer != null) {
                    scrollTimer.cancel();
                    scrollTimer = null;
                }
                if (resetTimer != null) {
                    resetTimer.cancel();
                    resetTimer = null;
                }
                break;
            case BANNER_PROXY:
                // The proxy row has no case in bind because ThemeItemsAdapter sets its visibility.
                BannerProxy.release();
                break;
        }
    }

    /**
     * Repeating driver for the gallery: each finish advances the page modulo 3, starts a smooth
     * scroll there and restarts itself through the holder's scrollTimer field.
     */
    public class GalleryAutoScrollTimer extends CountDownTimer {
        public int page;
        public GalleryAutoScrollTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            this.page = (this.page + 1) % 3;
            smoothScroller.setTargetPosition(this.page);
            layoutManager.startSmoothScroll(smoothScroller);
            scrollTimer.start();
        }
    }
}
