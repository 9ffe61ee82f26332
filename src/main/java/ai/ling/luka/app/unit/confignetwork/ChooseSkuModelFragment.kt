/*
 * Shows a model picker with two buttons, each tied to one SKU and one skin. A click applies that
 * theme app-wide, navigates on with the SKU name and skuModel, then stores the skin on the user
 * profile through saveTheme. Under the custom theme the background, button images, labels and
 * title colours are taken from app resources and literals. Otherwise they come from
 * ResourceManager icons and string resources.
 */
package ai.ling.luka.app.unit.confignetwork

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.ActivityNavigator
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.SkinType
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.luka.app.view.titlebar.BaseTitleBar
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.ctx
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class ChooseSkuModelFragment(): BaseFragment() {
    /**
     * Generated once per fragment, so the title bar's id does not clash with ids from aapt
     * resources.
     */
    private val viewId: Int = View.generateViewId()
    /**
     * Passed unchanged to navigateTo on either click; it stays null unless the caller sets it.
     */
    var skuModel: String? = null

    init {
        // The layout is supplied as a viewGenerator lambda assigned in the initializer rather than
        // built inline.
        viewGenerator = {
            relativeLayout {
                if (PbrApplication.isCustomTheme()) {
                    backgroundResource = R.mipmap.bg_login
                } else {
                    backgroundDrawable = ResourceManager.icon(IconString.CHOOSE_MODEL_BACKGROUND)
                }

                customView<BaseTitleBar> {
                    id = this@ChooseSkuModelFragment.viewId
                    lparams {
                        width = matchParent
                        height = wrapContent
                        alignParentTop()
                        centerHorizontally()
                    }
                    if (PbrApplication.isCustomTheme()){
                        setCenterTitleTextColor(Color.WHITE)
                        leftBtnIconRes = R.drawable.icon_back_white
                        // Tints the back icon white to match the white title under the custom
                        // theme.
                        leftIcon.setColorFilter(ContextCompat.getColor(this@ChooseSkuModelFragment.ctx, R.color.white))
                    }
                    topPadding = dip(26)
                    setTitleText(str(R.string.choose_sku_model))
                    onLeftClick = { activity.onBackPressed() }
                }

                verticalLayout {
                    lparams {
                        width = wrapContent
                        height = wrapContent
                    }

                    button {
                        lparams {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                        if (PbrApplication.isCustomTheme()) {
                            backgroundResource = R.mipmap.type1
                        } else {
                            backgroundDrawable = ResourceManager.icon(IconString.CHOOSE_MODEL)
                        }
                        onClick {
                            // The theme is applied before navigating, so the next screen already
                            // has the chosen colours; the profile save comes last.
                            PbrApplication.instance.applyPinkTheme()
                            // The custom theme navigates with PbrApplication.redSkuName; otherwise
                            // it uses the fixed name "luka".
                            ActivityNavigator.navigateTo(context, if(PbrApplication.isCustomTheme()) PbrApplication.redSkuName else "luka", skuModel)
                            saveTheme(SkinType.PINK)
                        }
                    }

                    // Under the custom theme the label is a literal string; otherwise it comes
                    // from a string resource.
                    textView(if (PbrApplication.isCustomTheme()) "红色款" else str(R.string.sku_model_for_luka_and_lukapro)) {
                        lparams {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                    }

                    button {
                        lparams {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                        if (PbrApplication.isCustomTheme()) {
                            backgroundResource = R.mipmap.type2
                        } else {
                            backgroundDrawable = ResourceManager.icon(IconString.CHOOSE_MODEL_BABY)
                        }
                        onClick {
                            PbrApplication.instance.applyBlueTheme()
                            // This mirrors the first button, with blueSkuName or "lukababy" and
                            // the blue skin.
                            ActivityNavigator.navigateTo(context, if(PbrApplication.isCustomTheme()) PbrApplication.blueSkuName else "lukababy", skuModel)
                            saveTheme(SkinType.BLUE)
                        }
                    }

                    textView(if (PbrApplication.isCustomTheme()) "蓝色款" else str(R.string.sku_model_for_lukababy)) {
                        lparams {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }
                    }
                }.lparams {
                    centerInParent()
                }
            }
        }
    }

    /**
     * This does nothing when no user entity is loaded. Otherwise a copy carries the theme: the
     * update leaves the nickname out, and the local save after it keeps the nickname.
     */
    private fun saveTheme(skin: SkinType) {
        // When userEntity is null, the safe calls skip the whole block and neither the update nor
        // the save runs.
        UserRepository.userEntity?.copy()?.apply {
            theme = skin
            // The nickname is captured before it is cleared, so the callback can put it back on
            // the same object.
            val name = nickname
            nickname = null
            // The local save sits inside the lambda given to ErrorHandlingObserver, so it does not
            // run directly at subscribe time.
            UserRepository.updateUser(this).subscribe(ErrorHandlingObserver<List<Empty>>({
                nickname = name
                UserRepository.saveUserLocally(this)
            }))
        }
    }
}
