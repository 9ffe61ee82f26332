/*
 * Shows a form for a child's avatar, nickname, gender and birthday, and saves it through a
 * BabyInfoContract presenter. The Anko layout is built in the init block. initViews then fills the
 * form, and what it fills depends on entryMode. Complete and the sync/create link switch behaviour
 * on entityLoaded: they either update the shown child or create a new one. Avatars come from the
 * header selector's crop or, while no custom avatar is set, from a gender portrait rendered to a
 * cache PNG. Presenter callbacks such as showAvatar, showSuccess and showError then update the
 * button, the fields and the navigation.
 */
package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.isValidNickname
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.extension.button as textButton
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.luka.app.view.FormView
import ai.ling.luka.app.view.HeaderSelector
import ai.ling.luka.app.view.ToastHelper
import ai.ling.luka.app.view.dialog.CenterCommonDialog
import ai.ling.luka.app.view.dialog.WheelSelectorDialog
import ai.ling.luka.app.view.item.DateSelectorSettingButton
import ai.ling.luka.app.view.item.EditableSettingButton
import ai.ling.luka.app.view.item.WheelSelectorSettingButton
import ai.ling.skel.utils.ContentFilter
import ai.ling.skel.utils.Logger

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.ViewGroup
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.enabled
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

/**
 * The presenter is created eagerly with this fragment as its view. setPresenter or bindPresenter
 * can swap it later.
 */
