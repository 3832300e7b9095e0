/*
 * Draws a white guide line from the bottom-left corner to the view's centre, with an arrow head of
 * two perpendicular strokes and a filled dot at that centre. onSizeChanged rebuilds both paths and
 * the centre from the new size, and onDraw only strokes what it built. Until the first size change
 * the paths are empty and the centre is 0,0, so only the dot draws, at the top-left corner.
 */
package com.selteno.launcher.custom_views.hidden_apps_tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.util.MathUtils;
import com.selteno.launcher.utilities.DensityUtils;

public class HiddenAppsTutorialLineView extends View
{
    private Path mainPath, arrowPath;
    private Paint mainPaint, arrowPaint, dotPaint;
    private Matrix matrix;
    /**
     * Length of each arrow arm, 80 dp; the main line's length comes from the view size instead.
     */
    private int lineLength;
    private int centerX, centerY;
    private int dotRadius;

    public HiddenAppsTutorialLineView(Context context)
    {
        super(context);
        initialize();
    }

    public HiddenAppsTutorialLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public HiddenAppsTutorialLineView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize()
    {
        mainPath = new Path();
        arrowPath = new Path();
        matrix = new Matrix();

        mainPaint = new Paint();
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setColor(Color.WHITE);
        int strokeWidth = DensityUtils.dpToPx(getContext(), 18);
        mainPaint.setStrokeWidth(strokeWidth);
        mainPaint.setAntiAlias(true);

        arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setColor(Color.WHITE);
        strokeWidth = DensityUtils.dpToPx(getContext(), 23);
        arrowPaint.setStrokeWidth(strokeWidth);
        arrowPaint.setAntiAlias(true);
        // The dot is as wide as the arrow stroke, so it caps the joint where the arms meet; if
        // dpToPx gives 46 px for 23 dp, the radius is 23 px.
        dotRadius = (int) (strokeWidth / 2f);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setAntiAlias(true);

        lineLength = DensityUtils.dpToPx(getContext(), 80);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        float height = getHeight();
        centerX = w / 2;
        centerY = h / 2;

        mainPath.reset();
        mainPath.moveTo(0, height);
        mainPath.lineTo(centerX, centerY);
        // Closing adds a segment back to the start, so the stroke runs over the same line twice
        // rather than leaving an open end.
        mainPath.close();

        // The arrow is turned by the angle MathUtils.getAngle gives for this segment, so it
        // follows the line as the view's aspect ratio changes.
        float rotation = (float) MathUtils.getAngle(0, height, centerX, centerY);

        // Point the arrow head along the line and move it to the line's end. It is built afresh
        // at the origin as two arms of lineLength, along +y and -x, 90 degrees apart.
        matrix.reset();
        arrowPath.reset();
        arrowPath.lineTo(0, lineLength);
        arrowPath.moveTo(0, 0);
        arrowPath.lineTo(-lineLength, 0);
        matrix.postRotate(rotation + 45);
        matrix.postTranslate(centerX, centerY);
        arrowPath.transform(matrix);

        // The paths changed outside onDraw, so a redraw is requested to show them.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawPath(mainPath, mainPaint);
        canvas.drawPath(arrowPath, arrowPaint);
        // The dot goes last so it sits over the ends of the line and both arrow arms.
        canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
    }
}
