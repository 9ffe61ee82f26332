/*
 * Shows a QR code built from qrData on a keep-screen-on, full-brightness page and waits for the
 * presenter to report that a device was bound. The layout comes from the viewGenerator lambda set
 * in init. initViews starts presenter polling for the register start type, opens a hint dialog and
 * starts a DataWorker that gets its data only when that dialog closes. onBindSucceeded stops the
 * worker and polling and swaps the QR views for a looping Lottie animation. onDeviceBound sets
 * finished, and the animation's repeat listener then opens the next page.
 */
package ai.ling.luka.app.unit.confignetwork

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.ActivityNavigator
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.LukaAnimationView
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.constant.DeviceBoundEvent
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.button
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.aboutluka.AboutLukaFragment
import ai.ling.luka.app.unit.deviceinfo.BindDeviceContract
import ai.ling.luka.app.view.dialog.CenterLukaDialog
import ai.ling.luka.app.view.dialog.QrCodeHelpDialog
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import ai.ling.skel.utils.DisplayUtils
import ai.ling.skel.view.QRCodeView
import ai.ling.skel.worker.DataWorker
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.ctx
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import java.util.Locale

class QrCodeWifiInfoFragment : BaseFragment(), BindDeviceContract.BindDeviceView {
    private var pending = false
    /**
     * Delegates to setPresenter3, which stores the presenter in a lateinit field. It must be
     * called before initViews or onDestroy, or reading presenter throws
     * UninitializedPropertyAccessException.
     */
    override fun setPresenter(presenter: BindDeviceContract.BindDevicePresenter) =
            setPresenter3(presenter)

    /**
     * Ids are generated once per fragment instance so the RelativeLayout rules below(titleBarId)
     * and above(hintViewId) can refer to these views.
     */
    private val titleBarId = View.generateViewId()
    private val qrCodeViewId = View.generateViewId()
    private val hintViewId = View.generateViewId()
    private lateinit var retryButton: Button
    private lateinit var lottieView: LukaAnimationView
    private lateinit var hintView: TextView
    private lateinit var qrCodeView: QRCodeView
    private lateinit var failView: TextView
    /**
     * Guards startSuccessAnimation so the hide/show steps and the animator listener run at most
     * once per fragment.
     */
    private var animationStarted: Boolean = false

    private fun getLottieFileName(): String {
        // Locale.getDefault().language is the lowercase ISO code, so any Chinese locale (zh_CN,
        // zh_TW) gets the Chinese animation and every other language gets the English one.
        return if (Locale.getDefault().language == "zh") {
            "lottie/luka_wifi_done.json"
        } else {
            "lottie/luka_wifi_done_en.json"
        }
    }

