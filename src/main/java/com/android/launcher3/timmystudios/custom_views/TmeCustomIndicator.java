/*
 * Defines a looping loading indicator for the indicator library's view that draws the app icon
 * with two spinning arcs around it. onCreateAnimators returns three one-second animators that
 * repeat without end. They write the icon scale, the arc scale and the rotation into fields and
 * request a redraw, and draw renders a frame from those fields. Both scales pulse 1 → 0.6 → 1
 * while the arcs make one full turn per cycle.
 */
package com.android.launcher3.timmystudios.custom_views;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.wang.avi.Indicator;

import java.util.ArrayList;

public class TmeCustomIndicator extends Indicator {

    /**
     * scaleFloat1 scales the icon and scaleFloat2 scales the arcs. All three fields are 0 until
     * the first animator update, so an earlier frame draws an empty icon rectangle and collapsed
     * arcs.
     */
    float scaleFloat1, scaleFloat2, degrees;
    /**
     * Decoded once per indicator from the application context, so a new instance decodes the
     * bitmap again.
     */
    Bitmap bitmap = BitmapFactory.decodeResource(ApplicationManager.getAppContext().getResources(),
            R.mipmap.icon);



    @Override
    public void draw(Canvas canvas, Paint paint) {

        float circleSpacing = 4;
        // Integer division happens before the conversion to float, so an odd width loses half a
        // pixel.
        float x = getWidth() / 2 ;
        float y = getHeight() /2;

        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        Rect rect1 = new Rect(0,0,bitmap.getWidth()-1,bitmap.getHeight()-1);
        // The icon is centred and shrunk. For width 100 and scale 0.6, (100 − 60 − 1) becomes 39
        // and then 19 by integer division, so the icon spans 19 to 81.
        int insetLeft = (int) (getWidth()-(scaleFloat1* getWidth())-1)/2;
        int insetTop = (int) (getHeight()-(scaleFloat1*getHeight())-1)/2;
        int insetRight = getWidth()-insetLeft;
        int insetBot = getHeight()-insetTop;
        Rect rect2 = new Rect(insetLeft,insetTop,insetRight,insetBot);
        canvas.drawBitmap(bitmap,rect1,rect2,null);
        canvas.restore();

        // Moves the origin to the centre, so the scale and rotation pivot there. The arc rectangle
        // below is therefore given relative to the centre.
        canvas.translate(x,y);
        canvas.scale(scaleFloat2,scaleFloat2);
        canvas.rotate(degrees);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        // Two quarter arcs on opposite sides of the circle, sweeping 225–315° and 45–135°, leave
        // two gaps that show the rotation.
        float[] startAngle = {225, 45};
        for (int i = 0; i < 2; i++) {
            // The arc rectangle is inset by 12px (3 × spacing of 4) from each edge before scaling.
            float left = -x + circleSpacing * 3;
            float top = -y + circleSpacing * 3;
            float right = x - circleSpacing * 3;
            float bottom = y - circleSpacing * 3;
            canvas.drawArc(new RectF(left, top, right, bottom), startAngle[i], 90, false, paint);
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ValueAnimator iconScaleAnim = ValueAnimator.ofFloat(1.0f, 0.6f, 1.0f);
        iconScaleAnim.setDuration(1000);
        iconScaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(iconScaleAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat1 = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        ValueAnimator arcScaleAnim = ValueAnimator.ofFloat(1.0f, 0.6f, 1.0f);
        arcScaleAnim.setDuration(1000);
        arcScaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(arcScaleAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat2 = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0f, 180f,360f);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(rotateAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        animators.add(iconScaleAnim);
        animators.add(arcScaleAnim);
        animators.add(rotateAnim);

        return animators;
    }


}
