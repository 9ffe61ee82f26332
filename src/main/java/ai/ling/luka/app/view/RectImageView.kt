package ai.ling.luka.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.widget.ImageView
import org.jetbrains.anko.dip

/** An image with a quadrilateral outline over it, given as points (four x,y pairs, view pixels). */
class RectImageView(ctx: Context) : ImageView(ctx) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ctx.dip(2).toFloat()
        color = Color.YELLOW
    }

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
        val path = Path().apply {
            moveTo(points[0].toFloat(), points[1].toFloat())
            for (i in 2 until 8 step 2) lineTo(points[i].toFloat(), points[i + 1].toFloat())
            close()
        }
        canvas.drawPath(path, strokePaint)
    }
}
