/*
 * Draws a horizontal row of level circles joined by line segments, with a text label under each,
 * and lets the user pick a level by tapping. onLayout derives startX, endX, contentTop and spacing
 * from the measured width and the padding fields, and onDraw and onTouchEvent both read those
 * derived values. The padding setters update the same values and request a redraw. Setting
 * currentLevel clamps it to the valid range and redraws. A tap maps the touch x to a level, stores
 * it and passes it to onLevelChange.
 */
package ai.ling.luka.app.view

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

class LightControlView :View {
    constructor(context: Context) : super(context) {
        readAttributes(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs, defStyleAttr)
    }

    /**
     * These are pixel sizes converted from dp on first use: a 4dp line thickness, a 13dp circle
     * radius and a 3dp selector ring width.
     */
    private val LINEHEIGHT by lazy { context.dip(4) }
    private val CIRCLERADIUS by lazy { context.dip(13).toFloat() }
    private val CIRCLEWIDTH by lazy { context.dip(3) }
    /**
     * Defaults to 4 and can be overridden by the lightLevel1 attribute in readAttributes; level i
     * is labelled with levelLabels[i].
     */
    private var levelCount  = 4
    private var paddingLeft = context.dip(20).toFloat()
    private var paddingRight = context.dip(20).toFloat()
    private var paddingTop = context.dip(35).toFloat()
    private var defaultColor = Color.parseColor("#EEF0F2")
    private var selectorColor = Color.parseColor("#6AB6FF")
    private var unselectedTextColor = Color.parseColor("#999999")
    private var selectorTextColor = Color.parseColor("#75BBFF")
    /**
     * These derived positions stay 0 until onLayout or the padding setters fill them in.
     */
    private var startX = 0f
    private var endX = 0f
    private var contentTop = 0f
    private var spacing = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = context.sp(14).toFloat()
    }
    private val levelLabels = arrayOf("关闭","低亮度","中亮度","最大亮度")

    fun setPaddingLeft(paddingLeft: Float) {
        this.paddingLeft = paddingLeft
        startX = paddingLeft
        recalculateSpacing()
    }

    /**
     * endX reads measuredWidth, which is 0 until the view has been measured.
     */
    fun setPaddingRight(paddingRight: Float) {
        this.paddingRight = paddingRight
        endX = measuredWidth - paddingRight
        recalculateSpacing()
    }

    fun setPaddingTop(paddingTop: Float) {
        this.paddingTop = paddingTop
        contentTop = paddingTop
        postInvalidate()
    }

    /**
     * None of the colour setters invalidates, so a new colour appears on the next draw; onDraw
     * also resets paint.color each time.
     */
    fun setDefaultColor(defaultColor: Int) {
        this.defaultColor = defaultColor
        paint.color = defaultColor
    }

    fun setSelectorColor(selector: Int) {
        selectorColor = selector
    }

    fun setSelectorTextColor(selector: Int) {
        selectorTextColor = selector
    }

    private fun recalculateSpacing() {
        logInfo(this, "paddingright $paddingRight paddingLeft is $paddingLeft")
        // For example, with density 1, width 360, paddings of 20 and 4 levels: (360 - 20 - 20 -
        // 4·26 - 6) / 3 = 70px between circles.
        spacing = (measuredWidth - paddingRight - paddingLeft - levelCount * CIRCLERADIUS * 2 - 2 * CIRCLEWIDTH)/ (levelCount - 1)
        postInvalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        Log.e("onLayout", "left $paddingLeft  right $paddingRight  width $measuredWidth")
        startX = paddingLeft
        endX = measuredWidth - paddingRight
        contentTop = paddingTop

        // This is the same formula as recalculateSpacing, rerun on every layout so that a change
        // in width moves the levels.
        spacing = (measuredWidth - paddingRight - paddingLeft - levelCount * CIRCLERADIUS * 2 - 2 * CIRCLEWIDTH )/ (levelCount - 1)
    }

    private fun readAttributes(attrs: AttributeSet?, defStyle: Int) {
        // All constructors call this after the field initializers have run, so the defaults above
        // serve as fallbacks for missing attributes.
        val a = context.obtainStyledAttributes(attrs, R.styleable.LightControlView, defStyle, 0)
        levelCount = a.getInt(R.styleable.LightControlView_lightLevel1, levelCount)
        selectorColor = a.getColor(R.styleable.LightControlView_selectorColor, selectorColor)
        defaultColor = a.getColor(R.styleable.LightControlView_defaultColor, defaultColor)
        a.recycle()
        paint.color = defaultColor
        paint.style = Paint.Style.FILL
        paint.strokeWidth = LINEHEIGHT.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = contentTop + CIRCLERADIUS
        paint.color = defaultColor
        paint.style = Paint.Style.FILL
        paint.strokeWidth = LINEHEIGHT.toFloat()
        for (i in 0 until levelCount) {
            val levelX = getLevelX(i)
            textPaint.color = unselectedTextColor
            if (i == currentLevel) {
                textPaint.color = selectorTextColor
            }
            // The label is centred on levelX because textAlign is CENTER, and its baseline sits
            // 35dp below the bottom of the circle.
            canvas.drawText(levelLabels[i], levelX, centerY + CIRCLERADIUS + context.dip(35), textPaint)
            if (i < levelCount - 1) {
                val levelEndX = getLineEndX(i)
                canvas.drawCircle(levelX, centerY, CIRCLERADIUS, paint)
                canvas.drawLine(levelX + CIRCLERADIUS, centerY, levelEndX, centerY, paint)

            }
            canvas.drawCircle(levelX, centerY, CIRCLERADIUS, paint)
        }
        // now draw selector circle
        paint.color = Color.WHITE
        // The selected level is drawn over its grey circle as a white fill, then as a ring in
        // selectorColor with a stroke width of CIRCLEWIDTH.
        val selectorX = getLevelX(currentLevel)
        canvas.drawCircle(selectorX, centerY, CIRCLERADIUS, paint)

        paint.style = Paint.Style.STROKE
        paint.color = selectorColor
        paint.strokeWidth = CIRCLEWIDTH.toFloat()
        canvas.drawCircle(selectorX, centerY, CIRCLERADIUS, paint)
    }

    /**
     * Called after each tap with the already clamped level; the default does nothing.
     */
    var onLevelChange: (Int) -> Unit = {}
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The method returns true for every event, including ACTION_DOWN, so the view receives the
        // whole gesture; only ACTION_UP selects a level.
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            val currentX = event.x
            // map the touch position to the nearest level slot
            currentLevel = ((currentX + spacing / 2 - startX) / (spacing + 2 * CIRCLERADIUS)).toInt()
            // With startX 20, spacing 70 and radius 13, a tap at x=150 gives (150 + 35 - 20) / 96
            // ≈ 1.7, which truncates to level 1.
            onLevelChange(currentLevel)
        }
        return true
    }

    /**
     * The setter clamps the value: with 4 levels, 7 becomes 3 and -2 becomes 0.
     */
    var currentLevel:Int = 0
        set(value) {
            field = value
            if (value > levelCount - 1) {
                field =  levelCount - 1
            }
            if (value < 0) {
                field = 0
            }
            postInvalidate()
        }

    private fun getLevelX(index: Int): Float {
        logInfo(this, "start is $startX  index is $index")
        // Continuing the spacing example: 20 + 13 + 4 + 96·i, so level 0 is at 37 and level 1 at
        // 133.
        return startX + CIRCLERADIUS + LINEHEIGHT + (spacing + CIRCLERADIUS * 2) * index
    }
    /**
     * getLineEndX adds one spacing to this point, which sets where the connecting segment that
     * starts at the circle's right edge ends.
     */
    private fun getLevelCenterX(index: Int): Float = getLevelX(index) + CIRCLERADIUS
    private fun getLineEndX(index: Int): Float = getLevelCenterX(index) + spacing
}
