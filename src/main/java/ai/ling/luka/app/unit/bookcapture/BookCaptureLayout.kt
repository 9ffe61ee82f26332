/*
 * Builds the book capture screen with Anko and hands each view the fragment needs to its matching
 * property on the fragment, so later fragment code can show, hide and update them. The outer
 * layout stacks two full-size layers, and later children draw on top of earlier ones. The lower
 * layer holds the camera preview and the overlays drawn over it: a dim mask, a rect overlay, the
 * crop preview, a delete area and a bottom text. The upper layer holds the picture bar, click
 * blockers, shutter and edit tools. Camera callbacks send decoded marks, cropped pictures and
 * errors back into the fragment. The fragment's view properties are only set once `invoke` has
 * run.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.lib.skel.extension.withAlpha
import ai.ling.luka.app.R
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.textView as appTextView
import ai.ling.luka.app.view.CvCameraView
import ai.ling.luka.app.view.RectImageView
import ai.ling.luka.app.view.RectView
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.enabled
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

/**
 * As a `(ViewManager) -> Unit`, an instance can be used as a view-building function; it holds the
 * fragment so views and callbacks can be wired into it.
 */
internal class BookCaptureLayout(private val fragment: BookCaptureFragment) : (ViewManager) -> Unit {
  override fun invoke(manager: ViewManager) {
    manager.relativeLayout {
      backgroundColor = Colors.parseColor("#2E2C2C")
      // This content layer is kept on the fragment so the whole preview area can be handled as one
      // view.
      fragment.contentLayout = relativeLayout {
        lparams {
          width = matchParent
          height = matchParent
        }

        // The preview is the first child, so every later view in this layer draws over it.
        fragment.cameraView = customView<CvCameraView> {
          lparams {
            width = matchParent
            height = matchParent
          }

          // The contour's corners, copied into a list, with the size of the frame they were found in.
          onDecodeResult = { width, height, barcodes ->
            fragment.receiveDecodedMarkResults(barcodes.toList(), width, height)
          }

          // A decode error only calls the camera view's own `stop()`; the fragment is not told.
          onDecodeError = {
            stop()
          }

          // A taken picture comes back already cropped along its contour.
          onTakeAndCropPictureResult = { image ->
            fragment.receiveCropResult(image)
          }

          // Picture and crop failures both reach the fragment as `receiveDecodeError(null)`.
          onTakePictureError = {
            fragment.receiveDecodeError(null)
          }

          onCropPictureResult = { image ->
            fragment.receiveCropResult(image)
          }

          onCropPictureError = {
            fragment.receiveDecodeError(null)
          }
        }

        // There are four strips of black at 30% alpha, against the top, left, right and bottom
        // edges. Only the top strip gets an id from `generateMaskId`, so fragment code can find it
        // by that id.
        relativeLayout {
          view {
            id = fragment.generateMaskId()
            backgroundColor = Colors.black.withAlpha(0.3f)
          }.lparams {
            width = matchParent
            alignParentTop()
          }

          view {
            backgroundColor = Colors.black.withAlpha(0.3f)
          }.lparams {
            height = matchParent
            alignParentLeft()
          }

          view {
            backgroundColor = Colors.black.withAlpha(0.3f)
          }.lparams {
            height = matchParent
            alignParentRight()
          }

          view {
            backgroundColor = Colors.black.withAlpha(0.3f)
          }.lparams {
            width = matchParent
            alignParentBottom()
          }

          // The guide line image is hidden here and left for the fragment to show.
          fragment.guideImageView = imageView {
            backgroundResource = R.drawable.icon_book_capture_line
            gone()
          }.lparams {
            width = matchParent
          }
        }.lparams {
          width = matchParent
          height = matchParent
        }

        // This overlay is added after the mask, so it draws above the dimmed area once it is made
        // visible.
        fragment.rectView = customView<RectView> {
          lparams {
            width = matchParent
            height = matchParent
          }
          gone()
        }

        // The crop preview covers the layer with grey. `FIT_CENTER` shows the whole cropped image
        // without distortion.
        fragment.cropImageView = imageView {
          lparams {
            width = matchParent
            height = matchParent
          }
          backgroundColor = Colors.parseColor("#BBBBBB")
          scaleType = ImageView.ScaleType.FIT_CENTER
          gone()
        }

        // The delete area is a bottom strip of red at 55% alpha. Its label is kept on the fragment
        // so the text can be changed while dragging.
        fragment.deleteArea = relativeLayout {
          lparams {
            width = matchParent
            alignParentBottom()
          }

          verticalLayout {
            imageView {
              imageResource = R.drawable.icon_book_capture_delete
            }

            fragment.deleteLabel = appTextView(getAppString(R.string.book_capture_drag_here_to_delete)) {
              gravity = Gravity.CENTER
            }
          }.lparams {
            centerInParent()
          }

          backgroundColor = Colors.parseColor("#FF0500").withAlpha(0.55f)
          gone()
        }

        // The bottom text is centred in the content layer and gets no text here.
        relativeLayout {
          lparams {
            centerInParent()
          }

          fragment.bottomBarTextView = appTextView {
            gravity = Gravity.CENTER
          }
        }
      }

      // The control layer is transparent and full-size, so the preview stays visible through it.
      relativeLayout {
        lparams {
          width = matchParent
          height = matchParent
        }
        backgroundColor = Color.TRANSPARENT

        // The picture bar is 60dp tall and sits along the bottom edge.
        fragment.pictureBar = relativeLayout {
          lparams {
            width = matchParent
            height = dip(60)
            alignParentBottom()
          }
          backgroundColor = Color.TRANSPARENT

          // With clipping turned off, children of this container can draw outside its bounds. The
          // generated id lets it be referenced by id.
          fragment.pictureContainer = relativeLayout {
            lparams {
              width = matchParent
              height = matchParent
            }
            clipToPadding = false
            clipChildren = false
            id = View.generateViewId()
          }

          // The back button is added after the container and has the opaque screen colour, so it
          // hides any pictures underneath on the left.
          fragment.backButton = relativeLayout {
            lparams {
              height = matchParent
              alignParentLeft()
            }
            id = fragment.backButtonId
            backgroundColor = Colors.parseColor("#2E2C2C")
            leftPadding = dip(12)

            imageView {
              lparams {
                centerVertically()
              }
              imageResource = R.drawable.icon_arrow_left
            }

            onClick {
              // The safe call does nothing when the fragment has no activity.
              fragment.activity?.onBackPressed()
            }
          }

          // Tapping the take-picture view opens the picture list.
          fragment.takePictureView = customView<PictureListFragment.TakePictureView> {
            lparams {
              centerInParent()
            }
            onClick {
              fragment.showPictureList()
            }
          }

          fragment.finishButton = textView {
            // When `captureMode` is nonzero the button reads "update"; when it is 0 it reads
            // "finish".
            text = if (BookCaptureFragment.captureMode != 0)
              getAppString(R.string.book_capture_update_capture)
            else
              getAppString(R.string.book_capture_finish_capture)
            lparams {
              alignParentRight()
              centerVertically()
            }
            id = fragment.finishButtonId
            backgroundResource = R.drawable.bg_book_capture_finish_button
            setTextColor(resources.getColorStateList(R.color.book_capture_finish_button_text_color))
            textSize = TextSizes.mediumTextSize
            gravity = Gravity.CENTER
            // The button starts disabled, so the color state list shows its disabled text colour
            // until the fragment enables it.
            enabled = false
            onClick {
              fragment.finishCapture()
            }
          }
        }

        // No property keeps this view, so nothing in this layout ever makes it visible.
        view {
          lparams {
            width = matchParent
            height = matchParent
          }
          backgroundColor = Color.TRANSPARENT
          // Gone, so it swallows no clicks meant for the views below
          onClick { }
          gone()
        }

        // This view sits above the picture bar. The group added after it, with the shutter and the
        // edit tools, stays above it and still gets taps.
        fragment.clickBlockerView = view {
          lparams {
            width = matchParent
            height = matchParent
          }
          // swallows clicks so they don't reach the views below
          onClick { }
          backgroundColor = Color.TRANSPARENT
          gone()
        }

        // This group is added last, so its views draw over everything else on the screen.
        relativeLayout {
          lparams {
            width = matchParent
            height = matchParent
          }

          // The cover tip spans the full width, 24dp from the top.
          fragment.coverTipTextView = appTextView(getAppString(R.string.book_capture_cover_tip)) {
            gravity = Gravity.CENTER
          }.lparams(matchParent) {
            topMargin = dip(24)
          }

          // The shutter is centred in the layer and asks the fragment to take a picture.
          fragment.shutterButton = imageView {
            lparams {
              centerInParent()
            }
            imageResource = R.drawable.icon_book_capture_shutter
            onClick {
              fragment.takePicture()
            }
          }

          // The edit menu holds three text actions, edit, rotate right and recapture, and is
          // hidden, right-aligned and vertically centred.
          fragment.editMenu = verticalLayout {
            appTextView(getAppString(R.string.book_capture_edit)) {
              onClick {
                fragment.editPicture()
              }
            }
            appTextView(getAppString(R.string.book_capture_rotate_right)) {
              onClick {
                fragment.rotatePictureRight()
              }
            }
            appTextView(getAppString(R.string.book_capture_recapture)) {
              onClick {
                fragment.recapture()
              }
            }
            gone()
          }.lparams {
            alignParentRight()
            centerVertically()
          }

          // The opaque screen colour hides everything below while an image is being edited.
          fragment.editImageView = customView<RectImageView> {
            lparams {
              width = matchParent
              height = matchParent
            }
            backgroundColor = Colors.parseColor("#2E2C2C")
            // Like the crop preview, the edited image is scaled to fit whole.
            scaleType = ImageView.ScaleType.FIT_CENTER
            gone()
          }

          // The confirm button sits at the bottom centre and ends editing through `confirmEdit`.
          fragment.editConfirmButton = imageView {
            lparams {
              alignParentBottom()
              centerHorizontally()
            }
            imageResource = R.drawable.icon_book_capture_edit_confirm
            onClick {
              fragment.confirmEdit()
            }
            gone()
          }

          // The edit tip gets no text or position rules here, so it sits at the group's top-left.
          fragment.editTipTextView = appTextView {
            gone()
          }
        }
      }
    }
  }
}
