/*
 * Builds an About screen with Anko: a logo and version line, then rows for a home page address, a
 * service phone number and an account name, plus a button that opens an app-market chooser. The
 * companion functions pick each text from string resources, checking PbrApplication.fetchPopups()
 * first and ApiClient.isMainlandChina() second. The rows call these functions again at tap time.
 * Taps flow into openUrl, callPhone and showMarketSelector, which hand the work to other apps
 * through intents or a MarketSelectDialog. The presenter is created together with this fragment
 * and is told of each resume and pause.
 */
package ai.ling.luka.app.unit.aboutluka

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.constant.baseUrl
import ai.ling.luka.app.constant.marketPackages
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.view.dialog.MarketSelectDialog
import ai.ling.luka.app.view.item.BaseSettingButton
import ai.ling.luka.app.view.item.RightTextSettingButton
import ai.ling.skel.utils.AppUtil
import ai.ling.skel.utils.AppInfo
import ai.ling.skel.utils.MarketUtils
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.verticalLayout

class AboutLukaFragment : BaseFragment(), AboutContract.AboutView {
  companion object AboutTexts {
    /**
     * Three-way choice: the maji address when fetchPopups() is true; otherwise the mainland
     * address or the _us address, depending on ApiClient.isMainlandChina().
     */
    fun homePageAddress(): String {
      return if (PbrApplication.fetchPopups()) {
        getAppString(R.string.about_text_home_page_address_maji)
      } else {
        if (ApiClient.isMainlandChina()) {
          getAppString(R.string.about_text_home_page_address)
        } else {
          getAppString(R.string.about_text_home_page_address_us)
        }
      }
    }

    /**
     * Same branch order as homePageAddress; callPhone strips dashes from this value before
     * dialing.
     */
    fun servicePhoneNumber(): String {
      return if (PbrApplication.fetchPopups()) {
        getAppString(R.string.about_text_service_phone_number_maji)
      } else {
        if (ApiClient.isMainlandChina()) {
          getAppString(R.string.about_text_service_phone_number)
        } else {
          getAppString(R.string.about_text_service_phone_number_us)
        }
      }
    }

    /**
     * Only two-way: fetchPopups() is not consulted here, so the row title depends on region alone
     * while accountName below may still return the maji text.
     */
    fun wechatHint(): String {
      return if (ApiClient.isMainlandChina()) {
        getAppString(R.string.about_hint_wechat)
      } else {
        getAppString(R.string.about_hint_facebook_page)
      }
    }

    fun accountName(): String {
      return if (PbrApplication.fetchPopups()) {
        getAppString(R.string.about_text_wechat_account_maji)
      } else {
        if (ApiClient.isMainlandChina()) {
          getAppString(R.string.about_text_wechat_account)
        } else {
          getAppString(R.string.about_text_facebook_account)
        }
      }
    }
  }

  /**
   * AboutPresenterImpl's init calls setPresenter(this) while this initializer is running, and the
   * initializer then stores the same instance, so both assignments hold one object.
   */
  private var presenter: AboutContract.AboutPresenter = AboutPresenterImpl(this)
  private lateinit var lukaImage: ImageView
  private lateinit var versionView: TextView

