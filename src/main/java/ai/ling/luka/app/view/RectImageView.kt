/*
 * Corners stay in image pixels: drawing maps them through imageMatrix, and touches are mapped back
 * through its inverse, so the outline stays on the same image content however the picture is
 * scaled. A drag replaces points with an edited copy, so the setter redraws.
 */
package ai.ling.luka.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.widget.ImageView
import org.jetbrains.anko.dip

/**
 * An image with a quadrilateral outline over it, given as points (four x,y pairs, image pixels);
 * a touch drags the nearest corner.
 */
class RectImageView(ctx: Context) : ImageView(ctx) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ctx.dip(2).toFloat()
        color = Color.YELLOW
    }

    /**
     * Corner index 0 to 3, chosen on ACTION_DOWN and moved by later events.
     */
    private var dragged = 0

    var points: IntArray = intArrayOf()
        set(value) {
            require(value.size == 8 || value.isEmpty())
            field = value
            invalidate()
        }

    var strokeColor: Int
        get() = strokePaint.color
        set(value) {
            strokePaint.color = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (points.size != 8) return
        val shown = FloatArray(8) { points[it].toFloat() }.also { imageMatrix.mapPoints(it) }
        val path = Path().apply {
            moveTo(shown[0], shown[1])
            // i = 2, 4, 6 draws lines to corners 1 to 3, and close() returns to corner 0.
            for (i in 2 until 8 step 2) lineTo(shown[i], shown[i + 1])
            close()
        }
        canvas.drawPath(path, strokePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (points.size != 8 || drawable == null) return false
        val at = floatArrayOf(event.x, event.y).also { Matrix().apply { imageMatrix.invert(this) }.mapPoints(it) }
        // Clamped to the picture, so a touch that maps to x = -15 places the corner at 0.
        val x = at[0].toInt().coerceIn(0, drawable.intrinsicWidth)
        val y = at[1].toInt().coerceIn(0, drawable.intrinsicHeight)
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Picks the nearest corner by straight-line distance: with corners (0,0), (100,0),
            // (100,100), (0,100), a press at (90,20) picks corner 1.
            dragged = (0 until 4).minByOrNull { Math.hypot((points[it * 2] - x).toDouble(), (points[it * 2 + 1] - y).toDouble()) }!!
        }
        points = points.copyOf().apply { this[dragged * 2] = x; this[dragged * 2 + 1] = y }
        return true
    }
}
