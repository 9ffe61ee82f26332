/*
 * Builds the settings screen for the bound device: a vertical list of setting rows above an unbind
 * button. Rows are shown or hidden by feature flags from ResourceManager and by
 * PbrApplication.isV2. The whole layout is the viewGenerator lambda set in init, so the flags are
 * read once, when the fragment is constructed. The presenter loads the device version in initViews
 * and calls back showVersion, which enables the upgrade row and sets its badge; onResume and
 * onPause are forwarded to it. The LED and colour rows call SettingRepository and UserRepository
 * directly. The LED row's callbacks and its server fetch share the brightness and settingEntity
 * fields.
 */
package ai.ling.luka.app.unit.devicemanage

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.AppNumber
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.constant.TextSizes.smallTextSize
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.extension.button as textButton
import ai.ling.luka.app.manager.DeviceBindManager
import ai.ling.luka.app.repo.SettingRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.DeviceType
import ai.ling.luka.app.repo.entity.DeviceVersionEntity
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.SettingEntity
import ai.ling.luka.app.repo.entity.SkinType
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.repo.entity.request.RobotSettingRequestEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.luka.app.unit.deviceinfo.DeviceInfoActivity
import ai.ling.luka.app.unit.deviceupgrade.DeviceUpgradeActivity
import ai.ling.luka.app.unit.main.MainActivity
import ai.ling.luka.app.unit.nightmode.NightModeActivity
import ai.ling.luka.app.unit.systemlanguage.SystemLanguageActivity
import ai.ling.luka.app.utils.ChatMessageSender
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import ai.ling.luka.app.view.dialog.LightControllDialog
import ai.ling.luka.app.view.dialog.WheelSelectorDialog
import ai.ling.luka.app.view.item.BaseSettingButton
import ai.ling.luka.app.view.item.MsgCountHintSettingButton
import ai.ling.skel.utils.DisplayUtils
import ai.ling.repo.FileCache

import android.content.Intent

import io.reactivex.android.schedulers.AndroidSchedulers

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.ctx
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout

/**
 * Acts as the view side of DeviceManageContract. The presenter reports back through showLoading,
 * showMessage, showVersion and onDeviceUnbound.
 */
class DeviceManageFragment(): BaseFragment(), DeviceManageContract.View2 {



    /**
     * Holds the entity from the latest showVersion call. Until that arrives, a tap on the upgrade
     * row does nothing, because its click handler only acts when this is non-null.
     */
    private var deviceVersion: DeviceVersionEntity?= null
    /**
     * Both dialogs are created once and reused on every tap, so each click handler sets the
     * dialog's callbacks again before showing it.
     */
    private val wheelDialog by lazy {
       WheelSelectorDialog()
    }
    private val lightControllDialog by lazy {
        LightControllDialog()
    }

    /**
     * Assigned only when the viewGenerator lambda runs. showVersion and onActivityResult touch it,
     * so they must not run before the view has been generated.
     */
    private lateinit var upgradeButton: MsgCountHintSettingButton

    /**
     * Brightness on the 0..255 scale used by LightState. LED-dialog level changes and the server
     * fetch write it; the dialog's button sends whatever it holds at that moment.
     */
    private  var brightness = 0
    /**
     * The settings fetched when the LED dialog last opened. The brightness update copies its other
     * fields so they go back to the server unchanged.
     */
    private var settingEntity: SettingEntity? = null
    /**
     * A new dialog is assigned on every unbind tap in buildUnbindConfirm.
     */
    private lateinit var confirmDialog : CenterCommonDialog

