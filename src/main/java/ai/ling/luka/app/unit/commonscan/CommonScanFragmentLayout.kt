/*
 * Builds the scan screen as a layered view tree for CommonScanFragment and wires the fragment's
 * views while it builds them. The scan type comes from the fragment arguments and picks three
 * things together: the framing rect size, the decoder factory and the texts. The camera preview is
 * created first, then the viewfinder drawn over it, the title bar, and last a full-screen overlay
 * for the success animation. The fragment keeps references to barcodeView, rootLayout and
 * luckAnimationView so its own code can reach the preview and show the overlay later.
 */
package ai.ling.luka.app.unit.commonscan

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.LukaAnimationView
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.unit.commonscan.CommonScanKeys.barCodeType
import ai.ling.luka.app.unit.commonscan.CommonScanKeys.keyScanType
import ai.ling.luka.app.view.ViewfinderView
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import android.animation.Animator
import android.view.ViewManager
import com.airbnb.lottie.LottieAnimationView
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.Size
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.topPadding

internal class CommonScanFragmentLayout(val fragment: CommonScanFragment): Function1<ViewManager, Unit> {
    override fun invoke(ui: ViewManager) {
        with(ui) {
            // Without arguments, or without the key, scanType is null, and every check below then
            // takes the QR branch.
            fragment.scanType = fragment.arguments?.getString(keyScanType)
            relativeLayout {
                // customView returns the view once its block has run, so barcodeView is set before
                // the viewfinder block below passes it to setCameraPreview.
                fragment.barcodeView = customView<BarcodeView> {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                    // Bar codes get a flatter framing rect than QR codes
                    if (fragment.arguments != null && fragment.scanType == barCodeType) {
                        // On a 1080 px wide screen, margin = (1080 * 0.77).toInt() = 831, so the
                        // bar code rect is 831 x (831 * 0.67).toInt() = 831 x 556.
                        val margin = (resources.displayMetrics.widthPixels * 0.77).toInt()
                        framingRectSize = Size(margin, (margin * 0.67).toInt())
                        decoderFactory = fragment.barDecoderFactory
                    } else {
                        val margin = (resources.displayMetrics.widthPixels * 0.77).toInt()
                        // On the same 1080 px screen the QR rect is a square of 831 x 831.
                        framingRectSize = Size(margin, margin)
                        decoderFactory = fragment.qrDecoderFactory
                    }
                }
                // Children added later in this RelativeLayout are drawn on top, so the viewfinder
                // sits over the preview and the overlay added last covers everything.
                customView<ViewfinderView> {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                    scannerLineRes = R.drawable.scanner_line
                    if (fragment.arguments != null && fragment.scanType == barCodeType) {
                        hint = str(R.string.scancode_hint_bar_code_hint)
                    } else {
                        hint = str(R.string.scancode_hint_qr_code_hint)
                    }
                    // This hands over the preview view assigned above; if the two blocks were
                    // swapped, it would get whatever value barcodeView held before.
                    setCameraPreview(fragment.barcodeView)
                }
                customView<BaseTitleBar> {
                    lparams {
                        width = matchParent
                        alignParentTop()
                    }
                    leftBtnIconRes = R.drawable.icon_back_white
                    topPadding = dip(26)
                    if (fragment.arguments != null && fragment.scanType == barCodeType) {
                        setTitleText(str(R.string.scancode_hint_bar_code))
                    } else {
                        setTitleText(str(R.string.scancode_hint_qr_code))
                    }
                    setCenterTitleTextColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                    setRightBtnText(str(R.string.scan_book_button_my_gallery))
                    rightBtnTextColor = ResourceManager.color(AppColor.SIMILAR_WHITE)

                    onLeftClick = { fragment.activity.onBackPressed() }
                    onRightClick = { fragment.openMyGallery() }
                }
                // Dimmed overlay holding the scan success animation, hidden until needed
                fragment.rootLayout = relativeLayout {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                    backgroundColor = Colors.withAlpha(ResourceManager.color(AppColor.SIMILAR_BLACK), 0.3f)
                    // Starts hidden; fragment code reaches it through rootLayout to show it.
                    gone()
                    fragment.luckAnimationView = customView<LukaAnimationView> {
                        lparams {
                            centerInParent()
                        }
                        // With CacheStrategy.None, Lottie does not keep this composition in its
                        // cache.
                        setAnimation("lottie/scanSucceed/scan_succeed.json", LottieAnimationView.CacheStrategy.None)
                        addAnimatorListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator?) {
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                // this@relativeLayout resolves to the nearest relativeLayout
                                // receiver, which is the overlay and not the outer layout. Only
                                // the end callback hides it.
                                this@relativeLayout.gone()
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                            }

                            override fun onAnimationRepeat(animation: Animator?) {
                            }
                        })
                    }
                }
            }
        }
    }
}
