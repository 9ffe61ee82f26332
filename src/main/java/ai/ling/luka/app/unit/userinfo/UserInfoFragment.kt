/*
 * Shows a profile form for the signed-in user and saves it through a presenter. The form holds an
 * avatar, a nickname, a role picked from a wheel, and a social-account name. The layout is built
 * with Anko when the fragment is created, and every edit or role pick re-checks the form to enable
 * the next button. While no custom avatar is set, picking a role shows a matching default image,
 * writes it as a PNG to the cache on an IO thread and hands it to the presenter for upload. The
 * presenter reports back through the view callbacks, and a successful save either continues the
 * registration route or closes the host activity.
 */
package ai.ling.luka.app.unit.userinfo

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.view.FormView
import ai.ling.luka.app.view.HeaderSelector
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import ai.ling.luka.app.view.item.EditableSettingButton
import ai.ling.luka.app.view.item.WheelSelectorSettingButton
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.extension.isValidNickname
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.textView
import ai.ling.skel.utils.ContentFilter

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * The annotation has PermissionsDispatcher generate UserInfoFragmentPermissionsDispatcher, which
 * this class uses both to gate showSelectHeaderDialog and to route permission results.
 */
@RuntimePermissions
class UserInfoFragment(): BaseFragment(), UserInfoContract.UserInfoView {
    /**
     * Defaults to the registration flow. It must be set to typeNormal before initViews runs to get
     * prefilled edit mode, and onSaveSuccess reads it again to choose where to go next.
     */
    var currentFlow : String = AppRouter.instance.typeRegister
    /**
     * Created eagerly with this view, so callbacks work before setPresenter is called;
     * setPresenter replaces it.
     */
    private var presenter : UserInfoContract.UserInfoPresenter = UserInfoPresenterImpl(this)
    private lateinit var headerSelector: HeaderSelector
    private lateinit var nicknameButton: EditableSettingButton
    private lateinit var weChatNameButton: EditableSettingButton
    private lateinit var characterSelector: WheelSelectorSettingButton
    private lateinit var nextButton: TextView
    private var avatarUploaded = false
    private lateinit var confirmDialog : CenterCommonDialog
    /**
     * Stays empty until fillUserInfo or showAvatarUploaded sets it. saveUserInfo receives it as
     * is, and hasUnsavedChanges compares it with the stored avatar.
     */
    private var avatarUrl : String = ""
    /**
     * While true, picking a role generates and uploads a default avatar. It becomes false once an
     * existing avatar is loaded, and after each upload it takes the flag the presenter reports.
     */
    private var needsDefaultAvatar : Boolean = true
    private val currentUser = UserRepository.instance.user

