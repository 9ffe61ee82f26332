/*
 * ImageView that clips its drawing to a centred circle whose diameter is its shorter side, with
 * Glide loading remote pictures into it.
 */
package ai.ling.skel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** An ImageView drawn inside the largest circle that fits it. */
public class CircleImageView extends ImageView {

    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the picture at url into this view. */
    public void setImageUrl(String url) {
        // Glide loads in the background and sets the drawable on this view when the picture
        // arrives.
        Glide.with(getContext()).load(url).into(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // For a 200 by 100 view the circle is centred at (100, 50) with radius 50, so the left and
        // right ends are cut away.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving and restoring confine the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
