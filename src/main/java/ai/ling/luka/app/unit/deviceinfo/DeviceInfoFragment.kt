/*
 * Shows the robot's model, ID, app version and system version as four rows built in code. The rows
 * are filled from UserRepository's cached robot, then filled again after the presenter's load
 * finishes. initViews calls loadData, which calls back showLoading and then either
 * onDeviceInfoLoaded or showError. Resume and pause are passed to the presenter's primary and
 * secondary actions.
 */
package ai.ling.luka.app.unit.deviceinfo

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.item.RightTextSettingButton
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.verticalLayout

class DeviceInfoFragment: BaseFragment(), DeviceInfoContract.DeviceInfoView {

    /**
     * These are assigned only when viewGenerator runs, so initData must not be called before the
     * views are built.
     */
    private lateinit var deviceModelView: RightTextSettingButton
    private lateinit var deviceCodeView: RightTextSettingButton
    private lateinit var deviceAppVersion : RightTextSettingButton
    private lateinit var deviceRomVersion : RightTextSettingButton

    /**
     * Constructing the impl calls setPresenter with itself, so this field ends up holding that
     * same instance.
     */
    private var presenter: DeviceInfoContract.DeviceInfoPresenter =
        DeviceInfoPresenterImpl(this)

    init {
        // Builds a vertical stack of rows. Only the first row sets explicit layout params: full
        // width and a 50dp height.
        viewGenerator = {
            verticalLayout {
                deviceModelView = customView<RightTextSettingButton> {
                    lparams {
                        width = matchParent
                        height = dip(50)
                    }
                    setBackgroundColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                    bottomLineMargin = dip(20)
                    title = getStringFromContext(R.string.device_info_hint_machi_model)
                    onClick { }
                }
                deviceCodeView = customView<RightTextSettingButton> {
                    setBackgroundColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                    topLineVisible = false
                    bottomLineMargin = dip(20)
                    title = getStringFromContext(R.string.device_info_hint_machi_id)
                    onClick { }
                }

                deviceAppVersion = customView<RightTextSettingButton> {
                    setBackgroundColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                    topLineVisible = false
                    bottomLineMargin = dip(20)
                    title = getStringFromContext(R.string.device_info_hint_machi_app_version)
                    onClick { }
                    // The row is hidden, yet initData still sets its text.
                    gone()
                }

                deviceRomVersion = customView<RightTextSettingButton> {
                    setBackgroundColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                    topLineVisible = false
                    title = getStringFromContext(R.string.device_info_hint_machi_rom_version)
                    onClick { }
                }

            }
        }
    }

    override fun setPresenter(p: DeviceInfoContract.DeviceInfoPresenter) {
        presenter = p
    }

    override fun initViews() {
        super.initViews()
        // Shows whatever robot data is already cached before the load starts.
        initData()
        presenter.loadData()
    }

    private fun initData() {
        // If no robot is cached, nothing is set and the rows show only their titles.
        UserRepository.instance.robot?.apply {
            deviceModelView.rightText = model
            deviceCodeView.rightText = udid
            // Falls back to "0.0.0" when getVersion returns null.
            deviceAppVersion.rightText = UserRepository.instance.getVersion() ?: "0.0.0"
            deviceRomVersion.rightText = systemVersion
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        // Clears the presenter's disposables when the screen leaves the foreground.
        presenter.onSecondaryAction()
    }

    override fun showLoading() {
        showLoadingIndicator()
    }

    override fun onDeviceInfoLoaded() {
        hideLoadingIndicator()
        // Reads UserRepository.instance.robot again to refresh the rows after the fetch succeeds.
        initData()
    }

    override fun showError(error: ErrorEntity) {
        // Hides the indicator before showing the toast, so the spinner does not stay up after a
        // failure.
        hideLoadingIndicator()
        ToastHelper.show(error.message)
    }

}
