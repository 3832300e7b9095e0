/*
 * Covers its bounds with the settings primary colour and cuts a soft circular opening centred on
 * the top-right corner. onDraw fills the colour, erases a disc there, then paints a radial
 * gradient over the same disc. The gradient runs from transparent at the corner to the full colour
 * at the rim, so the edge blends into the fill. onSizeChanged rebuilds the gradient because its
 * centre depends on the width, and getGradientRadius exposes the disc size.
 */
package com.selteno.launcher.custom_views.hidden_apps_tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.selteno.launcher.R;
import com.selteno.launcher.utilities.DensityUtils;

public class HiddenAppsTutorialMaskView extends View
{

    private Paint gradientPaint;
    private Paint clearPaint;

    private final int defaultSize = 240;
    private int gradientRadius;
    private int backgroundColor;

    public HiddenAppsTutorialMaskView(Context context)
    {
        super(context);
        initialize();
    }

    public HiddenAppsTutorialMaskView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public HiddenAppsTutorialMaskView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize()
    {

        // An own offscreen layer means the DST_OUT circle in onDraw erases only this view's pixels
        // instead of whatever lies beneath it.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        gradientPaint = new Paint();

        Context context = getContext();
        // The disc is half of 240 dp; if dpToPx gives 480 px, the radius is 240 px.
        gradientRadius = DensityUtils.dpToPx(context, defaultSize) / 2;
        backgroundColor = ContextCompat.getColor(context, R.color.settings_colorPrimary);

        gradientPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setAlpha(255);
        // DST_OUT keeps the destination only where the source is transparent; with alpha 255 the
        // drawn disc removes the fill completely.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public int getGradientRadius()
    {
        return gradientRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // CLAMP holds the end colour beyond the radius, but only the disc of that same radius is
        // ever drawn with this paint.
        RadialGradient shader = new RadialGradient(getWidth(), 0, gradientRadius, Color.TRANSPARENT, backgroundColor, Shader.TileMode.CLAMP);
        gradientPaint.setShader(shader);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        //Background
        canvas.drawColor(backgroundColor);

        // Erasing first matters: drawing the gradient straight over the fill would leave the disc
        // fully coloured, as its transparent centre adds nothing.
        canvas.drawCircle(getWidth(), 0, gradientRadius, clearPaint);

        canvas.drawCircle(getWidth(), 0, gradientRadius, gradientPaint);

    }
}
