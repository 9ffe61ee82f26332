/*
 * Builds the dialog body from a ViewManager: a cancel bar at the bottom and two clickable columns,
 * camera on the left and gallery on the right, over a near-white background. Each click is
 * forwarded to a handler on the ImagePickMethodDialog given to the constructor. As it builds, it
 * also writes the cancel bar, the camera icon, the take-picture text and the camera column into
 * fields of that dialog. The icons and colors are read from ResourceManager and PbrApplication's
 * theme flag at build time, so a theme change only shows once the content is built again.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.textView
import android.view.Gravity
import android.view.ViewManager
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

// Builds the dialog content: a cancel bar plus camera and gallery choices.
class ImagePickMethodContent(private val imagePickMethodDialog : ImagePickMethodDialog) : (ViewManager) -> Unit {
    /**
     * with(ui) makes each layout created here a child of the ViewManager the caller passes in.
     */
    override fun invoke(ui: ViewManager): Unit = with(ui) {
        relativeLayout {
            lparams {
                width = matchParent
            }
            backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)

            relativeLayout {
                lparams {
                    width = matchParent
                    // Aligning to the parent bottom keeps the cancel bar at the bottom edge of the
                    // outer layout.
                    alignParentBottom()
                }

                textView(getAppString(R.string.global_common_cancel)) {
                    textColor = ResourceManager.color(AppColor.URL_COLOR)
                }

                view {
                    backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                }.lparams {
                    width = matchParent
                    height = dip(1)
                }

                // The click listener sits on the whole bar, so a tap on its text or its separator
                // line also cancels.
                onClick { _ ->
                    imagePickMethodDialog.cancelClickHandler()
                }
            }.apply {
                // The finished bar is handed back to the dialog so that the dialog can refer to it
                // after the build.
                imagePickMethodDialog.cancelLayout = this
            }

            verticalLayout {
                gravity = Gravity.CENTER_HORIZONTAL

                imageView {
                    lparams {
                        topMargin = dip(20)
                    }
                    // The pink theme draws its camera icon from IconNormalString; every other
                    // theme uses IconString.ICON_CAMERA.
                    setImageDrawable(if (PbrApplication.isPinkThemeEnabled()) ResourceManager.icon(IconNormalString.CAMERA) else ResourceManager.icon(IconString.ICON_CAMERA))
                }.apply {
                    imagePickMethodDialog.cameraIcon = this

                }

                textView(getAppString(R.string.user_info_dialog_take_picture)) {
                    textColor = ResourceManager.color(AppColor.MAIN_CONTENT)
                }.apply {
                    imagePickMethodDialog.takePictureTextView = this
                }

                // The listener is on the column rather than on the icon, so a tap on the icon or
                // on its label takes a picture.
                onClick { _ ->
                    imagePickMethodDialog.takePictureClickHandler()
                }

            }.lparams {
                // Aligning to both the top and the bottom stretches the column to the full height
                // of the parent, and the left alignment pins it to the left edge.
                alignParentTop()
                alignParentBottom()
                alignParentLeft()
            }.apply {
                // Only the camera column is saved on the dialog, as photoLayout; the gallery
                // column keeps no such field.
                imagePickMethodDialog.photoLayout = this
            }

            verticalLayout {
                gravity = Gravity.CENTER_HORIZONTAL

                imageView {
                    lparams {
                        topMargin = dip(20)
                    }
                    // The gallery icon follows the same theme switch as the camera icon, with
                    // IconNormalString.PHOTO for the pink theme.
                    setImageDrawable(if (PbrApplication.isPinkThemeEnabled()) ResourceManager.icon(IconNormalString.PHOTO) else ResourceManager.icon(IconString.ICON_GALLERY))
                }

                textView(getAppString(R.string.user_info_dialog_gallery)) {
                    textColor = ResourceManager.color(AppColor.MAIN_CONTENT)
                }

                // As with the camera column, a tap anywhere in this column goes to
                // galleryClickHandler.
                onClick { _ ->
                    imagePickMethodDialog.galleryClickHandler()
                }

            }.lparams {
                alignParentTop()
                alignParentBottom()
                // The right alignment places this column opposite the camera column.
                alignParentRight()
            }
        }
    }
}
