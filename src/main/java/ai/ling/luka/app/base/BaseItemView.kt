/*
 * Base list-item view that binds data of type T and scales design sizes to the device width.
 * Subclasses implement bindData. If cachedData is set, invalidate rebinds it before redrawing.
 */
package ai.ling.luka.app.base

import android.content.Context
import android.graphics.Rect
import android.widget.LinearLayout

/**
 * 需要在列表类中使用的View, 可以使用[scaleToScreen]按照宽度为375的设计稿进行尺寸换算
 *
 * @param T 显示的数据类型
 */
abstract class BaseItemView<T : Any> : LinearLayout, BaseListFragment.ErrorHintable {
    private val designWidth : Int = 375
    /**
     * Lazy so display metrics are read on first use, then kept for the view's lifetime.
     */
    private val screenWidthLazy : Lazy<Int> = lazy {resources.displayMetrics.widthPixels}
    val screenWidth : Int get() = screenWidthLazy.value

    var cachedData : T? = null
    var needDec: Boolean = true

    constructor(ctx: Context): super(ctx) {
        clipChildren = false
    }

    /**
     * 绑定显示的数据
     */
    abstract fun bindData(data: T)

    /**
     * 使用缓存中的数据重新绑定
     */
    override fun invalidate() {
        // Nothing is rebound while cachedData is null.
        cachedData?.let { bindData(it) }
        super.invalidate()
    }

    /**
     * 按照给定的设计稿宽度缩放到当前屏幕宽度上
     * 默认为375的设计稿宽度
     */
    open fun scaleToScreen(size : Int) : Int {
        // Multiplies before dividing to limit integer truncation. For example, 100 on a 1080-pixel
        // screen gives 108000 / 375 = 288.
        return size*screenWidth/designWidth
    }

    override fun getOffsetRect() : Rect?{
        return null // 默认没有offset
    }

}
