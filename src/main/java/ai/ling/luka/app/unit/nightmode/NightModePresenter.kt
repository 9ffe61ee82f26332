/*
 * Loads the bound robot's settings for the night-mode screen and saves edited night-mode values.
 * start fetches the setting by robot id and hands it to the view. saveSettings sends the update to
 * the server. On success it rebuilds the cached setting, then pushes the night-mode values to the
 * robot as an IM message. Loading is finished on a server error, an IM failure or an IM success,
 * and only success closes the screen. Neither call sends a request while the robot id is null.
 */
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
import io.reactivex.disposables.CompositeDisposable

/**
 * The init block registers this presenter with the view it was built for, so the view is wired up
 * as soon as the constructor returns.
 */
class NightModePresenter(v: NightModeContract.View) : NightModeContract.Presenter {
    private val view = v
    private val compositeDisposable = CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    override fun start() {
        // Without a robot id no request is made, so the view gets neither showSetting nor
        // showError.
        if (UserRepository.instance.robot?.id != null) {
            SettingRepository.instance.getSetting(UserRepository.instance.robot?.id!!).subscribe(
                ErrorHandlingObserver<SettingEntity>(
                    dataHandler = { view.showSetting(it) },
                    errorHandler = { view.showError(it) }
                )
            )
        }
    }

    override fun saveSettings(entity: RobotSettingRequestEntity?) {
        if (entity == null) {
            return
        } else {
            if (UserRepository.instance.robot?.id != null) {
                // On success the cache is replaced rather than edited. Duration-management fields
                // and locale come from the old cache, the night-mode fields come from the request,
                // and is_admin is read again. cachedSetting must already be set when this runs, or
                // the !! throws.
                SettingRepository.instance.updateSetting(UserRepository.instance.robot?.id!!, entity).subscribe(
                    ErrorHandlingObserver(
                        dataHandler = {
                            val old = SettingRepository.instance.cachedSetting!!
                            SettingRepository.instance.cachedSetting = SettingEntity(
                                id = UserRepository.instance.robot?.id!!,
                                open_duration_manage = old.open_duration_manage,
                                use_duration = old.use_duration,
                                rest_duration = old.rest_duration,
                                open_night_mode = entity.open_night_mode,
                                night_mode_start = entity.night_mode_start,
                                night_mode_end = entity.night_mode_end,
                                night_mode_light_brightness = entity.night_mode_light_brightness,
                                is_admin = UserRepository.instance.isRobotOwnedByUser(),
                                locale = old.locale
                            )

                            ImMessageManager.sendNightMode(
                                UserRepository.instance.robot?.accid,
                                entity.open_night_mode,
                                entity.night_mode_start,
                                entity.night_mode_end,
                                object : ImManager.SendCallback {
                                    // Only after the robot accepts the message does the screen
                                    // show success and close.
                                    override fun onSendSuccess(message: TTMessage) {
                                        view.showSendSucceedHint()
                                        view.finishLoading()
                                        view.close()
                                    }

                                    override fun onSendFailure(
                                        message: TTMessage,
                                        code: Int,
                                        exception: String?
                                    ) {
                                        // A send failure ends loading but leaves the screen open,
                                        // even though the server already saved the settings.
                                        view.showSendFailedHint()
                                        view.finishLoading()
                                    }

                                })
                        },
                        errorHandler = {
                            view.finishLoading()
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
        // clear() disposes whatever the CompositeDisposable holds and leaves it able to take new
        // subscriptions.
        compositeDisposable.clear()
    }
}
