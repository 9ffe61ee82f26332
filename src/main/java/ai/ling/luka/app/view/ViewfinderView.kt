/*
 * Replaces the zxing-android-embedded viewfinder's drawing while reusing its paint, colours,
 * result bitmap, laser alpha table and animation delay. Each pass moves a copy of the framing
 * rect, masks the four bands around it and writes the hint. It then draws either the result bitmap
 * over the frame or one step of the scanner line, and schedules the next pass.
 */
package ai.ling.luka.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

/**
 * zxing's viewfinder over a camera preview (set with setCameraPreview): the frame is the
 * preview's framing rect, centred in this view when [centerFrame], moved down by [frameOffset]
 * pixels; outside it the mask; inside it the scanner line ([scannerLineRes] sweeping down, or
 * the blinking laser); under it the [hint].
 */
class ViewfinderView(ctx: Context, attrs: AttributeSet? = null) :
    com.journeyapps.barcodescanner.ViewfinderView(ctx, attrs) {

    var frameOffset: Int = 0
    var centerFrame: Boolean = true
    var hint: String = ""
    var scannerLineRes: Int = 0
        set(value) {
            field = value
            scannerLine = if (value == 0) null else ContextCompat.getDrawable(context, value)
        }

    private var scannerLine: Drawable? = null
    private var lineTop = 0
    private val hintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = context.sp(14).toFloat()
        textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        // Pulls the framing rect from the camera preview; until it is known nothing is drawn.
        refreshSizes()
        val preview = framingRect ?: return
        val frame = Rect(preview)
        // A 600x600 frame in a 1080x1920 view moves to (240, 660); frameOffset 100 then puts its
        // top at 760.
        if (centerFrame) frame.offsetTo((width - frame.width()) / 2, (height - frame.height()) / 2)
        frame.offset(0, frameOffset)

        paint.color = if (resultBitmap != null) resultColor else maskColor
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), paint)
        // The +1 keeps the pixels on the frame's right and bottom edges unmasked.
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom + 1f, paint)
        canvas.drawRect(frame.right + 1f, frame.top.toFloat(), width.toFloat(), frame.bottom + 1f, paint)
        canvas.drawRect(0f, frame.bottom + 1f, width.toFloat(), height.toFloat(), paint)
        if (hint.isNotEmpty()) canvas.drawText(hint, frame.exactCenterX(), frame.bottom + dip(30f).toFloat(), hintPaint)

        resultBitmap?.let {
            paint.alpha = CURRENT_POINT_OPACITY
            canvas.drawBitmap(it, null, frame, paint)
            // Returning before the postInvalidate stops the animation while a result is shown.
            return
        }
        val line = scannerLine
        if (line != null) {
            // Restarts at the top on the first pass, after the frame moves, or when the 6dp line
            // would pass the bottom.
            if (lineTop < frame.top || lineTop > frame.bottom - dip(6)) lineTop = frame.top
            line.setBounds(frame.left, lineTop, frame.right, lineTop + dip(6))
            line.draw(canvas)
            lineTop += dip(4)
        } else {
            paint.color = laserColor
            paint.alpha = SCANNER_ALPHA[scannerAlpha]
            // Stepping through the alpha table makes the laser blink.
            scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.size
            val middle = frame.height() / 2 + frame.top
            canvas.drawRect(frame.left + 2f, middle - 1f, frame.right - 1f, middle + 2f, paint)
        }
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom)
    }
}
