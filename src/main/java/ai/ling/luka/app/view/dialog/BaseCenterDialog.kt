package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.base.BaseDialogFragment
import android.app.FragmentManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup

/**
 * Dialog centred on the screen over a dimmed background; the content from the view generator
 * brings its own background and size.
 */
open class BaseCenterDialog : BaseDialogFragment() {

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
    }

    /** Shows the dialog unless it is showing; a host whose state is already saved shows nothing. */
    fun showSafely(fragmentManager: FragmentManager?) {
        if (fragmentManager == null || isAdded || fragmentManager.isDestroyed) return
        try {
            showDialog(fragmentManager)
        } catch (e: IllegalStateException) {
            setShowing(false)
        }
    }

    fun hideDialog() {
        dismissIfShowing()
    }
}
