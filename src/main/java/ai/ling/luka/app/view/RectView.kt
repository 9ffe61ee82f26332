/*
 * Draws a closed four-sided outline on the view's canvas from corner coordinates supplied as one
 * flat integer array. Assigning points copies the values into four Point fields and schedules a
 * redraw. Each onDraw then strokes the edges 1→2→3→4→1 with one shared paint. That paint's colour
 * is picked again on every draw, and it turns transparent when corner 1 coincides with another
 * corner.
 */
package ai.ling.luka.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.view.View
import org.jetbrains.anko.dip

class RectView(ctx: Context) : View(ctx) {
     /**
      * The stroke width is 2 dp converted to pixels, and the colour is overwritten on every
      * onDraw.
      */
     private val strokePaint = android.graphics.Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = ctx.dip(2).toFloat()
    }

    private var corner1: Point = Point()
    private var corner2: Point = Point()
    private var corner3: Point = Point()
    private var corner4: Point = Point()

    /**
     * The array must hold x,y pairs for corners 1 to 4 in order, e.g. [0,0,100,0,100,50,0,50]
     * outlines a 100 by 50 rectangle; any other length throws and leaves the previous corners in
     * place.
     */
    var points: IntArray = intArrayOf()
        set(value) {
            if (value.size != 8) {
                throw IllegalArgumentException("")
            } else {
                field = value
                corner1.x = field[0]
                corner1.y = field[1]
                corner2.x = field[2]
                corner2.y = field[3]
                corner3.x = field[4]
                corner3.y = field[5]
                corner4.x = field[6]
                corner4.y = field[7]
                // Schedules a redraw so onDraw uses the new corners.
                postInvalidate()
            }
        }

    var strokeColor: Int = Color.YELLOW
        set(value) {
            // An unchanged value is ignored.
            if (value != field) {
                field = value
                strokePaint.color = value
            }
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Until points are set, every corner is (0,0), so this branch hides the outline; the four
        // lines are still drawn, in transparent paint.
        if (!hasDistinctCorners()) {
            strokePaint.color = Color.TRANSPARENT
        } else {
            strokePaint.color = strokeColor
        }
        canvas.drawLine(
            corner1.x.toFloat(),
            corner1.y.toFloat(),
            corner2.x.toFloat(),
            corner2.y.toFloat(),
            strokePaint
        )
        canvas.drawLine(
            corner2.x.toFloat(),
            corner2.y.toFloat(),
            corner3.x.toFloat(),
            corner3.y.toFloat(),
            strokePaint
        )
        canvas.drawLine(
            corner3.x.toFloat(),
            corner3.y.toFloat(),
            corner4.x.toFloat(),
            corner4.y.toFloat(),
            strokePaint
        )
        canvas.drawLine(
            corner4.x.toFloat(),
            corner4.y.toFloat(),
            corner1.x.toFloat(),
            corner1.y.toFloat(),
            strokePaint
        )

    }
    /**
     * Only corner1 is compared, by coordinates, with the other three, so corners 2 and 3 may still
     * coincide and pass.
     */
    fun hasDistinctCorners(): Boolean = corner1 != corner2 && corner1 != corner3 && corner1 != corner4

}
