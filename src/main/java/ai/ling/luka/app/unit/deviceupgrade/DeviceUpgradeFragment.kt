/*
 * Builds and drives a screen that shows the connected device's firmware version and sends it an
 * upgrade command. The presenter loads the version and calls back into showVersion or showError.
 * applyUpgradeState then fills the version text, description, button and hint from the stored
 * deviceVersion. The button's click sends an upgrade message over IM and reports success or
 * failure through a callback. That callback comes back into applyUpgradeState, which posts its
 * work to the UI thread.
 */
package ai.ling.luka.app.unit.deviceupgrade

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.textView as styledTextView
import ai.ling.luka.app.manager.ImMessageManager
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.DeviceType
import ai.ling.luka.app.repo.entity.DeviceVersionEntity
import ai.ling.luka.app.unit.devicemanage.DeviceManageActivity
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.item.BaseSettingButton
import ai.ling.nim.ImManager
import ai.ling.repo.util.JsonUtils
import ai.ling.lib.skel.util.NetworkUtil
import ai.ling.audio.Receipt
import ai.ling.audio.TTMessage
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ms.square.android.expandabletextview.ExpandableTextView
import org.jetbrains.anko.*
import org.jetbrains.anko.custom.customView

class DeviceUpgradeFragment : BaseFragment(), DeviceUpgradeContract.View2 {

    /**
     * Built with this fragment as its view. setPresenter can replace it, so every later lifecycle
     * and load call goes to whichever presenter was set last.
     */
    private var presenter: DeviceUpgradeContract.Presenter = DeviceUpgradePresenter(this)
    private lateinit var lukaImage: ImageView
    private lateinit var version: TextView
    private lateinit var updateHint: TextView
    private lateinit var expandableTextView: ExpandableTextView
    private lateinit var upgradeButton: BaseSettingButton
    /**
     * Stays null until showVersion runs. While it is null, applyUpgradeState does nothing, and
     * clicks skip the analytics report.
     */
    var deviceVersion: DeviceVersionEntity? = null

    // Set once the view is destroyed; later send failures then leave the button as it is.
    private var destroyed: Boolean = false

    /**
     * Hands resume and pause to the presenter as its primary and secondary actions, so the
     * presenter sees the fragment's visible lifecycle.
     */
    override fun onResume() {
        super.onResume()
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyed = true
    }

    override fun setPresenter(p: DeviceUpgradeContract.Presenter) {
        this.presenter = p
    }

    /**
     * applyUpgradeState runs here before any version exists, so it changes nothing yet. The load
     * uses the current robot's id, or an empty string when there is no robot.
     */
    override fun initViews() {
        super.initViews()
        applyUpgradeState()
        presenter.loadDeviceVersion(deviceId = UserRepository.instance.robot?.id ?: "")
    }

    override fun showLoading() {
        showLoadingIndicator()
    }

    /**
     * Stores the version before calling applyUpgradeState, because that method reads the field
     * rather than taking an argument. It also sets the activity's result to the version's
     * isNewPackage flag, carried in the activity's own intent under DeviceManageActivity's key,
     * with DeviceManageActivity.requestCodeSecond as the result code.
     */
    override fun showVersion(deviceVersion: DeviceVersionEntity) {
        this.deviceVersion = deviceVersion
        applyUpgradeState()
        hideLoadingIndicator()
        activity?.apply {
            val resultIntent: Intent = this.intent
            resultIntent.putExtra(DeviceManageActivity.newPackageKey, deviceVersion.isNewPackage)
            setResult(DeviceManageActivity.requestCodeSecond, resultIntent)
        }
    }

    /**
     * Only hides the loader and shows a toast. The button keeps whatever state it already had.
     */
    override fun showError(error: ErrorEntity) {
        hideLoadingIndicator()
        ToastHelper.show(error.message)
    }