class BabyInfoFragment : BaseFragment(),
    BabyInfoContract.View {

    /**
     * These lateinit views are assigned only inside the viewGenerator lambda, so they may be
     * touched only after the layout has been built.
     */
    private lateinit var headerSelector: HeaderSelector
    private lateinit var nicknameButton: EditableSettingButton
    private lateinit var genderSelector: WheelSelectorSettingButton
    private lateinit var birthdaySelector: DateSelectorSettingButton
    private lateinit var completeButton: TextView
    private lateinit var syncOrCreateView: TextView

    /**
     * Set through setInitialChild before initViews runs; it is read only when entryMode is
     * typeSync.
     */
    private var initialChild: ChildEntity? = null

    /**
     * Becomes true when the presenter reports an uploaded avatar and false again in resetForm.
     */
    private var avatarChanged = false
    /**
     * A new dialog instance is created each time showBabyInfoDialog runs.
     */
    private lateinit var babyInfoDialog: WheelSelectorDialog

    /**
     * Selects what the buttons do. When true, Complete calls submitBabyInfo and the link resets
     * the form. When false, Complete creates a child and the link opens the child picker. Every
     * place that sets it true also fills a non-null currentChild in the same step.
     */
    private var entityLoaded = false

    /**
     * Holds the child last passed to fillChildInfo, which may be null. hasUnsavedChanges compares
     * against it and submitBabyInfo takes its id.
     */
    private var currentChild: ChildEntity? = null

    private lateinit var confirmDialog: CenterCommonDialog


    /**
     * Compared against AppRouter's typeNormal, typeSync, typeCreate and typeFirstCreate values. It
     * must be set before initViews for the matching branch to run.
     */
    var entryMode: String = AppRouter.instance.typeSync


    /**
     * The avatar URL sent with create and update calls. It is taken from a filled child or an
     * upload result, and is emptied by resetForm.
     */
    private var avatarUrl = ""

    /**
     * While true, a gender change may upload a stock portrait. A filled child sets it from whether
     * its avatar is blank, and showAvatar sets it from the presenter's flag.
     */
    private var defaultAvatar: Boolean = true


    private var presenter: BabyInfoContract.Presenter = BabyInfoPresenter(this)


    override fun setPresenter(presenter: BabyInfoContract.Presenter) {
        bindPresenter(presenter)
    }

    fun setInitialChild(child: ChildEntity?) {
        this.initialChild = child
    }


    /**
     * Renders the drawable at its intrinsic size, keeping an alpha channel (ARGB_8888) only when
     * the drawable is not opaque. For example, a translucent 120x120 icon gives a 120x120 ARGB
     * bitmap. The drawable needs a positive intrinsic width and height.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        // A drawable draws into its bounds, so without setBounds it would paint nothing onto the
        // canvas.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Only while defaultAvatar holds: on the io scheduler it renders the drawable, then writes it
     * to default_avatar/avatar.png in the cache directory, overwriting any earlier file. On the
     * main thread it uploads the file with the flag true, whereas cropped images go up with false.
     */
    private fun uploadDrawableAvatar(drawable: Drawable) {
        if (defaultAvatar) {
            io.reactivex.Observable.just(drawable).subscribeOn(Schedulers.io()).map {
                drawableToBitmap(drawable)
            }.map {
                val filePath: String = activity.cacheDir.toString() + "/default_avatar/"
                val dir = File(filePath)
                if (!dir.exists()) {
                    // mkdir creates only the last directory level, which is enough because the
                    // cache directory itself already exists.
                    dir.mkdir()
                }
                val file = File("${filePath}avatar.png")
                val fos =
                    BufferedOutputStream(
                        FileOutputStream(
                            file
                        )
                    )
                // PNG is lossless, so the quality value 80 has no effect on the output.
                it.compress(Bitmap.CompressFormat.PNG, 80, fos)
                fos.flush()
                fos.close()
                // The pixel data is not needed once it is written, so the bitmap is recycled and
                // only the file travels on to the upload.
                it.recycle()
                file
            }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                presenter.uploadAvatar(it, true)
            }
        }
    }

    /**
     * Same pipeline as uploadDrawableAvatar, but the bitmap is decoded from a drawable resource
     * id. The unbraced if covers the whole Rx chain.
     */
    private fun uploadResourceAvatar(res: Int) {
        if (defaultAvatar)
            io.reactivex.Observable.just(res).subscribeOn(Schedulers.io()).map {
                BitmapFactory.decodeResource(resources, res)
            }.map {
                val filePath: String = activity.cacheDir.toString() + "/default_avatar/"
                val dir = File(filePath)
                if (!dir.exists()) {
                    dir.mkdir()
                }
                val file = File("${filePath}avatar.png")
                val fos =
                    BufferedOutputStream(
                        FileOutputStream(
                            file
                        )
                    )
                it.compress(Bitmap.CompressFormat.PNG, 80, fos)
                fos.flush()
                fos.close()
                it.recycle()
                file
            }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                presenter.uploadAvatar(it, true)
            }
    }

    init {
        // Anko builder for the whole screen. Running it assigns every lateinit view field used by
        // the methods below.
        viewGenerator = {
            scrollView {
                lparams {
                    width = matchParent
                    height = matchParent
                }
                // The scroll view takes focus ahead of its descendants, so opening the screen does
                // not place focus in the nickname field.
                isFocusable = true
                isFocusableInTouchMode = true
                descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

                verticalLayout {
                    relativeLayout {
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        headerSelector = customView<HeaderSelector> {
                            lparams {
                                centerHorizontally()
                                topMargin = dip(20)
                                bottomMargin = dip(20)
                            }
                            // Tapping the header opens the avatar picker. The camera path closes
                            // the picker first, and a cropped image is uploaded as a non-default
                            // avatar.
                            onHeaderViewClick = {
                                showSelector()
                            }
                            onCropped = {
                                presenter.uploadAvatar(it, false)
                            }
                            onCameraClick = {
                                dismissHeaderPicker()
                                openCamera()
                            }
                            onGalleryClick = {
                                openGallery()
                            }
                        }

                        // A 1dp separator line drawn along the bottom edge of the header area.
                        view {
                            backgroundColor = ResourceManager.color(AppColor.SEPARATE_LINE)
                        }.lparams {
                            width = matchParent
                            height = dip(1)
                            alignParentBottom()
                        }
                    }.lparams {
                        width = matchParent
                    }

                    nicknameButton = customView<EditableSettingButton> {
                        title = str(R.string.baby_info_hint_baby_nickname)
                        hintText = str(R.string.global_common_hint_nickname)
                        setTopLineMargin(dip(20))
                        setBottomLineMargin(dip(20))
                        val filter = ContentFilter(
                            this.editText,
                            FormView.NAME_FILTER_REGEX
                        )
                        // The filter applies FormView.NAME_FILTER_REGEX to typed text and reports to
                        // BabyInfoNameWatcher.
                        filter.setListener(BabyInfoNameWatcher(this))
                        this.editText.addTextChangedListener(filter)
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)

                        if(PbrApplication.isCloudApp){
                            editText.textColor = ResourceManager.color(AppColor.MAIN_THEME)
                        }
                        // Every text change re-checks the form, so Complete turns on as soon as
                        // all three fields are valid.
                        setAfterTextChange {
                            completeButton.enabled= isFormValid()
                        }
                    }

                    genderSelector = customView<WheelSelectorSettingButton> {
                        title = str(R.string.baby_info_hint_baby_gender)
                        setTopLineVisible(false)
                        setBottomLineMargin(dip(20))
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        if(PbrApplication.isCloudApp){
                            rightText.textColor = ResourceManager.color(AppColor.MAIN_THEME)
                        }
                        // Order matters in R.array.baby_gender: updateHeaderImage treats index 0
                        // as boy and index 1 as girl, and fillChildInfo maps sex 1 to the first
                        // entry.
                        val list = ArrayList<String>()
                        list.addAll(resources.getStringArray(R.array.baby_gender))
                        setList(list)
                        // Picking a gender re-validates the form and may replace a default avatar
                        // with the matching portrait.
                        setOnSelected {
                            completeButton.enabled = isFormValid()
                            updateHeaderImage()
                        }
                    }

                    birthdaySelector = customView<DateSelectorSettingButton> {
                        title = str(R.string.baby_info_hint_birthday)
                        setTopLineVisible(false)
                        backgroundColor = ResourceManager.color(AppColor.SIMILAR_WHITE)
                        if(PbrApplication.isCloudApp){
                            rightText.textColor = ResourceManager.color(AppColor.MAIN_THEME)
                        }
                        setOnSelected {
                            showBirthday(it)
                            completeButton.enabled = isFormValid()
                        }
                    }

                    completeButton = textButton(str(R.string.baby_info_button_complete)) {
                        // With a loaded child the form updates it. Otherwise it creates a child
                        // from the displayed texts, with gender passed as its display string.
                        setOnClickListener {
                            if (entityLoaded) {
                                submitBabyInfo()
                            } else {
                                presenter.createChild(
                                    avatarUrl,
                                    nicknameButton.text,
                                    genderSelector.text,
                                    birthdaySelector.text
                                )
                            }
                        }
                    }.lparams {
                        width = matchParent
                        topMargin = dip(30)
                    }

                    // hidden until a mode shows it
                    syncOrCreateView = textButton(Html.fromHtml(str(R.string.baby_info_button_sync_baby_info)))
                    {
                        // The link toggles between modes: when a child is loaded it clears the
                        // form for a new child, and otherwise it offers the account's private
                        // children to pick from.
                        setOnClickListener {
                            if (entityLoaded) {
                                resetForm()
                            } else {
                                showBabyInfoDialog()
                            }
                        }
                    }.gone()
                }
            }
        }
    }

    fun bindPresenter(p: BabyInfoContract.Presenter) {
        this.presenter = p
    }

    /**
     * Returns the form to creating a new child: fields and labels go back to their defaults and
     * entityLoaded becomes false. currentChild keeps the last filled child.
     */
    private fun resetForm() {
        headerSelector.ivHeader.setImageResource(0)
        nicknameButton.text = ""
        genderSelector.rightText.text = str(R.string.global_common_click_to_choose)
        birthdaySelector.rightText.text = str(R.string.global_common_click_to_choose)
        completeButton.text = str(R.string.baby_info_button_complete)
        completeButton.enabled = isFormValid()
        syncOrCreateView.text = Html.fromHtml(str(R.string.baby_info_button_sync_baby_info))
        avatarChanged = false
        avatarUrl = ""
        defaultAvatar = true
        entityLoaded = false
    }

    /**
     * Lists the nicknames of the account's private children. On confirm, the entry at
     * selectedIndex is filled and the screen switches to sync mode. With two children, index 1
     * picks the second one. An empty list leaves the wheel without items, and confirm only
     * dismisses the dialog.
     */
    private fun showBabyInfoDialog() {
        babyInfoDialog = WheelSelectorDialog()
        val list = UserRepository.instance.getPrivateChildren()
        if (!list.isNullOrEmpty()) {
            babyInfoDialog.items = list.map { it.nickname }.toMutableList()
        }
        babyInfoDialog.onNegtiveBtnClick = {
            babyInfoDialog.dismiss()
        }

        babyInfoDialog.onPositiveBtnClick = {
            if (!list.isNullOrEmpty() && babyInfoDialog.selectedIndex < list.size) {
                fillChildInfo(list!![babyInfoDialog.selectedIndex])
                applyCreateMode()
                entityLoaded = true
            }
            babyInfoDialog.dismiss()
        }

        babyInfoDialog.show(fragmentManager, "")
    }

    /**
     * After a child is picked, the link offers creating a new child instead and Complete is
     * labelled as sync.
     */
    private fun applyCreateMode() {
        syncOrCreateView.text = Html.fromHtml(
            str(R.string.baby_info_button_create_baby_info)
        )
        completeButton.text = str(R.string.baby_info_button_sync)
        completeButton.enabled = isFormValid()
    }

    /**
     * Formats the chosen date as year-month-day with zero-padded month and day.
     */
    private fun showBirthday(birthday: Date?) {
        val year = SimpleDateFormat("yyyy-MM-dd")
        birthdaySelector.rightText.text = year.format(birthday)
    }

    /**
     * Valid only when the nickname passes isValidNickname and both the gender and birthday
     * selectors have a selection.
     */
    private fun isFormValid(): Boolean {
        return nicknameButton.editText.text.isValidNickname() && genderSelector.hasSelection() && birthdaySelector.hasSelection()
    }

    /**
     * Shows a portrait matching the chosen gender: index 0 is boy, 1 is girl, anything else is the
     * neutral icon (cloud app) or no resource (0). The portrait is also uploaded, but only if
     * defaultAvatar is true.
     */
    private fun updateHeaderImage() {

        if(PbrApplication.isCloudApp){
            var headerIcon = ResourceManager.icon(IconNormalString.HEAD_PORTRAIT_STAND)
            when (genderSelector.dialog.selectedIndex) {
                0 -> {
                    headerIcon = ResourceManager.icon(IconNormalString.HEAD_PORTRAIT_BOY)
                }
                1 -> {
                    headerIcon = ResourceManager.icon(IconNormalString.HEAD_PORTRAIT_GIRL)
                }
            }
            // Sets the portrait as the view's background, so any image already set on ivHeader is
            // drawn on top of it.
            headerSelector.ivHeader.background= headerIcon
            headerIcon?.let {
                this.uploadDrawableAvatar(it)
            }
        }else {
            val resId: Int = when (genderSelector.dialog.selectedIndex) {
                0 -> {
                    R.drawable.header_boy
                }
                1 -> {
                    R.drawable.header_girl
                }
                else -> 0
            }
            headerSelector.ivHeader.setBackgroundResource(resId)
            uploadResourceAvatar(resId)
        }

    }

    override fun initViews() {
        super.initViews()
        // In normal mode the first protected child is shown at once from the repository, and
        // showUser refreshes it after loadChildren finishes.
        if (entryMode == AppRouter.instance.typeNormal) {
            // The children load runs in the background while the repository's cached first child
            // is shown right away.
            presenter.loadChildren()
            syncOrCreateView.gone()
            val firstChild = UserRepository.instance.getFirstProtectedChild()
            fillChildInfo(firstChild)
            // A shown child is updated by Complete; without one, Complete creates a child.
            entityLoaded = firstChild != null
        }

        // Sync mode with a preset child fills it and switches to sync mode straight away.
        if (entryMode == AppRouter.instance.typeSync && initialChild != null) {
            showChildInfo(initialChild!!)
        }

    }

    /**
     * Records the child even when it is null, then fills the fields if there is one: sex 1 shows
     * the first gender entry and any other value shows the second. Whether the form is editable
     * depends only on whether the user owns the robot.
     */
    private fun fillChildInfo(child: ChildEntity?) {
        currentChild = child
        child?.let {
            headerSelector.ivHeader.loadImage(it.avatar)
            avatarUrl = it.avatar
            // A blank avatar counts as default, so a later gender choice may replace it with a
            // portrait.
            defaultAvatar = avatarUrl.isBlank()
            nicknameButton.text = it.nickname
            val genders = resources.getStringArray(R.array.baby_gender)
            genderSelector.text = if (it.sex == 1) genders[0] else genders[1]
            birthdaySelector.text = it.birthday
        }

        if(UserRepository.instance.isRobotOwnedByUser()){
            completeButton.show()
            // Complete stays disabled until an edit or selection makes isFormValid run again.
            completeButton.enabled = false
            headerSelector.isEnabled = true
            headerSelector.ivPlus.show()
            nicknameButton.editText.enabled = true
            genderSelector.setAvailable(true)
            birthdaySelector.setAvailable(true)
        }else{
            // For a user who does not own the robot, the form is read-only and Complete is hidden.
            completeButton.gone()
            headerSelector.isEnabled = false
            headerSelector.ivPlus.gone()
            nicknameButton.editText.enabled = false
            genderSelector.setAvailable(false)
            birthdaySelector.setAvailable(false)
        }

    }


    override fun onResume() {
        super.onResume()
        // Presenter subscriptions are tied to the resume and pause lifecycle.
        presenter.subscribe()
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    override fun showUploading() {
        headerSelector.showUploading()

    }

    /**
     * The button stays disabled until the create or update request reports back.
     */
    override fun showLoading() {
        completeButton.enabled = false
        showLoadingIndicator()

    }

    /**
     * Called after an avatar upload. It stores the URL, re-validates the form and keeps the
     * presenter's default flag, so a cropped avatar stops gender changes from replacing it.
     */
    override fun showAvatar(avatarUrl: String, isDefaultPortrait: Boolean) {
        headerSelector.hideUploading()
        avatarChanged = true
        this.avatarUrl = avatarUrl
        completeButton.enabled = isFormValid()
        headerSelector.setHeaderUrl(avatarUrl)
        defaultAvatar = isDefaultPortrait
    }

    /**
     * On a failed upload the spinner is removed and the button state is recomputed from the
     * current fields.
     */
    override fun showUploadError(err: String) {
        headerSelector.hideUploading()
        completeButton.enabled = isFormValid()
        ToastHelper.show(err)
    }

    /**
     * In sync, create and first-create modes a save continues the app's start-up routing; in any
     * other mode it closes the activity.
     */
    override fun showSuccess() {
        completeButton.enabled = true
        hideLoadingIndicator()
        if (entryMode == AppRouter.instance.typeSync || entryMode == AppRouter.instance.typeCreate || entryMode == AppRouter.instance.typeFirstCreate)
            AppRouter.instance.routeFromSplash()
        else
            activity.finish()
    }

    /**
     * The button is re-enabled so the user can retry after reading the error.
     */
    override fun showError(err: String) {
        completeButton.enabled = true
        hideLoadingIndicator()
        ToastHelper.show(err)
    }

    /**
     * The host activity must forward its results here so the header selector receives camera and
     * gallery images.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        headerSelector.onActivityResult(requestCode, resultCode, data)
    }

    fun dismissHeaderPicker() {
        headerSelector.dismissPicker()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the grant results on to PermissionHelper with this fragment.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * User loading errors are only logged, not shown to the user.
     */
    override fun showUserError(err: String?) {
        Logger.error(err)
    }

    /**
     * A null child is ignored. Otherwise the child is filled and the screen enters sync mode with
     * entityLoaded set.
     */
    fun showChildInfo(child: ChildEntity?) {
        child?.let {
            fillChildInfo(it)
            applyCreateMode()
            entityLoaded = true
        }
    }

    /**
     * Returns false when no child is shown. Otherwise it is true if the avatar URL, nickname,
     * gender code or birthday text differs from the shown child. Gender is mapped through
     * BabyInfoPresenter.genderToCode, so the presenter must be that class or the cast throws.
     */
    fun hasUnsavedChanges(): Boolean {
        val base = currentChild ?: return false
        val avatarDiff = base.avatar != avatarUrl
        val nicknameDiff = base.nickname != nicknameButton.text
        val genderDiff =
            base.sex != (presenter as BabyInfoPresenter).genderToCode(genderSelector.text)
        val birthdayDiff = base.birthday != birthdaySelector.text
        return avatarDiff || nicknameDiff || genderDiff || birthdayDiff
    }

    /**
     * Always asks for confirmation, whatever hasUnsavedChanges would return.
     */
    fun onBackRequested() {
        showDiscardConfirm()
    }

    /**
     * Confirm closes the dialog and finishes the activity; cancel only closes the dialog.
     */
    private fun showDiscardConfirm() {
        confirmDialog = CenterCommonDialog().apply {
            setOnCancelClick {
                confirmDialog.dismiss()
            }

            setOnConfirmClick {
                confirmDialog.dismiss()
                this@BabyInfoFragment.activity.finish()
            }

            setContent(this@BabyInfoFragment.str(R.string.baby_info_dialog_content_discard_data_or_not))
            setCancelText(this@BabyInfoFragment.str(R.string.baby_info_dialog_button_negative_cancel))
            setConfirmText(this@BabyInfoFragment.str(R.string.baby_info_dialog_button_positive_give_up))
        }
        confirmDialog.showSafely(fragmentManager)
    }


    private fun submitBabyInfo() {

        // Throws when no child is shown. Complete calls this only when entityLoaded is true, and
        // entityLoaded is set true only together with a non-null currentChild.
        var child = currentChild ?: throw  NullPointerException()
        // A private child picked outside normal mode becomes the robot's child as it is saved.
        val robotId = UserRepository.instance.robot?.id
        // With a known robot in any mode other than normal, the update also binds the child to
        // that robot; otherwise only its fields are updated.
        if (entryMode != AppRouter.instance.typeNormal && robotId != null) {
            presenter.updateAndBindChild(child.id, robotId, avatarUrl, nicknameButton.text,
                genderSelector.text, birthdaySelector.text)
        } else
            presenter.updateBabyInfo(
                child.id,
                avatarUrl,
                nicknameButton.text,
                genderSelector.text,
                birthdaySelector.text
            )

    }

    override fun showUser() {
        // Refreshes from the repository only while the fragment is visible, and entityLoaded
        // follows whether a protected child exists.
        if (isVisible) {
            val child = UserRepository.instance.getFirstProtectedChild()
            fillChildInfo(child)
            entityLoaded = child != null
        }
    }
}
