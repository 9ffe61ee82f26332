/*
 * RelativeLayout that clips its children's drawing to a rounded rectangle covering the whole view,
 * with the corner radius set in pixels through setRoundedRadius.
 */
package ai.ling.skel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout whose content is clipped to rounded corners. */
public class RoundedCornerRelativeLayout extends RelativeLayout {

    private final Path clip = new Path();
    /**
     * 0 by default, which clips to square corners.
     */
    private int radius;

    public RoundedCornerRelativeLayout(Context context) {
        super(context);
    }

    public RoundedCornerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundedRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping in dispatchDraw limits the children only, not the background drawn before them.
        clip.reset();
        // The path is rebuilt on every draw, so it follows changes in the view's size.
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
