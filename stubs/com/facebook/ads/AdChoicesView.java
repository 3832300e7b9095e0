// Stand-in for Facebook Audience Network's AdChoicesView (see NativeAdsManager): an empty frame where the
// ad's "AdChoices" mark would go.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
    }
}
