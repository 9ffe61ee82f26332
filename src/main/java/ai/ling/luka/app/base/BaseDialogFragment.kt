/*
 * Base dialog fragment that builds its content from a caller-supplied generator and tracks whether
 * it is showing. Callers set the generator, then call showDialog. Android then calls onCreateView,
 * which runs the generator inside a root FrameLayout. Next, onViewCreated calls the initViews and
 * initData hooks in that order. The private showing flag is set by showDialog and cleared by
 * dismissIfShowing or onDismiss, so repeated show calls are ignored until the dialog closes.
 */
package ai.ling.luka.app.base

import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

import org.jetbrains.anko.UI
import org.jetbrains.anko.frameLayout

/**
 * 基础dialog 处理dialog显示和隐藏的基本逻辑
 */
open class BaseDialogFragment : DialogFragment() {
    /**
     * 是否显示
     */
    private var showing = false

    protected fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    protected fun isShowing() = showing

    /**
     * 显示完成(dismiss)时回调
     */
    var dismissCallback: () -> Unit = {}

    /**
     * Set in init so the no-title style applies before Android creates the dialog.
     */
    init {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    /**
     * Must be set through setViewGenerator before the view is created, or onCreateView throws
     * because the lateinit is uninitialized.
     */
    private lateinit var viewGenerator : ViewManager.()->Unit

    /**
     * 设置用于在根布局中生成内容的方法
     */
    fun setViewGenerator(generator: ViewManager.() -> Unit) {
        viewGenerator = generator
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return UI {
            frameLayout {
                contentDescription="RootLayout"
                // The generator runs with the FrameLayout as receiver, so views it adds become
                // children of the root layout.
                viewGenerator()
            }
        }.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog closes only by code or the back key, never by tapping outside it.
        dialog.setCanceledOnTouchOutside(false)
        initViews()
        initData()
    }

    /**
     * The flag blocks a second show while one is pending or visible; the tag is the class's simple
     * name.
     */
    fun showDialog(fragmentManager: FragmentManager) {
        if (!showing) {
            showing = true
            show(fragmentManager, javaClass.simpleName)
        }
    }

    /**
     * 显示中的话将其隐藏掉
     */
    fun dismissIfShowing() {
        if (showing) {
            showing = false
            dismiss()
        }
    }

    /**
     * 初始化数据、监听器等
     */
    protected open fun initViews() {
    }

    /**
     * 进行初始化数据
     */
    protected open fun initData() {
    }


    /**
     * Resetting the flag here also covers back-key dismissal, so showDialog works again
     * afterwards.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        showing = false
        dismissCallback()
    }

}
