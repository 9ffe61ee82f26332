/*
 * onCreateView builds a three-layer stack: generated content, a full-size error page, and a
 * centred spinner, with later children drawing on top. The error page and spinner start hidden and
 * are toggled by the show and hide methods. Those methods touch lateinit views, so they work only
 * after onCreateView. initViews runs from onViewCreated, once the stack exists. showPopupAt shows
 * a GuideView bubble in a focusable popup that closes on tap.
 */
package ai.ling.luka.app.base

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.repo.ErrorEntity

import ai.ling.luka.app.view.GuideView
import android.app.Fragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 所有 Fragment 的基类: [viewGenerator] 生成内容, 其上叠放全局错误页和加载中提示
 */
open class BaseFragment : Fragment() {

    /**
     * 在根布局中生成内容的方法, 须在视图创建前设置
     */
    var viewGenerator: ViewManager.() -> Unit = {}

    private lateinit var contentLayout: FrameLayout
    private lateinit var errorLayout: LinearLayout
    private lateinit var errorImage: ImageView
    private lateinit var errorText: TextView
    private lateinit var loadingView: ProgressBar

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = activity
        val match = ViewGroup.LayoutParams.MATCH_PARENT
        val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
        // viewGenerator runs with this FrameLayout as receiver, so everything it adds lands in the
        // content layer. Replacing viewGenerator after this point has no effect on the current
        // view.
        contentLayout = FrameLayout(ctx).apply { viewGenerator() }
        errorImage = ImageView(ctx)
        errorText = TextView(ctx).apply {
            gravity = Gravity.CENTER
            setTextColor(ResourceManager.color(AppColor.MAIN_CONTENT_GRAY))
        }
        errorLayout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(ResourceManager.color(AppColor.MAIN_BACKGROUND))
            addView(errorImage, LinearLayout.LayoutParams(wrap, wrap))
            addView(errorText, LinearLayout.LayoutParams(wrap, wrap))
            gone()
        }
        loadingView = ProgressBar(ctx).apply { gone() }
        return FrameLayout(ctx).apply {
            addView(contentLayout, FrameLayout.LayoutParams(match, match))
            // Full size and added after the content, so while shown it covers the whole content
            // area.
            addView(errorLayout, FrameLayout.LayoutParams(match, match))
            // Added last, so the spinner draws above the error page as well as the content.
            addView(loadingView, FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * 视图创建后调用, 初始化数据、监听器等
     */
    open fun initViews() {
    }

    fun showLoadingIndicator() {
        loadingView.show()
    }

    fun hideLoadingIndicator() {
        loadingView.gone()
    }

    /**
     * 盖住内容显示错误信息; 点击错误页时调用 [onViewClick]
     */
    open fun showGlobalErrorView(error: ErrorEntity, imageRes: Int = R.drawable.empty_shelf, onViewClick: () -> Unit = {}) {
        errorImage.setImageResource(imageRes)
        errorText.text = error.message
        // Each call replaces the click listener, so only the latest onViewClick runs.
        errorLayout.setOnClickListener { onViewClick() }
        errorLayout.show()
    }

    /**
     * 隐藏错误页, 显示内容
     */
    fun showContentView() {
        // Leaves the spinner as it is; hide it separately with hideLoadingIndicator.
        errorLayout.gone()
    }

    /**
     * 引导气泡 ([GuideView]: 头像, 标题, 文字, 下方的目标图) 以弹窗显示在 [anchor] 所在窗口,
     * 距 [gravity] 所指的角 [x], [y]; 点击即关闭, 关闭后调用 [callback]
     */
    fun showPopupAt(anchor: View, target: Drawable, text: String, x: Int, y: Int, gravity: Int,
                    title: String = "", avatar: Drawable? = null, callback: () -> Unit = {}) {
        val guide = GuideView(activity, text)
        guide.title = title
        avatar?.let { guide.guideDrawable = it }
        guide.setTargetImageDrawable(target)
        // Focusable, so the popup takes touches and closes on the back key.
        val popup = PopupWindow(guide, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Together with the background drawable, a tap outside dismisses the popup. Every way of
        // dismissing it goes through the dismiss listener, so callback runs once per popup.
        popup.isOutsideTouchable = true
        popup.setOnDismissListener { callback() }
        guide.setOnClickListener { popup.dismiss() }
        // The anchor supplies only the window; x and y are offsets from the corner or edge that
        // gravity selects.
        popup.showAtLocation(anchor, gravity, x, y)
    }

    /**
     * The target is loaded from the anchor's context; !! throws if the resource yields null. No
     * avatar is passed, so the GuideView keeps its own.
     */
    fun showPopupAt(anchor: View, targetRes: Int, text: String, x: Int, y: Int, gravity: Int,
                    title: String = "", callback: () -> Unit = {}) =
        showPopupAt(anchor, anchor.context.getDrawable(targetRes)!!, text, x, y, gravity, title, callback = callback)
}
