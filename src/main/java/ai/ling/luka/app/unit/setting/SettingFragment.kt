/*
 * Builds the settings screen, with buttons that open the password change and about pages, and a
 * logout text pinned to the bottom. Tapping logout opens a fresh confirm dialog whose confirm
 * button calls presenter.logout. The view callbacks then drive the screen: onLogoutStart disables
 * the logout text and shows the loading indicator. onLogoutSuccess and onLogoutError re-enable it,
 * and either open the start screen or show the message as a toast. onResume and onPause forward to
 * the presenter's primary and secondary actions.
 */
package ai.ling.luka.app.unit.setting

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.unit.aboutluka.AboutLukaActivity
import ai.ling.luka.app.unit.modifypassword.ModifyPasswordActivity
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import ai.ling.luka.app.view.item.BaseSettingButton
import ai.ling.luka.app.view.item.MsgCountHintSettingButton

import android.widget.TextView

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.verticalLayout

class SettingFragment: BaseFragment(), SettingContract.SettingView {
    /**
     * Starts with a presenter bound to this fragment; setPresenter can replace it.
     */
    private var presenter: SettingContract.SettingPresenter = SettingPresenter(this)

    private lateinit var confirmDialog: CenterCommonDialog

    private lateinit var logoutView: TextView

    init {
        viewGenerator = {
            relativeLayout {
                verticalLayout {
                    customView<BaseSettingButton> {
                        lparams {
                            width = matchParent
                            height = dip(48)
                        }
                        title = str(R.string.setting_button_modify_password)
                        setBackgroundColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                        onClick {
                            startActivity<ModifyPasswordActivity>()
                        }
                    }

                    customView<MsgCountHintSettingButton> {
                        lparams {
                            width = matchParent
                            height = dip(48)
                        }
                        // The about button title follows the brand the application reports.
                        if (PbrApplication.isAlternateBrand()) {
                            title = str(R.string.setting_button_about_machi)
                        } else {
                            title = str(R.string.setting_button_about_luka)
                        }
                        setBackgroundColor(ResourceManager.color(AppColor.SIMILAR_WHITE))
                        setMsgCount(0)
                        onClick {
                            startActivity<AboutLukaActivity>()
                        }
                    }
                }

                logoutView = textView(str(R.string.setting_button_logout)) {
                    onClick {
                        initConfirmDialog()
                    }
                }.lparams {
                    width = matchParent
                    height = dip(48)
                    alignParentBottom()
                }
            }
        }
    }

    override fun setPresenter(p: SettingContract.SettingPresenter) {
        this.presenter = p
    }

    override fun initViews() {
        super.initViews()
    }

    private fun initConfirmDialog() {
        // A new dialog is built on every tap and replaces the previous one in confirmDialog.
        confirmDialog = CenterCommonDialog()

        confirmDialog.onCancelClick = {
            confirmDialog.dismiss()
        }
        confirmDialog.onConfirmClick = {
            presenter.logout()
            confirmDialog.dismiss()
        }
        // Not cancelable, so only the cancel or confirm button closes it.
        confirmDialog.isCancelable = false
        confirmDialog.content = str(R.string.setting_dialog_content_confirm_logout)
        confirmDialog.showSafely(fragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Forwarded on every resume and paired with onSecondaryAction in onPause.
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    override fun onLogoutStart() {
        // A disabled logout text takes no taps, so no second dialog opens while the request runs.
        logoutView.isEnabled = false
        showLoadingIndicator()
    }

    override fun onLogoutSuccess() {
        logoutView.isEnabled = true
        hideLoadingIndicator()
        AppRouter.openStartActivity()
    }

    override fun onLogoutError(errorMsg: String) {
        logoutView.isEnabled = true
        hideLoadingIndicator()
        // The screen stays in place, so logout can be tried again after the message shows.
        ToastHelper.show(errorMsg)
    }
}
