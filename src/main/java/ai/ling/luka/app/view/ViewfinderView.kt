package ai.ling.luka.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import com.journeyapps.barcodescanner.CameraPreview

/**
 * Darkens the camera preview outside its framing rect. The frame is centred, or (centerFrame
 * false) moved up or down by frameOffset.
 */
class ViewfinderView(ctx: Context) : View(ctx) {

    private val maskPaint = Paint().apply { color = Color.argb(0x60, 0, 0, 0) }

    var frameOffset = 0
    var centerFrame = true
    private var preview: CameraPreview? = null
    val cameraPreview get() = preview

    fun setCameraPreview(preview: CameraPreview) {
        this.preview = preview
    }

    override fun onDraw(canvas: Canvas) {
        val frame = Rect(cameraPreview?.framingRect ?: return)
        if (!centerFrame) frame.offset(0, frameOffset)
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), maskPaint)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), width.toFloat(), frame.bottom.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.bottom.toFloat(), width.toFloat(), height.toFloat(), maskPaint)
    }
}
