/*
 * ViewPager adapter over three fixed promo drawables. Each page is a new ImageView added to the
 * container on demand and removed again on destroy; the view doubles as the page key, so
 * isViewFromObject compares identity.
 */
package com.elbelix.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selteno.launcher.R;

class ImagePagerAdapter extends PagerAdapter {
    /**
     * getCount returns this array's length and instantiateItem indexes it by position, so adding a
     * drawable here adds a page.
     */
    int[] promoImages = new int[]{R.drawable.promo1, R.drawable.promo2, R.drawable.promo3};
    private Context context;

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(promoImages[position]);
        container.addView(imageView);

        return imageView;
    }

    @Override
    public int getCount() {
        return promoImages.length;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