    init {
        // Assigns the layout lambda that builds the view tree. It sets the lateinit view fields
        // that applyUpgradeState later writes to.
        viewGenerator = {
            scrollView {
                verticalLayout {
                    verticalLayout {
                        lparams {
                            width = matchParent
                            topMargin = dip(10)
                        }
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)

                        view {
                            backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                        }.lparams {
                            width = matchParent
                            height = dip(0.5f)
                        }

                        relativeLayout {
                            lparams {
                                width = matchParent
                            }

                            lukaImage = imageView {
                                id = View.generateViewId()
                                if (PbrApplication.isPinkTheme()) {
                                    setImageDrawable(ResourceManager.icon(IconNormalString.ICON_DEVICE_UPDATE_AVATAR))
                                } else {
                                    setImageDrawable(ResourceManager.icon(IconString.ICON_DEVICE_UPDATE_AVATAR))
                                }
                            }.lparams {
                                width = dip(70)
                                height = dip(70)
                            }

                            version = styledTextView {
                            }.lparams {
                                rightOf(lukaImage)
                                centerVertically()
                                leftMargin = dip(15)
                            }
                        }

                        // Takes the version description that applyUpgradeState sets on each
                        // refresh.
                        expandableTextView = include<ExpandableTextView>(R.layout.expandable_textview) {}

                        view {
                            backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                        }.lparams {
                            width = matchParent
                            height = dip(0.5f)
                        }
                    }


                    upgradeButton = customView<BaseSettingButton> {
                        lparams {
                            width = matchParent
                            topMargin = dip(10)
                        }
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        setTitleColor(ResourceManager.color(AppColor.MAIN_THEME))
                        // The loading drawable is hidden but its animation is already started, so
                        // it is spinning whenever a click shows it. The cast assumes the drawable
                        // is an AnimationDrawable.
                        leftIconRes = R.drawable.wifi_loading
                        ivLeftIcon.gone()
                        (ivLeftIcon.drawable as AnimationDrawable).start()

                        // Without a network, the click stops at a toast. With no robot set, the
                        // click does nothing at all.
                        onClick {
                            if (!NetworkUtil.isNetworkAvailable(this@DeviceUpgradeFragment.ctx)) {
                                ToastHelper.show(getAppString(R.string.global_common_network_unavailable))
                                return@onClick
                            }
                            UserRepository.instance.robot?.let { robotEntity ->
                                ivLeftIcon.show()

                                // The message goes to the robot's IM account. The button is
                                // disabled and retitled "updating" straight after the send call,
                                // not when the callback arrives.
                                ImMessageManager.sendUpgrade(robotEntity.accid, object : ImManager.SendCallback {
                                    // Only a reply with a non-blank respToId is parsed as a
                                    // Receipt. A blank reply, or a receipt with no error, leaves
                                    // the button in its updating state.
                                    override fun onSendSuccess(receipt: TTMessage) {
                                        if (!receipt.respToId.isBlank()) {
                                            val receiptReservedObject = JsonUtils.gson.fromJson(receipt.value, Receipt::class.java)
                                            if (receiptReservedObject.isErrorOccurred) {
                                                ToastHelper.show(ImMessageManager.getErrorDesc(true))
                                                // Runs with no title, so the button goes back to the
                                                // default update or no-update label for the stored
                                                // version.
                                                applyUpgradeState()
                                            }
                                        }
                                    }

                                    override fun onSendFailure(msg: TTMessage, errorCode: Int, errorMsg: String) {
                                        // Passing a non-blank title keeps the version-based colour
                                        // and clickability but replaces the label with the failure
                                        // text.
                                        if (!destroyed) {
                                            applyUpgradeState(getAppString(R.string.device_upgrade_button_upgrade_failed))
                                        }
                                    }
                                })

                                isClickable = false
                                title = getAppString(R.string.device_upgrade_button_updating)


                                // The upgrade event is reported only when a version has been
                                // loaded. It carries the robot's udid, or an empty string if there
                                // is none.
                                deviceVersion?.also {
                                    val deviceId = UserRepository.instance.robot?.udid ?: ""
                                    AnalysisTracker.reportPoolEvent(AnalysisEventPool.DeviceUpgrade, AnalysisTracker.deviceId to deviceId)
                                }
                            }
                        }
                        // The button starts disabled (set after onClick, which makes a view
                        // clickable) and becomes clickable only once a loaded version reports a
                        // new package.
                        isClickable = false

                    }

                    // Full-width hint below the button. Its text is picked by device type in
                    // applyUpgradeState.
                    updateHint = styledTextView {
                        lparams(matchParent, wrapContent)
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread because IM send callbacks can call it too. A non-blank title
     * overrides only the button label. For example, with versionName "2.1" and no title, a new
     * package shows the update string with "v2.1", and no new package shows the no-update string
     * with "2.1".
     */
    private fun applyUpgradeState(title: String = "") {
        activity?.runOnUiThread {
            deviceVersion?.let {
                // Every refresh hides the spinner that a click showed, so a reset ends the loading
                // look.
                upgradeButton.ivLeftIcon.gone()
                version.text = "MAJI DOGGIE ${it.versionName}"
                expandableTextView.text = it.description

                // Clickability follows isNewPackage alone. With no new package, the grey title and
                // the disabled state mean a failure reset cannot make the button retryable.
                if (it.isNewPackage) {
                    upgradeButton.isClickable = true
                    upgradeButton.setTitleColor(ResourceManager.color(AppColor.MAIN_THEME))
                    upgradeButton.title = if (title.isBlank()) {
                        getString(R.string.device_upgrade_button_update, "v${it.versionName}")
                    } else {
                        title
                    }
                } else {
                    upgradeButton.isClickable = false
                    upgradeButton.setTitleColor(ResourceManager.color(AppColor.MAIN_CONTENT_GRAY))
                    upgradeButton.title = if (title.isBlank()) {
                        getString(R.string.device_upgrade_button_no_update, it.versionName)
                    } else {
                        title
                    }
                }

                // LUKABABY gets its own hint, both MACHI variants share one, and any other type,
                // including an unknown one, falls back to the default hint.
                when (UserRepository.instance.getDeviceType()) {
                    DeviceType.LUKABABY.type -> {
                        updateHint.text = getAppString(R.string.device_upgrade_hint_device_upgrade_hint_lukababy)
                    }
                    DeviceType.MACHI_B.type, DeviceType.MACHI_R.type -> {
                        updateHint.text = getAppString(R.string.device_upgrade_hint_device_upgrade_hint_machi)
                    }
                    else -> {
                        updateHint.text = getAppString(R.string.device_upgrade_hint_device_upgrade_hint_luka)
                    }
                }
            }
        }
    }
}
