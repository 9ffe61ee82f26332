/*
 * Builds the content of a QR code help dialog into the given ViewManager when invoked, and writes
 * back into the owning dialog. A rounded white card holds a three-page banner of help images, a
 * title text view and a button that dismisses the dialog. The banner's page listener reads
 * dialog.titleView only when it fires, so it updates the text view that this function creates and
 * stores on the dialog further down. The title text for each page comes from dialog.titles,
 * matched by page index.
 */
package ai.ling.luka.app.view.dialog

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.textView as titleTextView
import ai.ling.luka.app.view.item.DlgBannerView
import ai.ling.skel.view.RoundedCornerRelativeLayout

import android.view.ViewManager

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout

class QrCodeHelpDialogContent(private val dialog: QrCodeHelpDialog) : Function1<ViewManager, Unit> {

    override fun invoke(root: ViewManager) {
        root.relativeLayout {
            customView<RoundedCornerRelativeLayout> {
                setRoundedRadius(dip(18))
                backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)

                customView<DlgBannerView> {
                    id = dialog.bannerId
                    // Both branches supply three help images, one set from IconNormalString for
                    // the resource manager and the other from IconString.
                    if (PbrApplication.useResourceManager()) {
                        setBannerData(
                            listOf(
                                IconNormalString.SCAN_WIFY_HELP_1,
                                IconNormalString.SCAN_WIFY_HELP_2,
                                IconNormalString.SCAN_WIFY_HELP_3
                            )
                        )
                    } else {
                        setBannerData(listOf(IconString.SCAN_WIFI_HELP_1, IconString.SCAN_WIFI_HELP_2, IconString.SCAN_WIFI_HELP_3))
                    }

                    setOnPageSelected {
                        // getOrElse gives an empty title for a page with no matching entry, for
                        // example page 2 when only two titles exist.
                        dialog.titleView.text = dialog.titles.getOrElse(it) { "" }
                    }
                }.lparams {
                    // Base dp values are scaled by 1.3 and truncated by toInt before dip: 345
                    // becomes 448, 325 becomes 422 and the 14 margin becomes 18.
                    width = dip((345 * 1.3).toInt())
                    height = dip((325 * 1.3).toInt())
                    topMargin = dip((14 * 1.3).toInt())
                    alignParentBottom()
                    centerHorizontally()
                }

                // The first page's title, or an empty one without titles.
                val title = if (dialog.titles.isNotEmpty()) dialog.titles[0] else ""
                // Storing the new view on the dialog is what lets the banner's page listener
                // change this title later.
                dialog.titleView = titleTextView(title) {
                    lparams {
                        centerHorizontally()
                        alignParentTop()
                        topMargin = dip(40)
                    }
                }

                // The button's only action is dismissing the dialog; its background follows the
                // same resource manager switch as the banner images.
                imageButton {
                    if (PbrApplication.useResourceManager()) {
                        background = ResourceManager.icon(IconNormalString.BUTTON_GET_READY)
                    } else {
                        setBackgroundResource(R.drawable.button_get_ready)
                    }

                    onClick {
                        dialog.dismiss()
                    }
                }.lparams {
                    width = dip(147)
                    height = dip(96)
                    bottomMargin = dip(12)
                    centerHorizontally()
                    alignParentBottom()
                }
            }.lparams {
                // These margins inset the rounded card from the outer relative layout on every
                // side.
                leftMargin = dip(50)
                rightMargin = dip(50)
                topMargin = dip(80)
                bottomMargin = dip(56)
            }
        }
    }
}