    init {
        // Every lateinit view field is assigned inside this lambda, so those fields can only be
        // used after the lambda has built the view tree.
        viewGenerator = {
            scrollView {
                verticalLayout {
                    orientation = LinearLayout.VERTICAL
                    // The container takes focus before its children, so the nickname field does
                    // not grab focus and open the keyboard when the screen appears.
                    descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
                    isFocusable = true
                    isFocusableInTouchMode = true

                    verticalLayout {
                        relativeLayout {
                            lparams {
                                width = matchParent
                            }
                            backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                            headerSelector = customView<HeaderSelector> {
                                lparams {
                                    width = matchParent
                                }
                                // A tap first goes through the generated permission check, and the
                                // selector dialog opens only if both storage permissions are
                                // granted.
                                onHeaderViewClick = {
                                    UserInfoFragmentPermissionsDispatcher.showSelectHeaderDialogWithPermissionCheck(
                                            this@UserInfoFragment)
                                }
                                // A cropped photo is uploaded with needsDefault false. When that
                                // flag is echoed back through showAvatarUploaded, later role
                                // changes stop replacing the avatar.
                                onCropped = {
                                    presenter.uploadAvatar(it, false)
                                }
                                onCameraClick = {
                                    headerSelector.openCamera()
                                }
                                onGalleryClick = {
                                    selectFromGallery()
                                }
                            }
                            view {
                                backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                            }.lparams {
                                width = matchParent
                                height = dip(1)
                                alignParentBottom()
                            }
                        }

                        nicknameButton = customView<EditableSettingButton> {
                            setTitle(getAppString(R.string.user_info_hint_your_nickname))
                            setHintText(getAppString(R.string.global_common_hint_nickname))
                            topLineMargin = dip(20)
                            bottomLineMargin = dip(20)
                            // The filter is attached as a TextWatcher on the nickname field. When
                            // it reports sensitive input, the callback shows a toast and returns
                            // false; otherwise it returns true.
                            val contentFilter = ContentFilter(editText, FormView.NAME_FILTER_REGEX)
                            contentFilter.setCallback(object: ContentFilter.Callback {
                                override fun beforeFilter(origin: CharSequence?) {
                                }
                                override fun afterFilter(sensitive: Boolean): Boolean {
                                    if (sensitive) {
                                        ToastHelper.show("添加的文字和表情中含有特殊字符")
                                        return false
                                    }
                                    return true
                                }
                            })
                            editText.addTextChangedListener(contentFilter)
                            backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                            // Every nickname change re-runs isFormValid, so the next button
                            // follows the current input.
                            setAfterTextChange {
                                nextButton.isEnabled = isFormValid()
                            }
                        }

                        characterSelector = customView<WheelSelectorSettingButton> {
                            setTitle(this.resources.getString(R.string.user_info_hint_your_identity))
                            // The 20dp bottom margin applies only to accounts whose country-code
                            // region is CN; all others get 0.
                            val marginButtom = if (this@UserInfoFragment.isChinaAccount()) dip(20) else dip(0)
                            setBottomLineMargin(marginButtom)
                            setTopLineVisible(false)
                            backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                            val list = mutableListOf<String>()
                            // The order of this array matters, because refreshHeaderImage maps the
                            // selected index to an image. Indexes 0 and 1 each have their own
                            // image, 2 and 4 share one, 3 and 5 share one, and any other index
                            // gets the fallback.
                            for (character in resources.getStringArray(R.array.character)) {
                                list.add(character)
                            }
                            setList(list)
                            // A new selection re-validates the form and regenerates the role-based
                            // default avatar.
                            setOnSelected {
                                nextButton.isEnabled = isFormValid()
                                refreshHeaderImage()
                            }
                        }

                        weChatNameButton = customView<EditableSettingButton> {
                            setTitle(getAppString(R.string.user_info_hint_your_wechat))
                            // Outside mainland China the title set just above is replaced.
                            if (!ApiClient.isMainlandChina()) {
                                setTitle(getAppString(R.string.user_info_hint_your_facebook))
                            }
                            setHintText(getAppString(R.string.user_info_hint_wechat))
                            setTopLineVisible(false)
                            backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                            setMaxLenght(30)
                            setAfterTextChange {
                                nextButton.isEnabled = isFormValid()
                            }
                            // INVISIBLE hides the field but keeps its space in the layout. Its
                            // text is still sent to saveUserInfo and checked in hasUnsavedChanges.
                            visibility = View.INVISIBLE
                        }
                    }.lparams {
                        width = matchParent
                        verticalMargin = dip(16)
                        horizontalMargin = dip(16)
                    }

                    verticalLayout {
                        nextButton = textView() {
                            setOnClickListener {
                                // The shown role label goes through toRoleId so the server
                                // receives its role ID rather than localized text.
                                presenter.saveUserInfo(avatarUrl, nicknameButton.text, toRoleId(characterSelector.text), weChatNameButton.text)
                            }
                        }.lparams {
                            width = matchParent
                            horizontalMargin = dip(16)
                            verticalMargin = dip(16)
                        }
                    }.lparams {
                        width = matchParent
                        bottomMargin = dip(16)
                    }
                }
            }
        }
    }

    /**
     * In the normal flow the form is prefilled from the stored user and the button reads complete;
     * any other flow shows the next-step label.
     */
    override fun initViews() {
        super.initViews()
        if (currentFlow == AppRouter.instance.typeNormal) {
            fillUserInfo()
            nextButton.text = getAppString(R.string.user_info_button_complete)
        } else {
            nextButton.text = getAppString(R.string.global_common_next_step)
        }
    }

    override fun setPresenter(presenter: UserInfoContract.UserInfoPresenter) {
        setPresenterView(presenter)
    }