  init {
    // The lateinit fields below are assigned only when this lambda is invoked, so reading
    // lukaImage or versionView before then throws UninitializedPropertyAccessException.
    viewGenerator = {
      verticalLayout {
        relativeLayout {
          lparams { width = matchParent }

          lukaImage = imageView {
            if (PbrApplication.fetchPopups()) {
              setImageResource(R.mipmap.logo)
            } else {
              setImageResource(R.mipmap.ic_launcher)
            }
            // A generated id lets the version text be placed with below(lukaImage); RelativeLayout
            // rules anchor to views by id.
            id = View.generateViewId()
          }.lparams {
            centerHorizontally()
            topMargin = dip(40)
          }

          // appVersionText() reads activity, so it runs when this lambda is invoked, not when the
          // fragment is constructed.
          versionView = textView(appVersionText()) {
            textSize = 14f
          }.lparams {
            below(lukaImage)
            centerHorizontally()
            topMargin = dip(10)
          }
        }

        // Only this row and the star button set a matchParent width and a 20dp top margin.
        addView(RightTextSettingButton(context).apply {
          lparams {
            width = matchParent
            topMargin = dip(20)
          }
          backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
          setBottomLineMargin(context.dip(20))
          title = getAppString(R.string.about_hint_home_page)
          rightText = homePageAddress()
          setTextColor(ResourceManager.color(AppColor.MAIN_THEME))
          // homePageAddress() is recomputed here rather than read from rightText, so the opened
          // URL goes through the same fetchPopups and region checks at tap time.
          onClick { openUrl(homePageAddress()) }
        })

        addView(RightTextSettingButton(context).apply {
          backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
          setTopLineVisible(false)
          setBottomLineMargin(context.dip(20))
          title = getAppString(R.string.about_hint_service_number)
          rightText = servicePhoneNumber()
          setTextColor(ResourceManager.color(AppColor.MAIN_THEME))
          onClick { callPhone() }
        })

        addView(RightTextSettingButton(context).apply {
          backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
          setTopLineVisible(false)
          title = wechatHint()
          rightText = accountName()
          onClick { }
        })
        addView(BaseSettingButton(context).apply {
          lparams {
            width = matchParent
            topMargin = dip(20)
          }
          backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
          if (PbrApplication.fetchPopups()) {
            title = getAppString(R.string.about_button_star_luka_Maji)
          } else {
            title = getAppString(R.string.about_button_star_luka)
          }
          onClick { showMarketSelector() }
        })

        val upgradeButton = RightTextSettingButton(context).apply {
          backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
          setTopLineVisible(false)
          title = getAppString(R.string.about_button_upgrade_app)
          rightText = getAppString(R.string.about_hint_new_update_available)
          setTextColor(ResourceManager.color(AppColor.MAIN_THEME))
          setRightTextColor(ResourceManager.color(AppColor.MAIN_THEME))
          onClick { }
        }
        addView(upgradeButton)
        upgradeButton.gone()
      }
    }
  }

  override fun setPresenter(presenter: AboutContract.AboutPresenter) {
    this.presenter = presenter
  }

  override fun initViews() {
    super.initViews()
  }

  // 回到前台
  override fun onResume() {
    super.onResume()
    // Resume maps to onPrimaryAction and pause maps to onSecondaryAction, which clears the
    // presenter's subscriptions.
    presenter.onPrimaryAction()
  }

  // 退去之前
  override fun onPause() {
    super.onPause()
    // CompositeDisposable.clear() disposes the current subscriptions but keeps the container
    // usable, so subscriptions added after the next resume are still accepted.
    presenter.onSecondaryAction()
  }

  fun appVersionText(): String {
    // Produces the app_name text, then " v", then the version name; for example, "<app_name>
    // v1.2.3" if getVersionName returns 1.2.3.
    return getAppString(R.string.app_name) + " v" + AppUtil.getVersionName(activity)
  }

  /**
   * A parse or launch failure, such as ActivityNotFoundException when no app handles ACTION_VIEW,
   * is caught and only printed, so a failed tap leaves the screen unchanged.
   */
  fun openUrl(url: String) {
    try {
      val uri = Uri.parse(url)
      val intent = Intent(Intent.ACTION_VIEW, uri)
      startActivity(intent)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun callPhone() {
    // Dashes are removed before the tel: URI is built, so 400-123-4567 becomes tel:4001234567.
    // ACTION_DIAL only opens the dialer with the number filled in and needs no call permission.
    val intent = Intent(
        Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhoneNumber().replace("-", "")))
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    try {
      startActivity(intent)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun showMarketSelector() {
    val apps = getFilteredMarkets()
    val packageName = activity?.packageName
    try {
      // Falls back to opening baseUrl when the market list is empty or the package name is null or
      // blank, and also when building or showing the dialog throws.
      if (apps.isNotEmpty() && !packageName.isNullOrBlank()) {
        MarketSelectDialog().apply {
          // packageName is smart-cast to non-null here through the isNullOrBlank() contract
          // checked above.
          setApps(apps, packageName)
        }.show(fragmentManager, "AboutLukaFragment")
      } else {
        openUrl(baseUrl)
      }
    } catch (e: Exception) {
      openUrl(baseUrl)
      e.printStackTrace()
    }
  }

  private fun getFilteredMarkets(): List<AppInfo> {
    // The returned list drives showMarketSelector: an empty list means the baseUrl fallback
    // instead of the dialog.
    val apps = MarketUtils.getFilterInstallMarkets(activity, marketPackages)
    return apps
  }
}
