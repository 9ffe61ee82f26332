/*
 * StartFragment builds the landing screen in code with Anko. The screen has a background image and
 * a column pinned to the bottom, holding login and register buttons that open LoginActivity and
 * RegisterActivity, plus a hidden link that opens purchaseUrl in a browser. All sizes are
 * fractions of the screen width, which the layout lambda reads before sizing anything.
 * Construction also starts a country-list request whose result is stored in CountryRepository.
 * SplashHandler opens SplashActivity when it receives a message whose what equals requestCode.
 */
package ai.ling.luka.app.unit.login

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.constant.TextSizes.smallTextSize
import ai.ling.luka.app.extension.button
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.invisible
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.luka.app.unit.main.SplashActivity
import ai.ling.luka.app.unit.register.RegisterActivity
import ai.ling.skel.utils.DisplayUtils
import ai.ling.skel.utils.Logger
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.Gravity
import android.widget.Button
import android.widget.RelativeLayout
import org.jetbrains.anko.ctx
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class StartFragment : BaseFragment() {
    /**
     * Built once when the fragment is constructed, from whatever ApiClient.baseUrl holds at that
     * moment.
     */
    private val purchaseUrl = ApiClient.baseUrl + "luka/purchase"

    private lateinit var loginButton: Button
    private lateinit var registerButton: Button
    /**
     * Stays 0 until the layout lambda runs, so any size computed before then would be 0.
     */
    private var screenWidth = 0
    private val handler = SplashHandler()
    /**
     * SplashHandler ignores every message whose what differs from this value.
     */
    private val requestCode: Int = 1001

    /**
     * The layout is stored in viewGenerator rather than built here, but the country request below
     * starts as soon as the fragment is constructed. The empty second lambda means a failed
     * request leaves CountryRepository.countryList unchanged.
     */
    init {
        viewGenerator = {
            screenWidth = DisplayUtils.getScreenWidth(activity)
            relativeLayout {
                setBackgroundResource(R.mipmap.bg_login1)
                verticalLayout {
                    setGravity(Gravity.CENTER_HORIZONTAL)
                    loginButton = button(getAppString(R.string.login_button_login)) {
                        lparams {
                            // Example: on a screen 1080 px wide, width is 723, height is (723 ×
                            // 0.22) = 159 and topMargin is 21.
                            width = (screenWidth * 0.67f).toInt()
                            height = (width * 0.22f).toInt()
                            topMargin = (screenWidth * 0.02).toInt()
                            gravity = Gravity.CENTER
                        }
                        setTextColor(resources.getColorStateList(R.color.text_color_selector))
                        setBackgroundResource(R.drawable.btn_bg_login)
                        // Clearing the transformation shows the label exactly as the string
                        // resource gives it.
                        transformationMethod = null
                        onClick {
                            activity.startActivity(Intent(ctx, LoginActivity::class.java))
                        }
                    }
                    registerButton = button(getAppString(R.string.register_title_register)) {
                        lparams {
                            width = (DisplayUtils.getScreenWidth(activity) * 0.67f).toInt()
                            height = (width * 0.22f).toInt()
                            topMargin = (screenWidth * 0.02).toInt()
                            gravity = Gravity.CENTER
                        }
                        setTextColor(resources.getColorStateList(R.color.text_color_selector))
                        setBackgroundResource(R.drawable.btn_bg_login)
                        transformationMethod = null
                        onClick {
                            activity.startActivity(Intent(ctx, RegisterActivity::class.java))
                        }
                    }
                    textView(Html.fromHtml(getAppString(R.string.app_home_button_buy_luka))) {
                        lparams {
                            topMargin = (screenWidth * 0.07).toInt()
                            bottomMargin = (screenWidth * 0.04).toInt()
                        }
                        textSize = smallTextSize
                        textColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        onClick {
                            startBrowser(purchaseUrl)
                        }
                        invisible()
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                    // Pins the button column to the bottom of the background layout.
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
            }
        }

        // 请求国家列表接口
        CountryRepository
                .fetchCountryList()
                .subscribe(ErrorHandlingObserver({ CountryRepository.countryList = it }, { }))
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW. If starting it throws, for example
     * because no app can open the link, the error is only logged and the screen stays as it is.
     */
    private fun startBrowser(url: String) {
        try {
            val uri = Uri.parse(url)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            Logger.logError("不能打开网址")
        }
    }

    inner class SplashHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            // Null messages are dropped before the code check.
            val what = msg?.what ?: return
            if (what != requestCode) return
            // Opens SplashActivity with its flag extra set to true.
            activity.startActivity<SplashActivity>(SplashActivity.flagExtraKey to true)
        }
    }
}
