// Stand-in for Facebook Audience Network's NativeAd (see NativeAdsManager, which never hands one out):
// an ad's texts and the views it would make clickable.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {

    private String adCallToAction;
    private String advertiserName;
    private String adHeadline;
    private String sponsoredTranslation;

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdHeadline() {
        return adHeadline;
    }

    public String getSponsoredTranslation() {
        return sponsoredTranslation;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
    }
}
