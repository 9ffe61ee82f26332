/*
 * Shows the robot's languages and lets the user switch the robot to one. The activity only sets
 * the title and hosts the fragment. The fragment loads the languages, adds one row per language
 * with its name and locale, and colours the row of the current locale in the theme colour. A tap
 * sends that locale to the robot over IM. The robot's reply is read as a receipt, and only a
 * receipt without an error updates the cached setting's locale and closes the screen.
 */
package ai.ling.luka.app.unit.systemlanguage

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseActivity
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.manager.ImMessageManager
import ai.ling.luka.app.repo.RobotLanguageRepository
import ai.ling.luka.app.repo.SettingRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.response.GetRobotLanguagesResponse
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.item.RightTextSettingButton
import ai.ling.nim.ImManager
import ai.ling.audio.Receipt
import ai.ling.audio.TTMessage
import ai.ling.repo.util.JsonUtils
import android.widget.LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.verticalLayout

/**
 * The robot's languages (GET users-me/robots/{robot}/relationships/languages); the chosen one goes
 * to the robot over IM (set_locale) and the screen closes when the robot confirms it.
 */
class SystemLanguageActivity : BaseActivity() {

    override fun initViews() {
        super.initViews()
        titleBar.titleText = str(R.string.device_manage_button_system_language)
        addFragment(SystemLanguageFragment())
    }
}

class SystemLanguageFragment : BaseFragment() {

    /**
     * Assigned when the view generator builds the view; showLanguages adds its rows.
     */
    private lateinit var list: LinearLayout

    init {
        viewGenerator = {
            list = verticalLayout { }
        }
    }

    override fun initViews() {
        super.initViews()
        // Without a bound robot nothing loads and the list stays empty.
        val robotId = UserRepository.robot?.id ?: return
        showLoadingIndicator()
        RobotLanguageRepository.getRobotLanguages(robotId).subscribe(ErrorHandlingObserver<GetRobotLanguagesResponse>({
            hideLoadingIndicator()
            showLanguages(it)
        }, {
            hideLoadingIndicator()
            ToastHelper.show(it.message)
        }))
    }

    private fun showLanguages(response: GetRobotLanguagesResponse) {
        // The robot's locale from the response wins; the cached setting's locale is used only when
        // the response has none.
        val current = response.locale ?: SettingRepository.cachedSetting?.locale
        // One row per language, in the response's order; rows are only added, never cleared.
        response.languages.forEach { language ->
            list.addView(RightTextSettingButton(activity).apply {
                title = language.name
                rightText = language.locale
                backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                if (language.locale == current) {
                    titleColor = ResourceManager.color(AppColor.MAIN_THEME)
                }
                onClick { sendLocale(language.locale) }
            })
        }
    }

    private fun sendLocale(locale: String) {
        // With no robot IM account, the tap does nothing.
        val accid = UserRepository.robot?.accid ?: return
        showLoadingIndicator()
        ImMessageManager.sendLocale(accid, locale, object : ImManager.SendCallback {
            override fun onSendSuccess(message: TTMessage) {
                // The success message's value is parsed as the robot's receipt before switching
                // threads.
                val receipt = JsonUtils.gson.fromJson(message.value, Receipt::class.java)
                // The callbacks switch to the UI thread before touching views; nothing runs if the
                // fragment has no activity.
                activity?.runOnUiThread {
                    hideLoadingIndicator()
                    // A null receipt counts as success, as does one without the error flag.
                    if (receipt?.isErrorOccurred == true) {
                        ToastHelper.show(ImMessageManager.getErrorDesc(false))
                    } else {
                        // The cached setting gets the new locale; if nothing is cached it stays
                        // null.
                        SettingRepository.cachedSetting = SettingRepository.cachedSetting?.copy(locale = locale)
                        ToastHelper.show(str(R.string.im_hint_send_succeed))
                        activity.finish()
                    }
                }
            }

            override fun onSendFailure(message: TTMessage, code: Int, errMsg: String?) {
                activity?.runOnUiThread {
                    hideLoadingIndicator()
                    ToastHelper.show(str(R.string.im_hint_send_failed))
                }
            }
        })
    }
}
