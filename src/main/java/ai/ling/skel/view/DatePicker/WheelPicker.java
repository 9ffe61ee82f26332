/*
 * Custom View that draws a vertical wheel of items from a list, each shown through String.valueOf,
 * and lets the user drag it. Its state is the data list, the selected index and a few drawing
 * flags; onDraw paints rows at whole-row offsets around the vertical centre, and onTouchEvent
 * turns the drag distance since ACTION_DOWN into a new selection. During moves only the selection
 * and the drawing change; the listener is called once, on ACTION_UP, with the item and its index.
 */
package ai.ling.skel.view.DatePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the selected item sits in the middle with visibleItemCount / 2 items
 * above and below; dragging turns the wheel one item per item height and the item that lands in
 * the middle is reported. Cyclic wheels wrap around. Atmospheric wheels fade the outer items;
 * curved ones shrink them.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * One shared paint; onDraw changes its colour, alpha and size for each row and restores the
     * size after each row.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setData replaces null with an empty list.
     */
    private List<?> data = new ArrayList<>();
    /**
     * Index of the centred item, kept inside the list whenever the list is not empty.
     */
    private int selected;
    private int visibleItemCount = 7;
    private int itemTextColor = Color.GRAY;
    private boolean atmospheric;
    private boolean curved;
    private boolean cyclic;
    private OnItemSelectedListener listener;
    /**
     * The touch-down y and selection are the baseline every move is measured from, so rounding
     * errors do not build up.
     */
    private float downY;
    private int downSelected;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // The default text size is 18 sp, converted to pixels through scaledDensity.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 18);
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // Shrinking the list below the selection moves it to the last item, or to 0 for an empty
        // list.
        if (selected >= this.data.size()) selected = Math.max(0, this.data.size() - 1);
        invalidate();
    }

    public List<?> getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        // Out-of-range positions are ignored and leave the selection as it was.
        if (position < 0 || position >= data.size()) return;
        selected = position;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setVisibleItemCount(int count) {
        // At least one row, so onMeasure never asks for zero height.
        visibleItemCount = Math.max(1, count);
        requestLayout();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        // Text size sets the row height and therefore the measured size, so a new layout is
        // requested and not just a redraw.
        requestLayout();
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public boolean isAtmospheric() {
        return atmospheric;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int itemHeight() {
        // A row is 1.8 times the text size, truncated: 18 px text gives 32.4, so 32 px rows.
        return (int) (paint.getTextSize() * 1.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text size is truncated to an int before multiplying, so 18.5 px gives a desired
        // width of 72.
        int width = (int) paint.getTextSize() * 4;
        // resolveSize honours an exact or at-most size from the parent; the desired height fits
        // visibleItemCount rows.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight() * visibleItemCount, heightMeasureSpec));
    }

    /** The position shown offset rows from the selection, or -1 when there is none. */
    private int positionAt(int offset) {
        int size = data.size();
        if (size == 0) return -1;
        int p = selected + offset;
        // The double modulo wraps negative values too: selected 0, offset -2 and size 10 give ((-2
        // % 10) + 10) % 10 = 8.
        if (cyclic) return ((p % size) + size) % size;
        // On a wheel that does not wrap, rows beyond either end stay empty.
        return p >= 0 && p < size ? p : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With 5 visible items half is 2, so offsets -2 to 2 are drawn.
        int half = visibleItemCount / 2;
        float centerY = getHeight() / 2f;
        float baseSize = paint.getTextSize();
        int rowHeight = itemHeight();
        for (int offset = -half; offset <= half; offset++) {
            int p = positionAt(offset);
            if (p < 0) continue;
            // The ratio grows with distance from the centre but never reaches 1: with half 2 it is
            // 0, 1/3 and 2/3.
            float ratio = half == 0 ? 0 : Math.abs(offset) / (float) (half + 1);
            paint.setColor(itemTextColor);
            // Alpha is 255 times (1 - ratio), giving 255, 170 and 85 for the rows in the example
            // above.
            if (atmospheric) paint.setAlpha((int) (255 * (1 - ratio)));
            // Curved rows shrink to 1 - 0.4 * ratio of the base size, about 73% at the outer rows
            // when half is 2.
            if (curved) paint.setTextSize(baseSize * (1 - ratio * 0.4f));
            // Subtracting half of descent plus ascent centres the glyphs vertically on the row's
            // centre line.
            float y = centerY + offset * rowHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(data.get(p)), getWidth() / 2f, y, paint);
            // The base size is restored so the next row and itemHeight use the unshrunk size.
            paint.setTextSize(baseSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downSelected = selected;
                // Returning true claims the gesture, so the move and up events that follow arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A finger moved up by 83 px with 32 px rows is 2.59 rows, which rounds to 3 items
                // forward.
                int rows = Math.round((downY - event.getY()) / itemHeight());
                int size = data.size();
                int target = downSelected + rows;
                // With an empty list the drag changes nothing but is still consumed.
                if (size == 0) return true;
                // Targets are clamped to the ends, or wrapped around on a cyclic wheel.
                target = cyclic ? ((target % size) + size) % size : Math.max(0, Math.min(size - 1, target));
                if (target != selected) {
                    selected = target;
                    invalidate();
                }
                // The listener is called on release even when the selection did not change.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onItemSelected(this, data.get(selected), selected);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