    /**
     * The bitmap uses the drawable's intrinsic size, and createBitmap rejects zero or negative
     * sizes. Opaque drawables use RGB_565 at 2 bytes per pixel and others ARGB_8888 at 4, so an
     * opaque 120×120 icon takes 28,800 bytes instead of 57,600.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight,
                if ((drawable.opacity != PixelFormat.OPAQUE)) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Does nothing unless needsDefaultAvatar is true. It renders the drawable on an IO thread,
     * writes it to cache/default_avatar/avatar.png, then switches to the main thread and passes
     * the file to the presenter with needsDefault true.
     */
    private fun uploadAvatar(b: Drawable) {
        if (needsDefaultAvatar) {
            Observable.just(b)
                    .subscribeOn(Schedulers.io())
                    .map(object : Function<Drawable, Bitmap> {
                        override fun apply(t: Drawable): Bitmap {
                            return drawableToBitmap(b)
                        }
                    })
                    .map(Function<Bitmap, File> { t ->
                        //create a file to write bitmap data
                        val path = activity.cacheDir.toString() + "/default_avatar/"
                        val directory = File(path)
                        if (!directory.exists()) {
                            // mkdir creates only the last path level, which is enough because its
                            // parent is the app cache directory.
                            directory.mkdir()
                        }
                        // Every call writes to the same file name, so each new default avatar
                        // overwrites the previous one.
                        var file = File(path + "avatar.png")

                        val bos = BufferedOutputStream(FileOutputStream(file))
                        // PNG is lossless, so Android ignores the quality value of 80 here.
                        t.compress(Bitmap.CompressFormat.PNG, 80, bos)
                        bos.flush()
                        bos.close()
                        // The bitmap is recycled as soon as it is written, so nothing later in the
                        // chain may touch it.
                        t.recycle()

                        file
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<File> {
                        presenter.uploadAvatar(it, true)
                    })
        }
    }

    /**
     * Follows the same pipeline as uploadAvatar, except the IO step decodes a drawable resource ID
     * with BitmapFactory instead of drawing a Drawable.
     */
    private fun uploadDefaultAvatar(b: Int) {
        if (needsDefaultAvatar) {
            Observable.just(b)
                    .subscribeOn(Schedulers.io())
                    .map(object : Function<Int, Bitmap> {
                        override fun apply(t: Int): Bitmap {

                            return BitmapFactory.decodeResource(this@UserInfoFragment.resources, b)
                        }
                    })
                    .map(Function<Bitmap, File> { t ->
                        //create a file to write bitmap data
                        val path = activity.cacheDir.toString() + "/default_avatar/"
                        val directory = File(path)
                        if (!directory.exists()) {
                            directory.mkdir()
                        }
                        var file = File(path + "avatar.png")

                        val bos = BufferedOutputStream(FileOutputStream(file))
                        t.compress(Bitmap.CompressFormat.PNG, 80, bos)
                        bos.flush()
                        bos.close()
                        t.recycle()

                        file
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<File> {
                        presenter.uploadAvatar(it, true)
                    })
        }
    }

    /**
     * PbrApplication.isEnabled() picks between ResourceManager icons and bundled drawable
     * resources. Either way the chosen image is shown at once and then handed to the matching
     * upload method. For example, selected index 4 gives the grandpa image in both branches.
     */
    private fun refreshHeaderImage() {
        // 先更新头像 然后再调用uploadAvatar
        if (PbrApplication.isEnabled()) {
            // Every branch of the when below replaces this initial value.
            var drawable: Drawable? = ResourceManager.icon(IconNormalString.HEAD_PORTRAIT_STAND)
            when (characterSelector.dialog.selectedIndex) {
                0 -> {
                    // 爸爸
                    drawable = ResourceManager.icon(IconNormalString.HEAD_PORTRAIT_MAN)
                }
                1 -> {
                    // 妈妈
                    drawable = ResourceManager.icon(IconNormalString.HEAD_PORTRAIT_WOMAN)
                }
                2, 4 -> {
                    // 爷爷 姥爷
                    drawable = ResourceManager.icon(IconNormalString.HEAD_PORTRAIT_GRANDPA)
                }
                3, 5 -> {
                    // 奶奶 姥姥
                    drawable = ResourceManager.icon(IconNormalString.HEAD_PORTRAIT_GRANDMA)
                }
                else -> {
                    // 其他
                    drawable = ResourceManager.icon(IconNormalString.OTHER)
                }
            }

            // The header shows the new image even when needsDefaultAvatar is false and the upload
            // call below then does nothing.
            headerSelector.ivHeader.setImageDrawable(drawable)
            uploadAvatar(drawable!!)
        } else {
            var resourceId: Int
            when (characterSelector.dialog.selectedIndex) {
                0 -> {
                    resourceId = R.drawable.header_man
                }
                1 -> {
                    resourceId = R.drawable.header_woman
                }
                2, 4 -> {
                    resourceId = R.drawable.header_grandpa
                }
                3, 5 -> {
                    resourceId = R.drawable.header_grandma
                }
                else -> resourceId = R.drawable.header_other
            }

            // This branch sets the resource as the header's background, while the other branch
            // sets the image drawable.
            headerSelector.ivHeader.setBackgroundResource(resourceId)
            uploadDefaultAvatar(resourceId)
        }
    }

    /**
     * Nothing happens when no user is stored. A null or empty avatar becomes "", which sets
     * needsDefaultAvatar so that a later role pick creates a default. Any non-empty identity is
     * turned into a localized label, and unknown IDs show the "others" label.
     */
    private fun fillUserInfo() {
        UserRepository.instance.user?.let {
            headerSelector.ivHeader.loadImage(if(it.avatar.isNullOrEmpty()) "" else it.avatar!!)
            avatarUrl = if(it.avatar.isNullOrEmpty()) "" else it.avatar!!
            needsDefaultAvatar = avatarUrl.isBlank()
            nicknameButton.setText(if(it.nickname.isNullOrEmpty()) "" else it.nickname!!)
            weChatNameButton.setText(if(it.snsId.isNullOrEmpty()) "" else it.snsId!!)
            if (!TextUtils.isEmpty(it.identity)) {
                characterSelector.setText(toLocalRoleName(it.identity!!))
            }
        }
    }

    fun setPresenterView(p: UserInfoContract.UserInfoPresenter) {
        this.presenter = p
    }

    override fun onResume() {
        super.onResume()
        // Resume and pause are forwarded to the presenter as its primary and secondary actions.
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
    }

    /**
     * The nickname must pass isValidNickname and the role wheel must have a selection.
     */
    private fun isFormValid(): Boolean {
        return nicknameButton.editText.text.isValidNickname() &&
                characterSelector.hasSelection()
                && weChatNameButton.text.length >= 0
    }

    /**
     * Runs after an upload succeeds. It hides the progress display, stores the new URL for saving,
     * re-checks the form, shows the uploaded image and records the needsDefault flag.
     */
    override fun showAvatarUploaded(avatar: String, needsDefault : Boolean) {
        headerSelector.hideUploading()
        avatarUploaded = true
        avatarUrl = avatar
        nextButton.isEnabled = isFormValid()
        headerSelector.setHeaderUrl(avatar)
        needsDefaultAvatar = needsDefault
    }

    /**
     * The avatar URL is left unchanged, so the previous avatar is still what gets saved.
     */
    override fun showAvatarUploadError(errorMsg: String) {
        nextButton.isEnabled = isFormValid()
        headerSelector.hideUploading()
        ToastHelper.show(errorMsg)
    }

    /**
     * The registration flow moves on through routeFromSplash. Every other flow simply finishes the
     * host activity.
     */
    override fun onSaveSuccess() {
        nextButton.isEnabled = true
        hideLoadingIndicator()
        if (currentFlow == AppRouter.instance.typeRegister) {
            AppRouter.instance.routeFromSplash()
        } else {
            activity.finish()
        }
    }

    /**
     * Re-enables the button that showSaving disabled, so the user can submit again.
     */
    override fun showInfoError(errorMsg: String) {
        nextButton.isEnabled = true
        hideLoadingIndicator()
        ToastHelper.show(errorMsg)
    }

    /**
     * The button stays disabled until onSaveSuccess or showInfoError re-enables it, which blocks
     * repeated submissions.
     */
    override fun showSaving() {
        nextButton.isEnabled = false
        showLoadingIndicator()
    }

    override fun showAvatarLoading() {
        headerSelector.showProgress()
    }

    /**
     * The host activity must forward its results here, because the header selector needs them to
     * receive camera, gallery and crop data.
     */
    fun onActivityResultHandled(requestCode: Int, resultCode: Int, data: Intent?) {
        this@UserInfoFragment.headerSelector.onActivityResult(requestCode, resultCode, data)
    }

    private fun selectFromGallery() {
        headerSelector.openGallery()
    }

    /**
     * Called through the generated dispatcher only after both storage permissions are granted.
     */
    @NeedsPermission(value = [Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE])
    fun showSelectHeaderDialog() {
        headerSelector.showSelector()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result on to the generated dispatcher is what lets it call
        // showSelectHeaderDialog once permission is granted.
        UserInfoFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Compares the stored user with the form, counting null avatar, nickname and snsId as empty. A
     * null avatar and an empty avatarUrl therefore match. The identity is compared against
     * toRoleId of the shown label. Returns false when no user is stored.
     */
    fun hasUnsavedChanges(): Boolean {
        UserRepository.instance.user?.run {
            return !(avatar.orEmpty() == avatarUrl && nickname.orEmpty() == nicknameButton.text &&
                    identity == toRoleId(characterSelector.text) && (snsId.orEmpty() == weChatNameButton.text))
        }
        return false
    }

    /**
     * Each call builds and shows a new dialog, replacing confirmDialog.
     */
    fun showDiscardDialog() {
        initConfirmDialog()
    }

    private fun initConfirmDialog() {
        confirmDialog = CenterCommonDialog()
        confirmDialog.setOnCancelClick {
            confirmDialog.dismiss()
        }

        // Confirming closes the dialog and finishes the activity, so unsaved edits are dropped.
        confirmDialog.setOnConfirmClick {
            confirmDialog.dismiss()
            activity.finish()
        }

        confirmDialog.setContent(getAppString(R.string.user_info_dialog_content_discard_data_or_not))
        confirmDialog.setCancelText(getAppString(R.string.user_info_dialog_button_negative_cancel))
        confirmDialog.setConfirmText(getAppString(R.string.user_info_dialog_button_positive_give_up))
        confirmDialog.showSafely(fragmentManager)
    }

    companion object {
        // Converts between server role IDs and localized role names
        fun toLocalRoleName(roleID: String): String {
            // Any ID without a match, including an empty one, maps to the "others" label.
            return when (roleID) {
                "爸爸" -> getAppString(R.string.user_info_text_father)
                "妈妈" -> getAppString(R.string.user_info_text_mother)
                "爷爷" -> getAppString(R.string.user_info_text_grandfather)
                "姥爷" -> getAppString(R.string.user_info_text_grandfather_father)
                "奶奶" -> getAppString(R.string.user_info_text_grandmother)
                "姥姥" -> getAppString(R.string.user_info_text_grandmother_mother)
                else -> getAppString(R.string.user_info_text_others)
            }
        }

        /**
         * This is the inverse of toLocalRoleName: a label that matches none of the six strings
         * maps to the "其他" ID. If two localized strings are identical, the first matching branch
         * wins. A known ID survives the round trip, so toRoleId(toLocalRoleName("爷爷")) returns
         * "爷爷".
         */
        fun toRoleId(localRoleName: String): String {
            return when (localRoleName) {
                getAppString(R.string.user_info_text_father) -> "爸爸"
                getAppString(R.string.user_info_text_mother) -> "妈妈"
                getAppString(R.string.user_info_text_grandfather) -> "爷爷"
                getAppString(R.string.user_info_text_grandmother) -> "奶奶"
                getAppString(R.string.user_info_text_grandfather_father) -> "姥爷"
                getAppString(R.string.user_info_text_grandmother_mother) -> "姥姥"
                else -> "其他"
            }
        }
    }

  /**
   * Reads the region of the stored account's country code and compares it with "CN" exactly.
   */
  private fun isChinaAccount() = UserRepository.instance.getUserAccount().countryCode.region == "CN"
}
