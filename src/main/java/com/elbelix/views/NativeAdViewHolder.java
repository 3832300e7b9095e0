/*
 * Shows one list row in one of three forms chosen by the item's ad load state: a loading spinner,
 * a native ad, or a cross-promo card for the item's store entry. bind hides both content groups,
 * then LOADING reveals the spinner, SUCCESS fills the ad views and ERROR shows the cross-promo;
 * IDLE leaves both groups hidden and the spinner as it was. The ad itself is pulled from the
 * activity's native ad manager during bind rather than kept on the item, and any failure while
 * filling it falls back to the cross-promo card.
 */
package com.elbelix.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.refactor.smileyloadingview.lib.SmileyLoadingView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selteno.launcher.R;
import com.selteno.launcher.fragments.screenfragment.ThemePreviewsScreenFragment;
import com.selteno.launcher.model.CustomSettings;
import com.elbelix.ThemeImageLoader;

import java.util.Arrays;

import org.json.JSONObject;

public class NativeAdViewHolder extends ItemViewHolder {
    protected MediaView mediaView;
    protected AdIconView iconView;
    protected TextView advertiserName;
    protected TextView headline;
    protected Button callToAction;
    protected ViewGroup adChoicesContainer;
    protected TextView sponsoredLabel;
    protected ViewGroup adContent;
    protected View crossContent;
    protected TextView crossName;
    protected View crossAction;
    protected SimpleDraweeView crossImage;
    protected SmileyLoadingView loadingView;

    protected int position;

    public NativeAdViewHolder(View itemView, ThemeActivity _activity) {
        super(itemView, _activity);

        adContent = itemView.findViewById(R.id.ad_content);
        mediaView = adContent.findViewById(R.id.tme_fb_native_media);
        iconView = adContent.findViewById(R.id.tme_fb_native_icon);
        advertiserName = adContent.findViewById(R.id.tme_fb_native_adv_name);
        headline = adContent.findViewById(R.id.tme_fb_native_headline);
        callToAction = adContent.findViewById(R.id.tme_fb_native_call_to_action);
        adChoicesContainer = adContent.findViewById(R.id.tme_fb_native_ad_choices_container);
        sponsoredLabel = adContent.findViewById(R.id.tme_fb_native_word_sponsored);


        crossContent = itemView.findViewById(R.id.cross_content);
        crossName = crossContent.findViewById(R.id.cross_name);
        crossAction = crossContent.findViewById(R.id.cross_action);
        crossImage = crossContent.findViewById(R.id.cross_image);

        // Started once per holder and afterwards only shown or hidden as the state changes.
        loadingView = itemView.findViewById(R.id.progress_bar);
        loadingView.start(Integer.MAX_VALUE);
    }

    @Override
    public void bind(ThemeListItem item, int position) {
        this.item = item;
        this.position = position;

        // A recycled holder may carry the previous row's content, so both groups are hidden before
        // the state decides what to show.
        adContent.setVisibility(View.GONE);
        crossContent.setVisibility(View.GONE);

        ThemeListItem.AdLoadState state = item.getLoadState();

        switch (state) {
            case LOADING:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                bindCrossPromo();
                break;
            case SUCCESS:
                bindNativeAd();
                break;
        }
    }

    @Override
    public void unbind() {

    }

    protected void bindNativeAd() {
        try {
            // The visibility calls come first so the ad layout is the only one shown; if any later
            // step throws, bindCrossPromo swaps it back out.
            adContent.setVisibility(View.VISIBLE);
            crossContent.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

            NativeAd ad = activity.getNativeAdManager().nextNativeAd();

            AdChoicesView adChoicesView = new AdChoicesView(itemView.getContext(), ad);
            // A recycled holder still holds the previous ad's view.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adChoicesView);

            callToAction.setText(ad.getAdCallToAction());
            advertiserName.setText(ad.getAdvertiserName());
            headline.setText(ad.getAdHeadline());
            sponsoredLabel.setText(ad.getSponsoredTranslation());

            // Registers the whole row with the ad, using mediaView and iconView for the creative,
            // and limits clicks to the media view and the call-to-action button.
            ad.registerViewForInteraction(
                    itemView,
                    mediaView,
                    iconView,
                    Arrays.asList(new View[]{mediaView, callToAction}));
        } catch (Throwable t) {
            // Catching Throwable covers a null ad from the manager as well as any error raised by
            // the ad SDK.
            bindCrossPromo();
        }
    }

    protected void bindCrossPromo() {
        adContent.setVisibility(View.GONE);
        crossContent.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        // One listener serves both the button and the image. It reads the item and position fields
        // when clicked, so it follows whatever this holder was last bound to.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the apply screen is visible.
                if (activity.getApplyScreen().isShown()) return;

                JSONObject json = item.getItem().toJSON();
                Bundle args = new Bundle();

                args.putString("funnel", activity.getClass().getSimpleName());
                args.putString("start_theme", json != null ? json.toString() : null);
                args.putInt("start_position", position);
                args.putString("category", CustomSettings.StoreData.Category.themes.toString());
                args.putString("interstitial_location", "btn_customize");

                ThemePreviewsScreenFragment preview = new ThemePreviewsScreenFragment();
                preview.setArguments(args);

                activity.showFragment(preview, false);
            }
        };

        crossAction.setOnClickListener(listener);
        crossImage.setOnClickListener(listener);

        String url = item.getItem().getSmallPreviewUrl();
        ThemeImageLoader.loadImage(crossImage, url);

        crossName.setText(item.getItem().name);
    }
}