    init {
        // The lambda only builds views. It also sets FLAG_KEEP_SCREEN_ON on the host window, so
        // the display stays on while the code is shown.
        viewGenerator = {
            val currentActivity: Activity = activity
            currentActivity.window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            relativeLayout {
                // Under isHuaWeiPbrMachi the page uses the icon background, white title text and a
                // white back icon. Otherwise it uses the bg_qr_code drawable and the default title
                // bar colors.
                if (PbrApplication.isHuaWeiPbrMachi()) {
                    background = ResourceManager.icon(IconNormalString.SCAN_CODE_BACKGROUND)
                } else {
                    backgroundResource = R.drawable.bg_qr_code
                }
                customView<BaseTitleBar> {
                    id = titleBarId
                    lparams {
                    }
                    if (PbrApplication.isHuaWeiPbrMachi()) {
                        setCenterTitleTextColor(Color.WHITE)
                        setLeftBtnIconRes(R.drawable.icon_back_white)
                        leftIcon.setColorFilter(ContextCompat.getColor(this@QrCodeWifiInfoFragment.ctx, R.color.white))
                    }
                    topPadding = context.dip(26)
                    titleText = getAppString(R.string.qr_code_title_qr_code_connect)

                    setOnLeftClick {
                        // The back button finishes the host activity rather than popping this
                        // fragment.
                        ActivityNavigator.finishActivity(currentActivity)
                    }
                }
                verticalLayout {
                    relativeLayout {
                        qrCodeView = customView<QRCodeView> {
                            lparams {
                                below(titleBarId)
                                above(hintViewId)
                            }
                            id = qrCodeViewId
                            setBackgroundColor(Color.TRANSPARENT)
                            setDataColor(ResourceManager.color(AppColor.MAIN_CONTENT))
                            // qrData is read when the generator runs, not when the fragment is
                            // constructed. The view therefore shows whatever the caller assigned
                            // before the layout was built, and nothing here calls setData on it
                            // again.
                            setData(qrData)
                        }

                        hintView = textView (getAppString(
                                if (PbrApplication.isHuaWeiPbrMachi()) {
                                    R.string.qr_code_hint_put_phone_before_machi
                                } else {
                                    R.string.qr_code_hint_put_phone_before_luka
                                })) {
                            id = hintViewId
                            textSize = TextSizes.largeTextSize
                            gravity = Gravity.LEFT
                            // ScrollingMovementMethod lets a long hint scroll inside the view
                            // instead of pushing the layout.
                            movementMethod = ScrollingMovementMethod.getInstance()

                            if (PbrApplication.isHuaWeiPbrMachi()) {
                                setTextColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                            } else {
                                setTextColor(Colors.withAlpha(ResourceManager.color(AppColor.MAIN_CONTENT), 0.8f))
                            }
                            // Integer arithmetic caps the hint at 78% of the screen width. For
                            // example, 1080 px gives 1080 * 78 / 100 = 842 px, with the fraction
                            // dropped.
                            maxWidth = DisplayUtils.getScreenWidth(activity) * 78 / 100
                        }.lparams {
                            alignParentBottom()
                            centerHorizontally()
                            bottomMargin = context.dip(24)
                        }

                        lottieView = customView<LukaAnimationView> {
                            lparams {
                                centerHorizontally()
                                alignParentTop()
                            }
                        }
                    }.lparams {
                        // Together with the 147 weight below, this gives the QR section 253/400 of
                        // the vertical layout's height. On a 1600 px high layout that is about
                        // 1012 px, leaving about 588 px for the retry section.
                        weight = 253f
                        width = matchParent
                        height = 0
                    }
                    relativeLayout {
                        retryButton = button (getAppString(R.string.qr_code_button_reconnect_luka)) {
                            id = View.generateViewId()
                            lparams {
                                alignParentTop()
                                centerHorizontally()
                                topMargin = dip(40)
                            }
                            if (PbrApplication.isHuaWeiPbrMachi()) {
                                backgroundResource = R.drawable.bg_white_corner2
                            } else {
                                backgroundResource = R.drawable.bg_btn_blue
                            }
                            // The retry button also just finishes the host activity.
                            setOnClickListener { ActivityNavigator.finishActivity(currentActivity) }
                        }

                        // Html.fromHtml renders markup in the string resource before it is shown.
                        failView = textView(Html.fromHtml(getAppString(R.string.qr_code_button_connect_failed))) {
                            lparams {
                                below(retryButton)
                                centerHorizontally()
                                topMargin = context.dip(20)
                            }
                            if (PbrApplication.isHuaWeiPbrMachi()) {
                                setCompoundDrawablesWithIntrinsicBounds(R.mipmap.caution, 0, 0, 0)
                            } else {
                                setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_qr_info, 0, 0, 0)
                            }
                            compoundDrawablePadding = dip(11)
                            setTextColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                            textSize = TextSizes.smallTextSize
                            // Tapping the failure text opens the help dialog, whose button also
                            // finishes the activity.
                            setOnClickListener {
                                showHelpDialog()
                            }
                        }

                    }.lparams {
                        // With height 0 the weights split the height with the QR section above.
                        weight = 147f
                        width = matchParent
                        height = 0
                    }

                }.lparams {
                    height = matchParent
                    width = matchParent
                    below(titleBarId)
                    // The content starts 5% of the screen height below the title bar. For example,
                    // 1920 px gives (0.05 * 1920).toInt() = 96 px.
                    topMargin = (0.05 * context.resources.displayMetrics.heightPixels).toInt()
                }
            }
        }
    }

    fun setPresenter3(p: BindDeviceContract.BindDevicePresenter) {
        presenter = p
    }

    private lateinit var presenter: BindDeviceContract.BindDevicePresenter
    private var scanner: DataWorker? = null
    /**
     * The default is typeRegister, so a caller that wants to skip polling must assign another type
     * before initViews runs.
     */
    var startType = AppRouter.instance.typeRegister
    var qrData = ""
    var deviceType = "luka"

    override fun initViews() {
        super.initViews()

        // startType starts as typeRegister, so startPolling() runs unless the caller assigned a
        // different one before the views were set up.
        if (startType == AppRouter.instance.typeRegister) {
            presenter.startPolling()
        }
        showScanHints()
        activity?.run {
            val attributes = window.attributes
            // 1.0f forces full brightness for this window only; the system brightness setting is
            // left unchanged.
            attributes.screenBrightness = 1.0f
            window.attributes = attributes
        }
        // The worker is started here but only gets setRunning(true) and qrData in the hint
        // dialog's dismiss callback. Until the user closes that dialog it has no data set from
        // this class.
        scanner = DataWorker()
        scanner?.start()
    }

    private lateinit var helpDialog: CenterLukaDialog
    private lateinit var qrCodeHelpDialog: QrCodeHelpDialog

    private fun showHelpDialog() {
        // Each call builds a new dialog and replaces the helpDialog field, so repeated taps create
        // separate dialog instances.
        helpDialog = CenterLukaDialog()
        helpDialog.onButtonClick = {
            helpDialog.dismiss()

            ActivityNavigator.finishActivity(activity)
        }
        val helpText = getAppString(if (PbrApplication.isHuaWeiPbrMachi()) {
            R.string.qr_code_dialog_content_qr_code_connect_help_maji
        } else {
            R.string.qr_code_dialog_content_qr_code_connect_help
        })

        // String.format fills the service phone number from AboutLukaFragment into the help text,
        // so the resource must contain a matching placeholder.
        helpDialog.content = (String.format(helpText, AboutLukaFragment.servicePhoneNumber()))
        helpDialog.contentMaxLines = 10;
        helpDialog.buttonText = getAppString(R.string.qr_code_button_retry)
        helpDialog.showSafely(fragmentManager)
    }

    private fun showScanHints() {
        qrCodeHelpDialog = QrCodeHelpDialog()
        val list = mutableListOf<String>()
        // The base scan hint is chosen first. For deviceType "lukababy" it is then replaced:
        // non-Machi builds get the lukababy variant, while Machi builds get the same maji string
        // again.
        val string = getAppString(if (PbrApplication.isHuaWeiPbrMachi()) {
            R.string.qr_code_hint_start_scan_wifi_maji
        } else {
            R.string.qr_code_hint_start_scan_wifi
        }).run {
            if ("lukababy" == deviceType) getAppString(if (PbrApplication.isHuaWeiPbrMachi()) {
                R.string.qr_code_hint_start_scan_wifi_maji
            } else {
                R.string.qr_code_hint_start_scan_wifi_for_lukababy
            }) else this
        }
        list += string
        list += getAppString(if (PbrApplication.isHuaWeiPbrMachi()) {
            R.string.qr_code_hint_put_phone_before_luka_maji
        } else {
            R.string.qr_code_hint_put_phone_before_luka
        })
        list += getAppString(if (PbrApplication.isHuaWeiPbrMachi()) {
            R.string.qr_code_hint_put_phone_before_luka_maji
        } else {
            R.string.qr_code_hint_put_phone_before_luka
        })
        // The dialog receives the hints in the order they were appended.
        qrCodeHelpDialog.setHintList(list)
        qrCodeHelpDialog.setOnDismiss {
            // Closing the hint dialog is what sets the worker running and hands it qrData, so this
            // step cannot be reordered before the dialog is shown.
            scanner?.setRunning(true)
            scanner?.setData(qrData)
        }
        qrCodeHelpDialog.showSafely(fragmentManager)
    }

    override fun showBindError(errorMsg: String) {
    }

    override fun onBindSucceeded() {
        // The worker and polling are stopped before the animation starts. This call does not set
        // finished, so the animation keeps looping until onDeviceBound runs.
        scanner?.setRunning(false)
        presenter.stopPolling()
        presenter.checkBound()
        startSuccessAnimation()

        // The spread operator passes the single completed=true pair into the vararg properties
        // parameter.
        AnalysisTracker.reportPoolEvent(
                event = AnalysisEventPool.BindDevice,
                properties = *arrayOf(
                        AnalysisTracker.completed to true
                )
        )
    }

    private fun startSuccessAnimation() {
        // Both onBindSucceeded and onDeviceBound call this. The flag makes the views hide and the
        // listener attach only once, so the page is never opened twice.
        if (animationStarted) {
            return
        }
        animationStarted = true

        // All four QR-page views are hidden so only the animation remains visible.
        qrCodeView.gone()
        hintView.gone()
        failView.gone()
        retryButton.gone()

        lottieView.show()
        lottieView.resumeAnimation()
        // Strong caching keeps the parsed animation in memory. loop(true) makes onAnimationRepeat
        // fire at the end of each cycle, and the listener below relies on that.
        lottieView.setAnimation(getLottieFileName(), LottieAnimationView.CacheStrategy.Strong)
        lottieView.loop(true)
        lottieView.playAnimation()
        // Once binding has finished, leave the page at the end of an animation loop
        lottieView.addAnimatorListener(object: AnimatorListenerAdapter() {
            override fun onAnimationRepeat(animation: Animator?) {
                // finished is set only in onDeviceBound, once the user has a robot. Until then the
                // animation keeps looping and each repeat is ignored.
                if (finished) {
                    // The listener removes itself before navigating, so later repeats cannot open
                    // the next page a second time.
                    lottieView.removeAnimatorListener(this)
                    // Users who own a robot go to the baby page; otherwise the main activity is
                    // opened as a new task.
                    if (UserRepository.instance.isRobotOwnedByUser()) {
                        AppRouter.instance.openBabyPage()
                    } else {
                        AppRouter.instance.openMainActivityNewTask()
                    }
                }
            }
        })
    }

    override fun onDeviceBound() {
        // Runs only once the user owns at least one robot; otherwise onDeviceBound does nothing.
        if (!UserRepository.instance.hasNoRobots()) {
            activity?.let { act ->
                val qrCodeWifiInfoActivity = act as QrCodeWifiInfoActivity

                qrCodeWifiInfoActivity.onDeviceBound()

                // Set before startSuccessAnimation. If onBindSucceeded already started the
                // animation, the call below returns at once and the existing listener sees the flag
                // at the next repeat.
                finished = true
                startSuccessAnimation()
            } ?: DeviceBoundEvent().post()
        }
    }

    /**
     * Read by the animation's repeat listener and set only in onDeviceBound.
     */
    private var finished: Boolean = false;

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Polling is stopped and the worker is halted even if binding never finished. This runs
        // regardless of startType, so presenter must already be set.
        presenter.stopPolling()
        scanner?.setRunning(false)
    }
}