    /**
     * Starts as a DeviceManagePresenter bound to this view. setPresenter or bindPresenter replaces
     * it.
     */
    private var presenter: DeviceManageContract.Presenter;
    init {

        // A flag counts as on for any non-zero number. The language row also needs the device type
        // to differ from DeviceType.LUKAPRO.type.
        val isEnableNightMode = ResourceManager.number(AppNumber.FEATURE_SKU_NIGHT_MODE_ENABLE) != 0.0

        val isEnableLanuage = ResourceManager.number(AppNumber.FEATURE_SKU_SYSTEM_LANGUAGE_ENABLE) != 0.0
                && UserRepository.instance.getDeviceType() != DeviceType.LUKAPRO.type



        presenter = DeviceManagePresenter(this)
        // The lambda is only stored here. The rows, and the assignment to upgradeButton, exist
        // only once it has been run.
        viewGenerator = {
            verticalLayout {

                verticalLayout {

                    customView<BaseSettingButton> {
                        lparams {
                            topMargin = dip(20)
                        }
                        if (PbrApplication.isV2) {
                            setTitle(str(R.string.device_manage_button_network_config_machi))
                        } else {
                            setTitle(str(R.string.device_manage_button_network_config))
                        }
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        setBottomLineVisible(false)
                        onClick {
                            DeviceBindManager.startNetworkConfig(context)
                        }
                    }
                    // Starts non-clickable until showVersion arrives. Its bottom line is hidden
                    // when the night-mode flag is on; the row that follows it (night mode, or the
                    // LED row in V2) then draws its own top line.
                    upgradeButton = customView<MsgCountHintSettingButton> {
                        if (PbrApplication.isV2) {
                            setTitle(str(R.string.device_manage_button_device_upgrade_machi))
                        } else {
                            setTitle(str(R.string.device_manage_button_device_upgrade))
                        }
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        setBottomLineVisible(!isEnableNightMode)
                        setTopLineMargin(dip(20))
                        isClickable = false
                        onClick {
                            deviceVersion?.let {
                                val intent = Intent(ctx, DeviceUpgradeActivity::class.java)
                                intent.putExtra(DeviceUpgradeActivity.keyDeviceVersion, it)
                                // onActivityResult reads the reply to this request and refreshes
                                // the badge from it.
                                startActivityForResult(intent, DeviceManageActivity.requestCodeFirst)
                            }
                        }
                    }

                    // Needs both the night-mode flag and a non-V2 build.
                    if (isEnableNightMode && !PbrApplication.isV2) {
                        customView<BaseSettingButton> {
                            if (PbrApplication.isV2) {
                                setTitle(str(R.string.device_manage_button_night_mode_machi))
                            } else {
                                setTitle(str(R.string.device_manage_button_night_mode))
                            }
                            backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                            setTopLineMargin(dip(20))
                            setBottomLineVisible(false)
                            onClick {
                                startActivity<NightModeActivity>()
                            }
                        }
                    }
                    if(PbrApplication.isV2){
                        customView<BaseSettingButton> {
                            setTitle(str(R.string.device_manage_button_led_light_machi))
                            backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                            setTopLineMargin(dip(20))
                            onClick {
                                // On confirm, the current brightness is sent to the device first.
                                // Only after that succeeds is the cached setting updated and, if
                                // settings were fetched, the full setting pushed to the server.
                                // Each failure path shows a toast. The dialog closes at once,
                                // without waiting for either result.
                                lightControllDialog.setOnBtnClick {
                                    ChatMessageSender.sendLightValue(brightness, {
                                        SettingRepository.instance.cachedSetting?.night_mode_light_brightness = brightness
                                        // Needs a device entity; the !! throws without one. The
                                        // update is sent only once the settings have loaded, and
                                        // only the brightness comes from this dialog.
                                        if (settingEntity != null) SettingRepository.instance.updateSetting(
                                            UserRepository.instance.robot?.id!!,
                                            RobotSettingRequestEntity(
                                                settingEntity?.open_night_mode ?: false,
                                                settingEntity?.night_mode_start ?: "22:00",
                                                settingEntity?.night_mode_end ?: "07:00",
                                                brightness,
                                                settingEntity?.is_admin ?: false,
                                                settingEntity?.locale ?: "zh_CN"
                                            )
                                        ).observeOn(AndroidSchedulers.mainThread()).subscribe(ErrorHandlingObserver<List<Empty>>({
                                            logInfo("list $it")
                                        }, {
                                            logInfo("errorEntity is $it")
                                            ToastHelper.show("设置失败，可能是网络不通畅")
                                        }))
                                    }, {
                                        ToastHelper.show("设置失败，可能是网络不通畅")

                                    })
                                    lightControllDialog.dismiss()
                                }
                                // The dialog is shown before the fetch starts. Its show callback
                                // applies the cached brightness right away, and the fetch replaces
                                // that level when it returns. If the fetch fails, settingEntity
                                // stays as before and brightness keeps its earlier value, which is
                                // 0 on first use.
                                lightControllDialog.showDialog(fragmentManager)
                                lightControllDialog.setOnDialogShowed {
                                    applyLightLevel(SettingRepository.instance.cachedSetting?.night_mode_light_brightness?: 0)

                                }
                                // Refresh the stored brightness from the server
                                SettingRepository.instance.getSetting(UserRepository.instance.robot?.id!!)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(ErrorHandlingObserver<SettingEntity>({
                                        // The fetched setting becomes both the repository cache
                                        // and settingEntity. The confirm handler needs
                                        // settingEntity before it will call updateSetting.
                                        SettingRepository.instance.cachedSetting = it
                                        settingEntity = it
                                        brightness = it.night_mode_light_brightness
                                        applyLightLevel(it.night_mode_light_brightness)
                                    }, {
                                        logInfo("error is $it")
                                    }))

                                // Maps the dialog's level index to a brightness: 0→0, 1→100,
                                // 2→200, 3→255, the same values as LightState. Any other index
                                // leaves brightness unchanged. applyLightLevel performs the
                                // reverse mapping.
                                lightControllDialog.setOnLevelChange {
                                    when (it) {
                                        0 -> {
                                            brightness = 0
                                        }
                                        1 -> {
                                            brightness = 100
                                        }
                                        2 -> {
                                            brightness = 200
                                        }
                                        3 -> {
                                            brightness = 255
                                        }
                                    }
                                }
                            }
                        }
                    }

                    customView<BaseSettingButton> {
                        lparams {
                            topMargin = dip(24)
                        }
                        if (PbrApplication.isV2) {
                            setTitle(str(R.string.device_manage_button_device_info_machi))
                        } else {
                            setTitle(str(R.string.device_manage_button_device_info))
                        }
                        setBottomLineVisible(!isEnableLanuage)
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)

                        onClick {
                            startActivity<DeviceInfoActivity>()
                        }
                    }

                    // Skin colour picker, shown only in V2.
                    if(PbrApplication.isV2){
                        customView<BaseSettingButton> {
                            setTopLineMargin(dip(20))
                            setTitle(str(R.string.device_manage_button_change_color_machi))
                            setBottomLineVisible(!isEnableLanuage)
                            backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                            onClick {
                                // Index 0 is blue and index 1 is pink. This order must match the
                                // when branches in the positive callback below.
                                wheelDialog.items = (mutableListOf(
                                    "蓝色",
                                    "粉色"
                                ))
                                // The user id is captured when the button is pressed. If there is
                                // no user, the cache key below becomes "null_color". The dialog is
                                // dismissed straight away, before the server answers.
                                wheelDialog.onPositiveBtnClick = {
                                    val user = UserRepository.instance.user
                                    val currentUserId = user?.userId
                                    when(wheelDialog.selectedIndex) {
                                        0 -> {
                                            // Works on a copy so the in-memory user is not changed
                                            // unless the server accepts the update. The change is
                                            // skipped if the theme is already blue or there is no
                                            // user entity.
                                            val localUser = UserRepository.instance.userEntity?.copy()
                                            if (localUser?.theme != SkinType.BLUE) {
                                                if (localUser != null) {
                                                    localUser.theme = SkinType.BLUE
                                                    val nickname  = localUser.nickname
                                                    // The nickname is left out of the update request and
                                                    // put back on the copy before it is saved locally.
                                                    localUser.nickname = null
                                                    UserRepository.instance.updateUser(localUser).subscribe({
                                                        localUser.nickname = nickname
                                                        UserRepository.instance.saveUserLocally(localUser)
                                                        // On success, the local copy is saved and the theme
                                                        // also set on the in-memory entity. The new
                                                        // defaultSku is persisted per user, so user id 42 is
                                                        // stored under "42_color".
                                                        ResourceManager.defaultSku = "machi_b"
                                                        UserRepository.instance.userEntity?.theme = SkinType.BLUE
                                                        FileCache.getDefault().putString("${currentUserId}_color", ResourceManager.defaultSku)
                                                        val intent = Intent(activity, MainActivity::class.java)
                                                        // Clearing the task restarts the app from
                                                        // MainActivity, so every screen is rebuilt with the
                                                        // new skin.
                                                        intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                        startActivity(intent)
                                                    }, {
                                                        logInfo("throw $it")
                                                        ToastHelper.show("网络不稳定，请查看网络是否通畅")
                                                    })
                                                }
                                            }
                                        }
                                        // Same steps as index 0, with the pink theme and its sku.
                                        1 -> {
                                            val localUser  = UserRepository.instance.userEntity?.copy()
                                            if (localUser?.theme != SkinType.PINK) {
                                                if (localUser != null) {
                                                    localUser.theme = SkinType.PINK
                                                    val nickname  = localUser.nickname
                                                    localUser.nickname = null
                                                    UserRepository.instance.updateUser(localUser).subscribe({
                                                        localUser.nickname = nickname
                                                        UserRepository.instance.saveUserLocally(localUser)
                                                        ResourceManager.defaultSku = "machi_r"
                                                        UserRepository.instance.userEntity?.theme = SkinType.PINK
                                                        FileCache.getDefault().putString("${currentUserId}_color", ResourceManager.defaultSku)
                                                        val intent = Intent(activity, MainActivity::class.java)
                                                        intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                        startActivity(intent)
                                                    }, {
                                                        logInfo("throw $it")
                                                        ToastHelper.show("网络不稳定，请查看网络是否通畅")
                                                    })
                                                }
                                            }
                                        }
                                    }
                                    wheelDialog.dismiss()
                                }
                                // Cancel only closes the picker; nothing is saved.
                                wheelDialog.onNegtiveBtnClick = {
                                    wheelDialog.dismiss()
                                }
                                wheelDialog.showDialog(fragmentManager)
                            }
                        }
                    }


                    // Needs the language flag and a non-V2 build; the flag also excludes the
                    // LUKAPRO device type.
                    if (isEnableLanuage && !PbrApplication.isV2) {
                        customView<BaseSettingButton> {
                            val title = if (PbrApplication.isV2) {
                                str(R.string.device_manage_button_system_language_machi)
                            } else {
                                str(R.string.device_manage_button_system_language)
                            }
                            setTitle(title)
                            backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                            setTopLineMargin(dip(20))
                            onClick {
                                startActivity<SystemLanguageActivity>()
                            }
                        }
                    }
                }.lparams {
                    width = matchParent
                }

                verticalLayout {
                    textButton(str(R.string.device_manage_button_unbind)) {
                        backgroundResource = R.drawable.bg_round_red
                        textSize = smallTextSize
                        textColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        onClick {
                            // The unbind id is the first robot in the user info cached in
                            // FileCache under getUserInfoKey(), not UserRepository.instance.robot.
                            val preUserInfo = FileCache.getDefault().getObject<UserDataEntity>(UserRepository.instance.getUserInfoKey())
                            buildUnbindConfirm( preUserInfo.robots!![0].id)

                        }
                    }.lparams {
                        // Width is 67% of the screen and height 22% of that width. For a 1080 px
                        // screen: 1080 × 0.67 = 723.6, truncated to 723; then 723 × 0.22 = 159.06,
                        // truncated to 159.
                        width = (DisplayUtils.getScreenWidth(activity) * 0.67f).toInt()
                        height = (width * 0.22f).toInt()
                        // Gravity.TOP | Gravity.CENTER_HORIZONTAL
                        gravity = 49
                    }
                }.lparams {
                    width = matchParent
                }

            }
        }
    }


    /**
     * Replaces the presenter created in init through bindPresenter.
     */
    override fun setPresenter(presenter: DeviceManageContract.Presenter) {
        bindPresenter(presenter)
    }

    /**
     * Asks for the version of the current robot, or of an empty id when there is none. The result
     * comes back through showVersion.
     */
    override fun initViews() {
        super.initViews()
        val deviceId: String = UserRepository.instance.robot?.id ?: ""
        presenter.loadDeviceVersion(deviceId)
    }

    /**
     * Confirming asks the presenter to unbind and closes the dialog. The presenter answers with
     * onDeviceUnbound or showMessage. The owner of the robot sees the admin wording (a V2 variant
     * exists); any other user sees the member wording.
     */
    private fun buildUnbindConfirm(id: String) {
        confirmDialog = CenterCommonDialog()
        confirmDialog.onCancelClick = {
            confirmDialog.dismiss()
        }
        confirmDialog.onConfirmClick = {
            presenter.unbindDevice(id)
            confirmDialog.dismiss()
        }

        val bindType = when {
            UserRepository.instance.isRobotOwnedByUser() -> if (PbrApplication.isV2) {
                str(R.string.device_manage_dialog_content_admin_unbind_confirm_machi)
                }else{
                str(R.string.device_manage_dialog_content_admin_unbind_confirm)
            }
            else -> str(R.string.device_manage_dialog_content_member_unbind_cofirm)
        }
        confirmDialog.content = bindType
        confirmDialog.showSafely(fragmentManager)
    }

    fun bindPresenter(p: DeviceManageContract.Presenter) {
        this.presenter = p
    }

    /**
     * The presenter's primary action runs on every resume, and its secondary action on every
     * pause.
     */
    override fun onResume() {
        super.onResume()
        presenter.onPrimaryAction()

    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    /**
     * Both onDeviceUnbound and showMessage hide this indicator.
     */
    override fun showLoading() {
        showLoadingIndicator()
    }

    /**
     * The unbind outcome is handed to DeviceBindManager after the indicator is hidden.
     */
    override fun onDeviceUnbound() {
        hideLoadingIndicator()
        DeviceBindManager.onDeviceUnbound()


    }

    override fun showMessage(errorMsg: String) {
        hideLoadingIndicator()
        ToastHelper.show(errorMsg)
    }

    /**
     * Acts only when the request code, the expected result code and non-null data all match. A
     * missing extra counts as false, which clears the badge.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == DeviceManageActivity.requestCodeFirst && resultCode == DeviceManageActivity.requestCodeSecond && data != null) {
            showUpgradeBadge(data.getBooleanExtra(DeviceManageActivity.newPackageKey, false))
        }
    }



    /**
     * Enables the upgrade row and stores the entity its click handler passes to
     * DeviceUpgradeActivity.
     */
    override fun showVersion(deviceVersion: DeviceVersionEntity) {
        upgradeButton.isClickable = true
        this.deviceVersion = deviceVersion
        showUpgradeBadge(deviceVersion.isNewPackage)
    }

    /**
     * The badge is a flag shown as a count: 1 when a new package exists, otherwise 0.
     */
    private fun showUpgradeBadge(show: Boolean) = if(show) upgradeButton.setMsgCount(1) else upgradeButton.setMsgCount(0)

    /**
     * Selects the dialog level for a brightness. Values outside LightState, such as 150, select
     * level 0. The brightness field is left unchanged.
     */
    private fun applyLightLevel(brightness: Int) {
        val selectedIndex = when {
            brightness == LightState.CLOSE.value -> 0
            brightness == LightState.LOW_LIGHT.value -> 1
            brightness == LightState.HIGHT_LIGHT.value -> 2
            brightness == LightState.BEST_LIGHT.value -> 3
            else -> 0
        }
        lightControllDialog.setLightLevel(selectedIndex)

    }
    /**
     * Brightness values for the four dialog levels, in index order 0 to 3.
     */
    enum class LightState(val value: Int){
        CLOSE(0),
        LOW_LIGHT(100),
        HIGHT_LIGHT(200),
        BEST_LIGHT(255);

    }


}
