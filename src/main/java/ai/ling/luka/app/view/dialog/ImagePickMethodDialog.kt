/*
 * The content comes from ImagePickMethodContent through the base class's view generator; onStart
 * then stretches the window to the screen's width and pins it to the bottom. Both callbacks start
 * empty, so unless a host sets them a choice only closes the sheet.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.base.BaseDialogFragment
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * Bottom sheet to choose how a picture is taken: camera or gallery, or cancel. Each choice closes
 * the sheet, then runs its callback.
 */
class ImagePickMethodDialog : BaseDialogFragment() {
    lateinit var cancelLayout: RelativeLayout
    lateinit var cameraIcon: ImageView
    lateinit var takePictureTextView: TextView
    lateinit var photoLayout: LinearLayout

    var onCameraClick: () -> Unit = {}
    var onGalleryClick: () -> Unit = {}

    init {
        setViewGenerator { ImagePickMethodContent(this@ImagePickMethodDialog).invoke(this) }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }

    fun cancelClickHandler() {
        dismissIfShowing()
    }

    fun takePictureClickHandler() {
        // Closed before the callback so the sheet is not left open behind the camera or gallery
        // screen.
        dismissIfShowing()
        onCameraClick()
    }

    fun galleryClickHandler() {
        dismissIfShowing()
        onGalleryClick()
    }
}
