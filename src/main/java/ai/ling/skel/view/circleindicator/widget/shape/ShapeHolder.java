/*
 * Pairs a ShapeDrawable with a drawing position and a paint so a shape can be placed and sized on
 * its own. The width, height and resize calls pass straight to the drawable's Shape, so a resize
 * through this holder changes what the drawable itself reports.
 */
package ai.ling.skel.view.circleindicator.widget.shape;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class ShapeHolder {
    private Paint paint;
    /**
     * The position starts at the origin until a setter moves it.
     */
    private float x = 0, y = 0;
    private float scale = 1f;
    private ShapeDrawable shapeDrawable;

    public ShapeHolder(ShapeDrawable shapeDrawable) {
        this.shapeDrawable = shapeDrawable;
    }

    public void setPaint(Paint value) {
        paint = value;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public ShapeDrawable getShapeDrawable() {
        return shapeDrawable;
    }

    public float getWidth2() {
        return shapeDrawable.getShape().getWidth();
    }

    public float getHeight2() {
        return shapeDrawable.getShape().getHeight();
    }

    public void resize2(float width, float height) {
        shapeDrawable.getShape().resize(width, height);
    }

}
