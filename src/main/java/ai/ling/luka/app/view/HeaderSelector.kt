/*
 * Camera and gallery are started through the hosting Activity with REQUEST_CAMERA or
 * REQUEST_GALLERY, so their results reach the activity, which must hand them to this view's
 * onActivityResult. The camera writes into one fixed cache file that is read back there, while
 * each crop goes to a new timestamped cache file. The spinner is driven by the host: showUploading
 * before the upload, and hideUploading or onActivityResult0 after it.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.view.dialog.ImagePickMethodDialog
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.onClick
import java.io.File
import java.io.FileOutputStream

/**
 * Round avatar with a "+" badge. A tap runs onHeaderViewClick (by default the picker sheet);
 * the sheet's camera and gallery choices run onCameraClick / onGalleryClick (by default the
 * camera or the gallery). The host hands its activity results to onActivityResult: the picture
 * taken or picked is cropped to a centred square and given to onCropped as a JPEG file.
 */
class HeaderSelector(ctx: Context) : RelativeLayout(ctx) {

    var onHeaderViewClick: () -> Unit = { showSelector() }
    var onCropped: (File) -> Unit = {}
    var onCameraClick: () -> Unit = { openCamera() }
    var onGalleryClick: () -> Unit = { openGallery() }

    lateinit var ivHeader: ImageView
    lateinit var ivPlus: ImageView
    private lateinit var progress: ProgressBar
    private var picker: ImagePickMethodDialog? = null
    /**
     * Lazy because it needs the context; falls back to the internal cache when no external cache
     * directory is available, and the same file is reused by every camera shot.
     */
    private val cameraFile by lazy { File(context.externalCacheDir ?: context.cacheDir, "header_camera.jpg") }

    init {
        ivHeader = imageView {
            layoutParams = LayoutParams(dip(80), dip(80)).apply { addRule(CENTER_IN_PARENT) }
            // An id is needed so ivPlus can align to this view's right and bottom edges.
            id = generateViewId()
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        ivPlus = imageView {
            layoutParams = LayoutParams(dip(24), dip(24)).apply {
                addRule(ALIGN_RIGHT, ivHeader.id)
                addRule(ALIGN_BOTTOM, ivHeader.id)
            }
            setImageResource(android.R.drawable.ic_input_add)
        }
        progress = ProgressBar(ctx).apply {
            layoutParams = LayoutParams(dip(40), dip(40)).apply { addRule(CENTER_IN_PARENT) }
            gone()
        }
        // Added by hand because, unlike the imageView builders above, the plain constructor does
        // not attach the view.
        addView(progress)
        onClick { if (isEnabled) onHeaderViewClick() }
    }

    fun showSelector() {
        // The picker needs an Activity's fragmentManager; any other context shows nothing.
        val activity = context as? Activity ?: return
        picker = ImagePickMethodDialog().apply {
            // These lambdas read the selector's properties at click time, so a handler replaced
            // after the sheet opens still runs.
            onCameraClick = { this@HeaderSelector.onCameraClick() }
            onGalleryClick = { this@HeaderSelector.onGalleryClick() }
            showDialog(activity.fragmentManager)
        }
    }

    fun dismissPicker() {
        picker?.dismissIfShowing()
    }

    fun openCamera() {
        // EXTRA_OUTPUT has the camera save the full picture to cameraFile, which onActivityResult
        // decodes by path.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile))
        (context as? Activity)?.startActivityForResult(intent, REQUEST_CAMERA)
    }

    fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK).setType("image/*")
        (context as? Activity)?.startActivityForResult(intent, REQUEST_GALLERY)
    }

    fun setHeaderUrl(url: String) {
        ivHeader.loadImage(url)
    }

    fun showProgress() {
        progress.show()
    }

    fun showUploading() {
        progress.show()
    }

    fun hideUploading() {
        progress.gone()
    }

    /** Called once the upload of the cropped picture has ended, either way. */
    fun onActivityResult0() {
        progress.gone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        val bitmap = when (requestCode) {
            REQUEST_CAMERA -> BitmapFactory.decodeFile(cameraFile.path)
            // A missing intent, URI or stream, or an image that cannot be decoded, ends in the
            // return below.
            REQUEST_GALLERY -> data?.data?.let { uri ->
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }
            else -> return
        } ?: return
        // Centre-crop, then downscale: 1200x1600 gives side 1200 at offsets (0, 200), then
        // 480x480; 300x400 gives a 300x300 square that is not enlarged.
        val side = minOf(bitmap.width, bitmap.height)
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        val cropped = Bitmap.createScaledBitmap(square, minOf(side, CROP_SIZE), minOf(side, CROP_SIZE), true)
        val file = File(context.cacheDir, "header_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ivHeader.setImageBitmap(cropped)
        onCropped(file)
    }

    companion object {
        const val REQUEST_CAMERA = 0x4801
        const val REQUEST_GALLERY = 0x4802
        private const val CROP_SIZE = 480
    }
}
