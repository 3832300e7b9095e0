/*
 * Draws a header of four slanted, coloured columns, each holding a category illustration, that
 * slide up into place one after another. Construction builds thirteen category items and randomly
 * discards items until four remain. onSizeChanged then gives each remaining item a SlantShape
 * sized from the view width and starts one ValueAnimator per column. Each animator tick moves its
 * shape's current corner, rebuilds the path and icon bounds through CategoryItem.layout, and
 * invalidates; onDraw then paints every item. The outer fields margin, textHeight and
 * contentHeight are shared with the inner classes' layout math.
 */
package com.selteno.launcher.custom_views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.android.launcher3.util.MathUtils;
import com.selteno.launcher.R;
import com.selteno.launcher.utilities.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MoreAppsBottomSheetHeaderView extends View {
    private Context context;
    private Resources resources;

    /**
     * Number of columns drawn and number of items kept. onSizeChanged indexes items 0 to 3, so it
     * relies on initItems leaving exactly this many.
     */
    private final int columnCount = 4;
    private List<CategoryItem> items = new ArrayList<>();

    /**
     * Set once to 20dp in pixels. It is the column overlap, the slant offset and the horizontal
     * shift that shapes animate in from.
     */
    private int margin;
    /**
     * Height of the text band at the bottom, read from a dimension in onSizeChanged. contentHeight
     * is the view height above that band, and icons are scaled and centred within it.
     */
    private float textHeight;
    private float contentHeight;

    private final int startOffset = 0;
    /**
     * Animators run from startOffset to this unitless value, which the update listener maps onto
     * pixel positions.
     */
    private final int animationRange = 1000;
    private final int animationDuration = 500;
    /**
     * Column i starts i times this many ms late. With 500 ms durations, the fourth column finishes
     * at 300 + 500 = 800 ms.
     */
    private final int staggerDelay = 100;
    private List<ValueAnimator> animators = new ArrayList<>();

    public MoreAppsBottomSheetHeaderView(Context context) {
        super(context);
        initItems();
    }

    public MoreAppsBottomSheetHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems();
    }

    public MoreAppsBottomSheetHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initItems();
    }

    private void initItems() {
        // Clears the will-not-draw flag so onDraw is called.
        setWillNotDraw(false);

        context = getContext();
        resources = context.getResources();
        margin = DensityUtils.dpToPx(context, 20);

        CategoryItem item;

        // Thirteen categories, each pairing an illustration with its column fill colour. List
        // order decides the left-to-right order of the columns that remain.
        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_action_ill), Color.parseColor("#D991A9"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_casual_ill), Color.parseColor("#58B34C"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_strategy_ill), Color.parseColor("#A8E4EA"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_role_playing_ill), Color.parseColor("#EDA871"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_simmulation_ill), Color.parseColor("#81D7E1"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_adventure_ill), Color.parseColor("#40CCF7"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_any_ill), Color.parseColor("#AD9765"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_board_ill), Color.parseColor("#FFFFFF"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_music_ill), Color.parseColor("#B40066"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_race_ill), Color.parseColor("#54548C"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_trivia_ill), Color.parseColor("#38AAFF"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_sport_ill), Color.parseColor("#8DF65C"));
        items.add(item);

        item = new CategoryItem(ContextCompat.getDrawable(context, R.drawable.app_store_words_ill), Color.parseColor("#FFA131"));
        items.add(item);

        // get four random items
        Random random = new Random();

        // Removes random elements until four are left. The remaining items keep their relative
        // order, and each new view instance makes its own random pick.
        while (items.size() > columnCount) {
            int randomIndex = random.nextInt(items.size());
            items.remove(randomIndex);
        }
    }

    /**
     * Lays out one shape per column for the new size and starts its entrance animator. A new set
     * of animators starts every time the size changes, once the earlier set is cancelled.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        textHeight = resources.getDimension(R.dimen.bottom_sheet_more_apps_banner_text_height);
        contentHeight = h - textHeight;

        // Width is w + margin split four ways because the first column starts at -margin. Example:
        // w = 1080 and margin = 60 give columnWidth 285 and origins -60, 225, 510 and 795, so the
        // last bottom edge ends at 1080.
        int columnWidth = (w + margin) / columnCount;
        int startX = -margin;

        // Cancelling the previous set stops older animators from writing into shapes that are
        // being replaced on a later size change.
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();

        for (int i = 0; i < columnCount; i++) {
            final CategoryItem item = items.get(i);
            SlantShape shape = new SlantShape();

            shape.width = columnWidth;
            shape.height = h;

            shape.originX = startX;
            shape.originY = 0;

            // Each shape starts one margin left of its rest position, with its top at the view's
            // bottom edge. It therefore begins below the visible area and rises into place.
            shape.startX = shape.originX - margin;
            shape.endY = shape.originY + shape.height;

            shape.currentX = shape.startX;
            shape.currentY = shape.endY;

            // A LEFT shape's top edge starts one slant right of its bottom edge. With slant =
            // margin, the first column's top starts at x = 0, and neighbouring columns meet
            // exactly along their slanted border at rest.
            shape.slant = margin;
            shape.setColor(item.color);

            startX += columnWidth;

            // The shape must be attached before layout(), which reads it to build the path and the
            // icon bounds.
            item.shape = shape;
            item.layout();

            ValueAnimator animator = ValueAnimator.ofInt(startOffset, animationRange);
            animator.setDuration(animationDuration);
            animator.setStartDelay(i * staggerDelay);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();

                    int startLeft = item.shape.startX;
                    int endLeft = item.shape.originX;

                    int startBottom = item.shape.endY;
                    int endBottom = item.shape.originY;

                    // The 0..1000 value goes through MathUtils.mapRange with the start and rest
                    // coordinates to give the current left and top. The accelerate interpolator
                    // makes the movement speed up toward the end.
                    int dx = (int) MathUtils.mapRange(value, startLeft, endLeft, startOffset, animationRange);
                    int dy = (int) MathUtils.mapRange(value, startBottom, endBottom, startOffset, animationRange);

                    item.shape.currentX = dx;
                    item.shape.currentY = dy;

                    // Recomputes the path and icon bounds from the new corner before requesting a
                    // redraw.
                    item.layout();
                    invalidate();
                }
            });
            animators.add(animator);
            animator.start();
        }

        // Redraws at once with the shapes at their start positions, before the first animation
        // frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Items paint in list order, each drawing its shape before its icon so the illustration
        // sits on top of its own column.
        for (CategoryItem item : items) {
            item.draw(canvas);
        }
    }

    /**
     * Filled parallelogram. originX/originY is the rest corner, startX/endY is where the animation
     * begins, and currentX/currentY is the corner the path is built from.
     */
    class SlantShape {
        int slant;

        int originX;
        int originY;

        int startX;
        int endY;
        int currentX;
        int currentY;

        int width;
        int height;

        int color;

        Paint paint = new Paint();
        Path path = new Path();
        /**
         * Only LEFT is assigned, in the constructor. RIGHT mirrors the slant so that the top edge
         * sits left of the bottom edge.
         */
        SlantDirection direction;

        SlantShape() {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            direction = SlantDirection.LEFT;
        }

        /**
         * Builds the four corners from the current corner, with the top edge at currentY and the
         * bottom edge one height below it. Field changes show only after this runs again.
         */
        void updatePath() {
            path.reset();

            if (direction == SlantDirection.LEFT) {
                path.moveTo(currentX + slant, currentY);
                path.lineTo(currentX + width + slant, currentY);
                path.lineTo(currentX + width, currentY + height);
                path.lineTo(currentX, currentY + height);
                path.lineTo(currentX + slant, currentY);
            } else {
                path.moveTo(currentX - slant, currentY);
                path.lineTo(currentX + width - slant, currentY);
                path.lineTo(currentX + width, currentY + height);
                path.lineTo(currentX, currentY + height);
                path.lineTo(currentX - slant, currentY);
            }
        }

        /**
         * Keeps the colour field and the paint in step. The constructor's white is only a default
         * until this is called.
         */
        void setColor(int value) {
            color = value;
            paint.setColor(value);
        }

        void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Pairs an illustration and a colour with the SlantShape assigned in onSizeChanged. layout and
     * draw need that assignment to have happened first.
     */
    class CategoryItem {
        Drawable icon;
        int color;

        SlantShape shape;

        CategoryItem(Drawable icon, int color) {
            this.icon = icon;
            this.color = color;
        }

        void layout() {
            shape.updatePath();

            int iw = icon.getIntrinsicWidth();
            int ih = icon.getIntrinsicHeight();

            float scale;

            // Wider-than-tall icons are scaled to the column width; all others are scaled to the
            // content height. Example: a 200 x 100 icon in a 285-wide column scales by 1.425 to
            // 285 x 142.
            if (iw > ih) {
                scale = (float) shape.width / (float) iw;
            } else {
                scale = contentHeight / (float) ih;
            }

            int iconWidth = (int) (iw * scale);
            int iconHeight = (int) (ih * scale);

            float contentWidth = shape.width + margin - (margin * textHeight / contentHeight);

            // Example: width 285, margin 60, textHeight 60 and contentHeight 300 give contentWidth
            // 285 + 60 - 12 = 333, so the icon centre sits (60 + 333) / 2 = 196.5 right of the
            // shape's current corner. The bounds below add currentX and currentY so the icon
            // travels with its column.
            float itemCenterContentAreaWidth = (margin + contentWidth) / 2f;
            float itemCenterContentAreaHeight = (0 + contentHeight) / 2f;

            icon.setBounds(
                    shape.currentX + (int)(itemCenterContentAreaWidth - (iconWidth / 2f)),
                    shape.currentY + (int)(itemCenterContentAreaHeight - (iconHeight / 2f)),

                    shape.currentX + (int)(itemCenterContentAreaWidth - (iconWidth / 2f)) + iconWidth,
                    shape.currentY + (int)(itemCenterContentAreaHeight - (iconHeight / 2f)) + iconHeight
            );
        }

        void draw(Canvas canvas) {
            shape.draw(canvas);
            icon.draw(canvas);
        }
    }

    /**
     * Selects which way SlantShape tilts its top edge relative to its bottom edge.
     */
    public enum SlantDirection {
        LEFT, RIGHT
    }
}
