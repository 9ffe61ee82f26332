package ai.ling.luka.app.unit.nightmode

import ai.ling.luka.app.R
import ai.ling.luka.app.manager.ImMessageManager
import ai.ling.luka.app.repo.SettingRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.SettingEntity
import ai.ling.luka.app.repo.entity.request.RobotSettingRequestEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.nim.ImManager
import ai.ling.audio.TTMessage
import io.reactivex.disposables.a_2

/**
 * Presenter for the night mode screen. It registers itself with the view on construction, so the
 * view holds it before start runs.
 */
class NightModePresenter(v: NightModeContract.View2) : NightModeContract.Presenter {
    private val view = v
    private val compositeDisposable = a_2()

    init {
        view.setPresenter(this)
    }

    override fun start() {
        // Without a bound robot id, the view gets neither a setting nor an error.
        if (UserRepository.instance.robot?.id != null) {
            SettingRepository.instance.getSetting(UserRepository.instance.robot?.id!!).subscribe(
                ErrorHandlingObserver(
                    onNext = { view.showSetting(it) },
                    onError = { view.showError(it) }
                )
            )
        }
    }

    override fun saveSettings(entity: RobotSettingRequestEntity?) {
        // A null entity is ignored, so the view gets no loading, hint or toast change.
        if (entity == null) {
            return
        } else {
            if (UserRepository.instance.robot?.id != null) {
                // On server success the cached setting is rebuilt from the request and then the
                // robot is sent the new schedule over IM. The cache keeps the new values even if
                // that message fails. The locale is copied from the previous cache, which must be
                // non-null here or the !! throws.
                SettingRepository.instance.updateSetting(UserRepository.instance.robot?.id!!, entity).subscribe(
                    ErrorHandlingObserver(
                        onNext = {
                            SettingRepository.instance.cachedSetting = SettingEntity(
                                robot_id = UserRepository.instance.robot?.id!!,
                                show_central_control = false,
                                show_projection = 0,
                                show_projection_localization = 0,
                                open_night_mode = entity.open_night_mode,
                                night_mode_start = entity.night_mode_start,
                                night_mode_end = entity.night_mode_end,
                                night_mode_light_brightness = entity.night_mode_light_brightness,
                                admin_configurable = UserRepository.instance.isRobotOwnedByUser(),
                                locale = SettingRepository.instance.cachedSetting!!.locale
                            )

                            ImMessageManager.sendNightMode(
                                UserRepository.instance.robot?.accid,
                                entity.open_night_mode,
                                entity.night_mode_start,
                                entity.night_mode_end,
                                object : ImManager.SendCallback {
                                    override fun onSendSuccess(message: TTMessage) {
                                        view.showSendSucceedHint()
                                        view.hideLoading()
                                        view.close()
                                    }

                                    // Unlike on success, the screen is not closed on a failed
                                    // send.
                                    override fun onSendFailure(
                                        message: TTMessage,
                                        code: Int,
                                        exception: String?
                                    ) {
                                        view.showSendFailedHint()
                                        view.hideLoading()
                                    }

                                })
                        },
                        onError = {
                            view.hideLoading()
                            view.showToast(R.string.night_mode_hint_send_failed)
                        }
                    )
                )
            }
        }
    }

    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
        compositeDisposable.a()
    }
}
