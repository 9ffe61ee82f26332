/*
 * Draws a row of oval dots, one per page of a ViewPager's adapter, plus one extra dot in the
 * selected colour laid over the dot of the current page. setViewPager builds the dot holders from
 * the colours and radius set so far, records the current page and listens for page selections.
 * onMeasure sizes the view to the row plus padding. onLayout and each page selection place the
 * dots and move the selected one, and onDraw paints the plain dots and then the selected dot on
 * top. The colour and radius setters only reach holders created later, so call them before
 * setViewPager.
 */
package ai.ling.skel.view.circleindicator.widget;

import ai.ling.skel.view.circleindicator.widget.shape.ShapeHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One dot per page of a ViewPager, in a row; the selected page's dot is drawn over its own in the
 * selected colour.
 */
public class CircleIndicator extends View {

    /** SOLO: the selected dot jumps to the new page, without following the scroll. */
    public enum Mode {
        SOLO
    }

    /** Where the row of dots sits in the view. */
    public enum Gravity {
        CENTER
    }

    /**
     * One holder per adapter page, in page order; setViewPager refills it, and layoutItems sets
     * each holder's position.
     */
    private final List<ShapeHolder> tabItems = new ArrayList<>();
    /**
     * Drawn after every tab item, so it covers the dot at currentPosition; it stays null until
     * setViewPager runs.
     */
    private ShapeHolder movingItem;
    private int indicatorBackground;
    private int indicatorSelectedBackground;
    private float indicatorRadius;
    private float indicatorMargin;
    private Mode indicatorMode = Mode.SOLO;
    private Gravity indicatorLayoutGravity = Gravity.CENTER;
    /**
     * Index of the dot the selected dot covers; layoutItems only moves the selected dot while this
     * is within 0 to tabItems.size() - 1.
     */
    private int currentPosition;

    public CircleIndicator(Context context) {
        super(context);
    }

    public void setIndicatorBackground(int color) {
        indicatorBackground = color;
    }

    public void setIndicatorSelectedBackground(int color) {
        indicatorSelectedBackground = color;
    }

    public void setIndicatorRadius(float radius) {
        indicatorRadius = radius;
    }

    public void setIndicatorMargin(float margin) {
        indicatorMargin = margin;
    }

    public void setIndicatorMode(Mode mode) {
        indicatorMode = mode;
    }

    public void setIndicatorLayoutGravity(Gravity gravity) {
        indicatorLayoutGravity = gravity;
    }

    public void setViewPager(ViewPager viewPager) {
        // A pager without an adapter gives zero dots, and onDraw then draws nothing, not even the
        // selected dot.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Cleared first, so a later call replaces the dots rather than appending to them.
        tabItems.clear();
        for (int i = 0; i < count; i++) {
            tabItems.add(createHolder(indicatorBackground));
        }
        movingItem = createHolder(indicatorSelectedBackground);
        currentPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The selected dot's new x is read from the tab item at the new position, so
                // positions are recomputed from the current width before the redraw.
                layoutItems();
                invalidate();
            }
        });
        // The page count can change the row width, so measure and layout must run again before the
        // dots are placed.
        requestLayout();
    }

    private ShapeHolder createHolder(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        drawable.getPaint().setAntiAlias(true);
        ShapeHolder holder = new ShapeHolder(drawable);
        holder.setPaint(drawable.getPaint());
        // Both sides are the diameter and the radius is read now, so a later setIndicatorRadius
        // leaves existing holders at their old size.
        holder.resize2(indicatorRadius * 2, indicatorRadius * 2);
        return holder;
    }

    private float rowWidth() {
        int count = tabItems.size();
        // The width is the sum of the dots plus the gaps between them. For example, 3 dots with
        // radius 5 and margin 4 give 3 * 10 + 2 * 4 = 38.
        return count == 0 ? 0 : count * indicatorRadius * 2 + (count - 1) * indicatorMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rounded up so a fractional row width is not cut off; resolveSize lets an exact or
        // at-most spec from the parent override this wish.
        int width = (int) Math.ceil(rowWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(indicatorRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutItems();
    }

    private void layoutItems() {
        // CENTER: the row is centred in the view.
        float x = (getWidth() - rowWidth()) / 2;
        float y = (getHeight() - indicatorRadius * 2) / 2;
        for (ShapeHolder item : tabItems) {
            item.setX(x);
            item.setY(y);
            // Each step is the holder's width plus the margin, the same sum rowWidth uses, so the
            // last dot ends where the centred row ends.
            x += item.getWidth2() + indicatorMargin;
        }
        // The check covers an empty row and a selected page beyond the dots that setViewPager
        // built.
        if (currentPosition >= 0 && currentPosition < tabItems.size()) {
            movingItem.setX(tabItems.get(currentPosition).getX());
            movingItem.setY(y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ShapeHolder item : tabItems) {
            draw(canvas, item);
        }
        // With no pages the selected dot is skipped as well, so no lone dot is drawn at its
        // default position.
        if (movingItem != null && !tabItems.isEmpty()) {
            draw(canvas, movingItem);
        }
    }

    private void draw(Canvas canvas, ShapeHolder item) {
        // save and restore keep each translate local to one dot, so the offsets do not add up from
        // one dot to the next.
        canvas.save();
        canvas.translate(item.getX(), item.getY());
        item.getShapeDrawable().draw(canvas);
        canvas.restore();
    }
}
