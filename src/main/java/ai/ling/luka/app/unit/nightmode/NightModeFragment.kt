/*
 * Builds the night mode settings screen in code: an on/off switch, start and end time pickers, an
 * explanation text and a complete button. The fragment creates its presenter at field
 * initialisation, and initViews starts it and shows the loading indicator. The presenter answers
 * through showSetting, which copies the setting into local fields, enables the controls and writes
 * SettingRepository.cachedSetting. The switch handler and showError read that cache back. The
 * switch and pickers only change local fields, and the complete button bundles those fields into a
 * RobotSettingRequestEntity for saveSettings. Editing is offered only when
 * UserRepository.isRobotOwnedByUser() is true.
 */
package ai.ling.luka.app.unit.nightmode

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.DrawableFactory
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.SettingRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.SettingEntity
import ai.ling.luka.app.repo.entity.request.RobotSettingRequestEntity
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.item.SwitchSettingButton
import ai.ling.luka.app.view.item.TimePickerSettingButton
import ai.ling.skel.utils.Logger
import android.text.TextUtils
import android.widget.TextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.enabled
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class NightModeFragment : BaseFragment(), NightModeContract.View {

    /**
     * These views are assigned only inside viewGenerator, so reading them before the layout is
     * built throws UninitializedPropertyAccessException.
     */
    private lateinit var switchButton: SwitchSettingButton
    private lateinit var startTimeWheel: TimePickerSettingButton
    private lateinit var endTimeWheel: TimePickerSettingButton
    private lateinit var finishButton: TextView

    private var nightModeOpen = false
    /**
     * This screen never edits the brightness; it is copied from the last shown setting and sent
     * back as is. It stays 0 until a setting arrives.
     */
    private var lightBrightness = 0

    /**
     * Copied from is_admin in showSetting and echoed in the save request. Outside code can read it
     * but not set it.
     */
    var admin = false
        private set

    /**
     * The fallback times are used when nothing is cached, or when a received setting has an empty
     * start or end time.
     */
    private val defaultStartTime = "20:00"
    private val defaultEndTime = "06:00"

    /**
     * These hold the times that the complete button will send, as picker hour and minute strings
     * joined with a colon.
     */
    private var startTime = defaultStartTime
    private var endTime = defaultEndTime

    /**
     * These stay empty until initViews resolves them from string resources.
     */
    private var sendSucceedHint = ""
    private var sendFailedHint = ""

    /**
     * Copied from settingEntity.locale, or "" when that is null, and echoed back on save.
     */
    private var locale = ""

    /**
     * The presenter is built with this fragment as its view, and setPresenter can replace it.
     */
    private var presenter: NightModeContract.Presenter = NightModePresenter(this)

    init {
        viewGenerator = {
            verticalLayout {
                // The root column fills the screen: a weighted settings section on top, with the
                // button section below it.
                lparams {
                    width = matchParent
                    height = matchParent
                }

                verticalLayout {

                    switchButton = customView<SwitchSettingButton> {

                        lparams {
                            width = matchParent
                            height = wrapContent
                            horizontalMargin = dip(18)
                        }
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        if (PbrApplication.isMachi) {
                            setTitle(getAppString(R.string.night_mode_hint_machi_night_mode))
                        } else {
                            setTitle(getAppString(R.string.night_mode_hint_luka_night_mode))
                        }

                        // Records the new state and, when a setting is cached, re-runs showSetting
                        // with a copy whose open_night_mode is replaced, which enables or disables
                        // both pickers. That pass also resets startTime and endTime from the
                        // cached setting, so picker choices not yet sent are replaced. It also
                        // stores the toggled copy as the cache.
                        onCheckedChange = {
                            // 改变ui
                            val setting = SettingRepository.cachedSetting
                            nightModeOpen = it
                            if (setting != null) {
                                showSetting(setting.copy(open_night_mode = it))
                            }
                        }

                        onDisableClick = {
                            ToastHelper.show(getAppString(R.string.night_mode_hint_toast_night_mode))
                        }
                    }

                    startTimeWheel = customView<TimePickerSettingButton> {
                        lparams {
                            width = matchParent
                            height = wrapContent
                            margin = dip(18)
                        }
                        setTitle(getAppString(R.string.night_mode_hint_start_time))
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        setBottomLineVisible(false)

                        // The first availability depends on ownership alone; showSetting later
                        // also requires night mode to be open.
                        setAvailable(UserRepository.isRobotOwnedByUser())
                        // This initial text from the picker's dialog is overwritten in initViews
                        // by the defaults or the cached times.
                        setText(dialog.hour + ":" + dialog.minute)

                        // For example, "21" and "30" become "21:30". Only the field changes;
                        // nothing is sent until the complete button is tapped.
                        onSelected = { hourString, minString ->
                            val value = hourString + ":" + minString
                            startTime = value
                        }

                        onDisableClick = {
                            ToastHelper.show(getAppString(R.string.night_mode_hint_toast_night_mode))
                        }
                    }

                    endTimeWheel = customView<TimePickerSettingButton> {
                        setTitle(getAppString(R.string.night_mode_hint_end_time))
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        setTopLineMargin(dip(20))
                        setAvailable(UserRepository.isRobotOwnedByUser())
                        setText(dialog.hour + ":" + dialog.minute)

                        onSelected = { hourString, minString ->
                            val value = hourString + ":" + minString
                            endTime = value
                        }

                        onDisableClick = {
                            ToastHelper.show(getAppString(R.string.night_mode_hint_toast_night_mode))
                        }
                    }

                    textView(getAppString(R.string.night_mode_hint_night_mode_explanition)) {
                        lparams(matchParent, wrapContent) {
                            horizontalMargin = dip(18)
                            topMargin = dip(10)
                        }
                    }

                }.lparams {
                    width = matchParent
                    // A height of 0 with weight 1 lets this section take all the height left over
                    // after the button section.
                    height = 0; weight = 1f
                }

                verticalLayout {

                    finishButton = textView(getAppString(R.string.global_common_complete)) {
                        backgroundDrawable = DrawableFactory.createEnableStateDrawable()
                        textSize = TextSizes.largeTextSize
                        textColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        if (UserRepository.isRobotOwnedByUser()) {
                            show()
                        } else {
                            gone()
                        }
                        // The button starts disabled and showSetting enables it, so a save can
                        // only be sent after locale, admin and brightness have been loaded from a
                        // setting.
                        enabled = false
                        typeface = ai.ling.luka.app.extension.tf
                        onClick {
                            // 发送保存按钮
                            try {
                                // Sends a snapshot of the current fields. If saveSettings throws,
                                // the loading indicator is never shown. If the analytics call
                                // throws, the request has already gone out and the failure toast
                                // still appears.
                                presenter.saveSettings(
                                    RobotSettingRequestEntity(
                                        nightModeOpen,
                                        startTime,
                                        endTime,
                                        lightBrightness,
                                        admin,
                                        locale
                                    )
                                )
                                showLoadingIndicator()
                                // The analytics event records the on/off state and the times that
                                // were just sent.
                                AnalysisTracker.reportPoolEvent(
                                    AnalysisEventPool.NightMode,
                                    (AnalysisTracker.turnedOn to nightModeOpen),
                                    (AnalysisTracker.startTime to startTime),
                                    (AnalysisTracker.endTime to endTime)
                                )
                            } catch (e: Exception) {
                                ToastHelper.show(getAppString(R.string.night_mode_hint_send_failed))
                                Logger.log("send exception")
                                e.printStackTrace()
                            }
                        }
                    }.lparams {
                        width = matchParent
                        // Margins are read through the fragment's resources because this block's
                        // receiver is the layout params.
                        bottomMargin = this@NightModeFragment.resources.getDimensionPixelSize(R.dimen.main_size_offset_bottom_button)
                        horizontalMargin = this@NightModeFragment.resources.getDimensionPixelSize(R.dimen.main_size_main_padding_horizontal_larger)
                    }

                }.lparams {
                    width = matchParent
                    height = wrapContent
                }

            }
        }
    }

    override fun setPresenter(p: NightModeContract.Presenter) {
        this.presenter = p
    }

    override fun initViews() {
        super.initViews()
        // The presenter is started before the pickers are filled. Defaults are applied first, then
        // cached times if any exist. Unlike showSetting, this path shows cached times even when
        // they are empty strings.
        presenter.start()
        showLoadingIndicator()
        startTimeWheel.setText(defaultStartTime)
        endTimeWheel.setText(defaultEndTime)
        if (SettingRepository.cachedSetting != null) {
            startTimeWheel.setText(SettingRepository.cachedSetting!!.night_mode_start)
            endTimeWheel.setText(SettingRepository.cachedSetting!!.night_mode_end)
        }
        // Resolved here so the send result hints can show them later without looking them up
        // again.
        sendSucceedHint = getAppString(R.string.night_mode_hint_send_succeed)
        sendFailedHint = getAppString(R.string.night_mode_hint_send_failed)
    }

    override fun onResume() {
        super.onResume()
        // The presenter's primary and secondary actions follow the fragment's resume and pause.
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    /**
     * 表示设置信息
     * @param settingEntity 设置
     */
    override fun showSetting(settingEntity: SettingEntity?) {
        // Loading is hidden before the null check, so even a null setting ends the loading state
        // while leaving fields and views unchanged.
        hideLoadingIndicator()
        if (settingEntity == null) {
            return
        }
        locale = settingEntity.locale.orEmpty()
        this.lightBrightness = settingEntity.night_mode_light_brightness
        this.admin = settingEntity.is_admin
        switchButton.setAvailable(UserRepository.isRobotOwnedByUser())
        finishButton.isEnabled = true
        // The pickers are usable only when the user owns the robot and this setting has night mode
        // open.
        startTimeWheel.setAvailable(UserRepository.isRobotOwnedByUser() && settingEntity.open_night_mode)
        endTimeWheel.setAvailable(UserRepository.isRobotOwnedByUser() && settingEntity.open_night_mode)
        if (UserRepository.isRobotOwnedByUser()) {
            finishButton.show()
        } else {
            finishButton.gone()
        }

        // Whatever is shown becomes the cache, including the toggled copies passed in from the
        // switch handler.
        SettingRepository.cachedSetting = settingEntity

        nightModeOpen = settingEntity.open_night_mode
        startTime = settingEntity.night_mode_start
        endTime = settingEntity.night_mode_end

        // If either time is empty, both are reset. For example, a start of "22:00" with an empty
        // end becomes "20:00" and "06:00".
        if (TextUtils.isEmpty(settingEntity.night_mode_start) ||
            TextUtils.isEmpty(settingEntity.night_mode_end)
        ) {
            startTime = defaultStartTime
            endTime = defaultEndTime
        }
        switchButton.switchButton.setCheckedImmediatelyNoEvent(settingEntity.open_night_mode)
        startTimeWheel.setText(startTime)
        endTimeWheel.setText(endTime)
    }

    /**
     * 表示错误信息
     * @param error 错误
     */
    override fun showError(error: ErrorEntity) {
        // The error content is not used. With a cached setting, it is shown again, which also
        // hides loading; otherwise only loading is hidden.
        if (SettingRepository.cachedSetting != null) {
            showSetting(SettingRepository.cachedSetting)
        } else {
            hideLoadingIndicator()
        }
    }

    /**
     * 显示toast
     * @param resId the appString
     */
    override fun showToast(resId: Int) {
        ToastHelper.show(getAppString(resId))
    }

    /**
     * 结束加载
     */
    override fun finishLoading() {
        hideLoadingIndicator()
    }

    /**
     * 显示发送成功信息
     */
    override fun showSendSucceedHint() {
        ToastHelper.show(sendSucceedHint)
    }

    /**
     * 显示发送失败信息
     */
    override fun showSendFailedHint() {
        ToastHelper.show(sendFailedHint)
    }

    /**
     * 关闭当前页面
     */
    override fun close() {
        // When the fragment has no activity, nothing happens.
        activity?.finish()
    }
}
