/*
 * Drives the home screen: it shows an animated character view, switches the background by login
 * state, and reacts to robot status and night-mode messages from ImMessageManager. initViews
 * registers both message handlers under the class's simple name and adds tappable animation
 * regions for the current device type. onDestroy unregisters the handlers under that same name.
 * onResume and onPause forward to the presenter and swap between the bind and normal button
 * containers. A speech bubble slides in and out through chained ViewPropertyAnimators, guarded by
 * the bubbleActive, bubbleAnimating and bubbleDismissed flags, with a ten-second auto-dismiss
 * posted to a Handler.
 */
package ai.ling.luka.app.unit.home

import ai.ling.lib.skel.extension.logInfo
import ai.ling.lib.skel.extension.runDelayed
import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.LottieString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.extension.getFirstOrNull
import ai.ling.luka.app.extension.getNavigationBarHeight
import ai.ling.luka.app.manager.ImMessageManager
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BubbleEntity
import ai.ling.luka.app.repo.entity.DeviceType
import ai.ling.luka.app.view.HomeButtonView
import ai.ling.luka.app.view.LukaView
import ai.ling.nim.luka.entity.NightModeMessage
import ai.ling.nim.luka.entity.RobotStatusMessage
import ai.ling.repo.util.JsonUtils
import ai.ling.skel.utils.Logger

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.TargetApi
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip

/**
 * The view fields are lateinit, so reading any of them before it is assigned throws
 * UninitializedPropertyAccessException; several methods below wrap view access in try/catch for
 * that reason.
 */
class HomeFragment : BaseFragment(), HomeContract.HomeView , LukaView.AnimationPlayedCallBack{
    internal lateinit var lukaView: LukaView
    internal lateinit var buttonContainer: View
    internal lateinit var bindButtonContainer: View
    internal lateinit var bookCaptureButton: RelativeLayout
    internal lateinit var bookCaptureView: HomeButtonView
    private lateinit var titleText: TextView
    internal lateinit var rlRoot: RelativeLayout
    internal lateinit var nightModeView:ImageView
    /**
     * Holds the value last passed to updateBackground, and is set only after the view changes
     * there have succeeded.
     */
    private var loggedIn = false
    var overlayImage: ImageView? = null

    // The speech bubble is currently disabled for every device type
    private val bubbleEnabled = when {
        // Every branch, including else, yields false, so hideBubble, onHiddenChanged, onResume and
        // onPause skip all bubble work; getDeviceType is called up to three times while the
        // fragment is constructed.
        UserRepository.getDeviceType() == DeviceType.LUKABABY.type -> false
        UserRepository.getDeviceType() == DeviceType.MACHI_B.type -> false
        UserRepository.getDeviceType() == DeviceType.MACHI_R.type -> false
        else -> false
    }
    /**
     * Becomes true on the first pre-draw after onResume registers its listener; animateBubbleIn
     * and animateBubbleOut do nothing while it is false.
     */
    private var bubbleActive = false
    private lateinit var bubbleLayout: FrameLayout
    /**
     * Marks that the second stage of the current in or out sequence has started, so the update
     * listener, which fires on every frame, launches that stage only once; resetFlags clears it.
     */
    private var bubbleDismissed = false
    /**
     * Blocks a new in or out sequence while one is running; it is cleared only through resetFlags,
     * on the end action of the final stage or on cancel.
     */
    private var bubbleAnimating = false
    /**
     * A no-argument Handler binds to the looper of the thread that first touches this lazy
     * property; the callbacks that touch it here run on the main thread.
     */
    private val bubbleHandler by lazy { Handler() }
    /**
     * The same Runnable instance is posted and removed, so removeCallbacks cancels exactly the
     * pending auto-dismiss; lazy keeps that identity stable.
     */
    private val bubbleRunnable by lazy { Runnable { dismissBubble() } }
    private lateinit var bubbleEntity: BubbleEntity
    private lateinit var bubblePrefix: String
    private lateinit var bubbleImage: ImageView
    private lateinit var bubbleContentContainer: FrameLayout
    private lateinit var bubbleContent: TextView

    /**
     * Defaults to a no-op so callers can invoke it before anyone assigns a real handler.
     */
    var drawerButtonClick: () -> Unit = {}

    /**
     * Created eagerly with this fragment as its view; setPresenter can replace it later.
     */
    private var presenter:HomeContract.HomePresenter = HomePresenterImpl(this)

    init {
        // Sets the inherited viewGenerator at construction, before any lifecycle callback runs.
        viewGenerator = HomeViewGenerator(this)
    }

    /**
     * Lazy because activity is only available once the fragment is attached; dip scales dp by
     * screen density, so 19 dp at density 3.0 gives 57 px.
     */
    private val bubbleImageInitX by lazy { activity.dip(19).toFloat() }
    private val bubbleImageInitY by lazy { activity.dip(33).toFloat() }
    private val bubbleContentContainerInitX by lazy { activity.dip(31).toFloat() }

    /**
     * Mirrors the last scope pushed into lukaView.curScope by setScope.
     */
    private var scope : LukaView.Scope = LukaView.Scope.IDLE
    private val animDuration = 500L
    /**
     * The second animation stage starts once the first passes 80% of its time, so the two overlap;
     * with the 1000 ms image slide, the content starts after about 800 ms.
     */
    private val triggerFraction = 0.8f
    private val interpolator = AccelerateDecelerateInterpolator()
    override fun setPresenter(p: HomeContract.HomePresenter) {
        presenter = p
    }

    /**
     * Cancels the pending auto-dismiss before sliding out; the slide does nothing if an animation
     * is already running or the bubble is inactive.
     */
    override fun hideBubble() {
        if (bubbleEnabled) {
            bubbleHandler.removeCallbacks(bubbleRunnable)
            animateBubbleOut()
        }
    }

    /**
     * Picks one of four backgrounds from two inputs, login state and theme; the pink logged-out
     * case uses a mipmap resource, while the others use drawables from ResourceManager.
     */
    fun updateBackground(loggedIn: Boolean) {
        try {
            // The logged-out branch hides lukaView and the logged-in branch shows it. Background choice
            // also depends on the pink theme.
            if (!loggedIn) {
                if(PbrApplication.isPinkTheme){
                    rlRoot.backgroundResource = R.mipmap.bg_login1
                }else{
                    rlRoot.backgroundDrawable = ResourceManager.icon(IconString.BG_UNLOGIN)
                }
                lukaView.gone()
            } else {
                if(PbrApplication.isPinkTheme) {
                    rlRoot.backgroundDrawable = ResourceManager.icon(IconNormalString.HOME_PAGE_BG)
                }else{
                    rlRoot.backgroundDrawable = ResourceManager.icon(IconString.BG_LOGGED)
                }
                lukaView.show()
            }

            // Stored after the view updates, so if any of them throws, the field keeps its old
            // value.
            this.loggedIn = loggedIn
        } catch (e:Exception){

        }
    }

    override fun initViews() {
        super.initViews()
        // Status updates are ignored while the user has no robots; otherwise the character scope
        // follows the new status, and the raw status string is cached in
        // ImMessageManager.robotStatus.
        ImMessageManager.registerRobotStatusHandler({ id: String, msg: RobotStatusMessage ->
                Logger.info("received msg: device status updated to -> ${msg.new_status}")
                if (!UserRepository.hasNoRobots()) {
                    applyRobotStatus(msg)
                    ImMessageManager.robotStatus = msg.new_status
                }
                false
            }, javaClass.simpleName)

        // Turning night mode on shows the overlay and forces the character back to IDLE; turning
        // it off only hides the overlay and leaves the scope as it is.
        ImMessageManager.registerNightModeHandler({ id: String, msg: NightModeMessage ->
            if(!UserRepository.hasNoRobots()){
                if(msg.is_status_on){
                    nightModeView.show()
                    setScope(LukaView.Scope.IDLE)
                }else{
                    nightModeView.gone()
                }
            }
            false
        }, javaClass.simpleName)
        // Animation regions are added once here, after the handlers are registered; each call adds
        // more items to lukaView.
        setupDeviceAnimations()
    }

    /**
     * Matching is case-insensitive, so "Sleep" maps to SLEEP, while an empty or unknown status
     * such as "charging" falls back to IDLE.
     */
    private fun applyRobotStatus(msg: RobotStatusMessage) {
        when (msg.new_status.lowercase()) {
            "book" ->setScope(LukaView.Scope.BOOK)
            "sleep" -> setScope(LukaView.Scope.SLEEP)
            "story" ->setScope(LukaView.Scope.STORY)
            else ->setScope(LukaView.Scope.IDLE)
        }
    }

    /**
     * scope is assigned before lukaView, so it keeps the new value even when the lukaView access
     * throws, for example before lukaView is initialized.
     */
    fun setScope(value:LukaView.Scope) {
        try {
            scope = value
            lukaView.curScope = value
        } catch (e:Exception){

        }
    }

    /**
     * Clears the pause flag on lukaView; pauseAnimation sets it, and neither method touches scope.
     */
    fun resumeAnimation(){
        lukaView.pause = false
    }

    fun pauseAnimation(){
        lukaView.pause = true
    }

    /**
     * A null device type adds nothing and skips the log; a type that matches no branch adds
     * nothing but still logs. Each region is a Rect in dp converted to pixels.
     */
    private fun setupDeviceAnimations() {
        UserRepository.getDeviceType()?.let { deviceType ->
            when (deviceType) {

                "luka", "lukapro" -> {
                    // luka and lukapro share three regions; the first spans 118–250 by 102–280 dp,
                    // a 132 by 178 dp area, which at density 2.0 becomes 236 by 356 px.
                    run {
                        val left = activity.dip(118)
                        val top = activity.dip(102)
                        val right = activity.dip(250)
                        val bottom = activity.dip(280)
                        val rect =  Rect(left, top, right, bottom)
                        lukaView.addAnimation(lukaView.AnimationItem("lottie/luka_happy_jump.json", rect, lukaView.SOUND_LUKA_HAPPY_JUMP_BIND))
                    }

                    run {
                        val left = activity.dip(257)
                        val top = activity.dip(228)
                        val right = activity.dip(293)
                        val bottom = activity.dip(304)
                        val rect =  Rect(left, top, right, bottom)
                        lukaView.addAnimation(lukaView.AnimationItem("lottie/luka_right_down.json", rect, lukaView.SOUND_LUKA_RIGHT_DOWN))
                    }

                    run {
                        val left = activity.dip(50)
                        val top = activity.dip(228)
                        val right = activity.dip(106)
                        val bottom = activity.dip(307)
                        val rect =  Rect(left, top, right, bottom)

                        lukaView.addAnimation(lukaView.AnimationItem("lottie/luka_left_down.json", rect, lukaView.SOUND_LUKA_LEFT_DOWN))
                    }

                    // Only "luka" gets this fourth region, so lukapro ends up with three.
                    if (deviceType == "luka") {
                        val left = activity.dip(118)
                        val top = activity.dip(281)
                        val right = activity.dip(250)
                        val bottom = activity.dip(330)
                        val rect =  Rect(left, top, right, bottom)
                        lukaView.addAnimation(lukaView.AnimationItem("lottie/luka_sit.json", rect, lukaView.SOUND_LUKA_SIT))
                    }

                }

                "lukababy" -> {
                    // These items pass null for the asset path and pass a LottieString key as the
                    // last argument instead of a lottie/ file path.
                    run {
                        val left = activity.dip(100)
                        val top = activity.dip(84)
                        val right = activity.dip(198)
                        val bottom = activity.dip(182)
                        val rect =  Rect(left, top, right, bottom)
                        lukaView.addAnimation(lukaView.AnimationItem(null, rect, lukaView.SOUND_LUKA_TOUCH_HEAD,null,
                                LottieString.HOME_BOUND_TOUCHHEAD))
                    }

                    run {
                        val left = activity.dip(161)
                        val top = activity.dip(236)
                        val right = activity.dip(206)
                        val bottom = activity.dip(276)
                        val rect =  Rect(left, top, right, bottom)
                        lukaView.addAnimation(lukaView.AnimationItem(null, rect, lukaView.SOUND_HOME_NOSE,null,
                                LottieString.HOME_BOUND_NOSE))
                    }

                    run {
                        val left = activity.dip(95)
                        val top = activity.dip(260)
                        val right = activity.dip(159)
                        val bottom = activity.dip(320)
                        val rect =  Rect(left, top, right, bottom)
                        lukaView.addAnimation(lukaView.AnimationItem(null, rect, lukaView.SOUND_HOME_FOOT,null,
                                LottieString.HOME_BOUND_FOOT))
                    }

                    // This region mirrors the previous foot region, 95–159 dp against 209–273 dp
                    // at the same height, and uses the same sound and animation key.
                    run {
                        val left = activity.dip(209)
                        val top = activity.dip(260)
                        val right = activity.dip(273)
                        val bottom = activity.dip(320)
                        val rect =  Rect(left, top, right, bottom)
                        lukaView.addAnimation(lukaView.AnimationItem(null, rect, lukaView.SOUND_HOME_FOOT,null,
                                LottieString.HOME_BOUND_FOOT))
                    }
                }

                "machi_b", "machi_r" -> {
                    logInfo(this, "sku is run")
                    // Both of these device types get the same three stacked regions, from top to
                    // bottom, each with its own LottieString key.
                    run {
                        val left = activity.dip(135)
                        val top = activity.dip(50)
                        val right = activity.dip(235)
                        val bottom = activity.dip(70)
                        val rect =  Rect(left, top, right, bottom)
                        lukaView.addAnimation(lukaView.AnimationItem(null, rect, lukaView.SOUND_LUKA_TOUCH_HEAD,null,
                                LottieString.HOME_BOUND_TOUCH_HEAD_MACHI))
                    }

                    run {
                        val left = activity.dip(85)
                        val top = activity.dip(100)
                        val right = activity.dip(285)
                        val bottom = activity.dip(230)
                        val rect =  Rect(left, top, right, bottom)
                        lukaView.addAnimation(lukaView.AnimationItem(null, rect, lukaView.SOUND_HOME_NOSE,null,
                                LottieString.HOME_BOUND_TOUCH_FACE_MACHI))
                    }

                    run {
                        val left = activity.dip(135)
                        val top = activity.dip(250)
                        val right = activity.dip(235)
                        val bottom = activity.dip(300)
                        val rect =  Rect(left, top, right, bottom)
                        lukaView.addAnimation(lukaView.AnimationItem(null, rect, lukaView.SOUND_HOME_FOOT,null,
                                LottieString.HOME_BOUND_TOUCH_BODY_MACHI))
                    }
                }
            }
            // Runs for every non-null device type, including those that matched no branch.
            logInfo(this, "sku is $deviceType")
        }
    }

    /**
     * When hidden, this stops the timer and both animators and snaps the bubble off screen; when
     * shown again, it replays the bubble only if it had already been activated.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (bubbleEnabled && bubbleActive) {
            if (hidden) {
                bubbleHandler.removeCallbacks(bubbleRunnable)
                bubbleImage.animate().cancel()
                bubbleContentContainer.animate().cancel()
                resetBubblePosition()
            } else {
                showBubble()
            }
        }
    }

    /**
     * Runs on every resume; with no robots only the bind container is visible, and otherwise the
     * robot status message goes out and the guide popup may be scheduled.
     */
    override fun onResume() {
        super.onResume()
        presenter.onPrimaryAction()
        if (UserRepository.hasNoRobots()) {
            bindButtonContainer.show()
            buttonContainer.gone()
        } else {
            bindButtonContainer.gone()
            buttonContainer.show()

            // The accid is null when UserRepository.robot is null; the other two arguments are
            // empty strings.
            ImMessageManager.getInstance().sendRobotStatus(UserRepository.robot?.accid, "", "")
            // The capture guide is skipped for LUKABABY devices and when needsBookCaptureGuide
            // returns false.
            if (UserRepository.getDeviceType() != DeviceType.LUKABABY.type && UserRepository.needsBookCaptureGuide()) {
                // The x offset is the screen width minus the button width minus 7 dp, for example
                // 1080 − 240 − 21 = 819 px at density 3.0. The y offset is 10 dp plus the
                // container height minus the button height, plus the navigation bar height, or 0
                // when activity is null.
                runDelayed(500L) {
                    if(PbrApplication.isPinkTheme){
                        // If ResourceManager has no icon for this key, no popup is shown in the
                        // pink theme.
                        ResourceManager.icon(IconNormalString.ICON_SCAN_S)?.let { drawable ->
                            showPopupAt(bookCaptureButton, drawable, str(R.string.home_book_capture_guide_content),
                                    resources.displayMetrics.widthPixels - bookCaptureView.getButtonWidth() - activity.dip(7),
                                    activity.dip(10) + buttonContainer.height - bookCaptureButton.height + (activity?.let { getNavigationBarHeight(it) }?:0),
                                    Gravity.BOTTOM or Gravity.END, str(R.string.home_book_capture_guide_title_machi), callback = RefreshOnResumeAction1)
                        }
                    }else {
                        showPopupAt(bookCaptureButton, R.drawable.icon_book_capture, str(R.string.home_book_capture_guide_content),
                                resources.displayMetrics.widthPixels - bookCaptureView.getButtonWidth() - activity.dip(7),
                                activity.dip(10) + buttonContainer.height - bookCaptureButton.height + (activity?.let { getNavigationBarHeight(it) }?:0),
                                Gravity.BOTTOM or Gravity.END, str(R.string.home_book_capture_guide_title), callback = RefreshOnResumeAction2)
                    }
                }
            }
        }
        // A new pre-draw listener is added on each resume; once bubbleActive is true, later
        // pre-draws fall through and return true so drawing continues.
        if (bubbleEnabled) {
            if (bubbleActive) {
                showBubble()
            }
            bubbleLayout.viewTreeObserver
                    .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            if (!bubbleActive) {
                                bubbleActive = true
                                // The bubble is moved off screen before showBubble, so the
                                // in-animation always starts from the hidden position.
                                resetBubblePosition()
                                showBubble()
                            }
                            return true
                        }
                    })
        }
    }

    /**
     * bubbleActive stays true here, so the next onResume calls showBubble directly instead of
     * waiting for a pre-draw.
     */
    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
        if (bubbleEnabled) {
            bubbleHandler.removeCallbacks(bubbleRunnable)
            bubbleImage.animate().cancel()
            bubbleContentContainer.animate().cancel()
            resetBubblePosition()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // These keys must match the names used in initViews, or the handlers stay registered and
        // keep calling into this fragment.
        ImMessageManager.unregisterRobotStatusHandler(javaClass.simpleName)
        ImMessageManager.unregisterNightModeHandler(javaClass.simpleName)
    }

    /**
     * The text is the prefix, a newline, then the first category's content. The ten-second dismiss
     * is posted even when animateBubbleIn returns early because an animation is running.
     */
    private fun showBubble() {
        bubbleContent.text = "$bubblePrefix\n${getBubbleText()}"
        bubbleHandler.postDelayed(bubbleRunnable, 10000L)
        animateBubbleIn()
    }

    private fun dismissBubble() {
        bubbleHandler.removeCallbacks(bubbleRunnable)
        animateBubbleOut()
    }

    /**
     * Any failure, such as a missing asset or malformed JSON, yields a fallback entity with the
     * title string, a fixed greeting and an empty category list.
     */
    private fun loadBubble(fileName: String): BubbleEntity {
        return try {
            resources.assets.open(fileName).use {
                JsonUtils.gson.fromJson(it.bufferedReader(), BubbleEntity::class.java)
            }
        } catch (e: Exception) {
            BubbleEntity(str(R.string.app_home_bubble_title), "Luka，Luka～", mutableListOf())
        }
    }

    /**
     * With an empty category list, or a first category whose content is null, this returns the
     * default content string.
     */
    private fun getBubbleText(): String = bubbleEntity.categories.getFirstOrNull()?.content
            ?: str(R.string.app_home_bubble_default_content)

    /**
     * This is a two-stage entry. The image moves to (19 dp, 33 dp) over 1000 ms, and after 80% of
     * that the content container slides to x = 31 dp over 500 ms, so the whole entry takes about
     * 1300 ms. The flags reset when the content stage ends or when either stage is cancelled; the
     * image ending on its own does not reset them.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun animateBubbleIn() {
        if (bubbleAnimating || !bubbleActive) {
            return
        }
        bubbleAnimating = true
        bubbleImage.animate()
                .x(bubbleImageInitX)
                .y(bubbleImageInitY)
                .setInterpolator(interpolator)
                .setUpdateListener {
                    if (!bubbleDismissed && it.animatedFraction > triggerFraction) {
                        bubbleDismissed = true
                        bubbleContentContainer.animate()
                                .x(bubbleContentContainerInitX)
                                .setInterpolator(interpolator)
                                .setDuration(animDuration)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationCancel(animation: Animator?) {
                                        super.onAnimationCancel(animation)
                                        resetFlags()
                                    }
                                })
                                .withEndAction {
                                    resetFlags()
                                }
                                .start()
                    }
                }
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator?) {
                        super.onAnimationCancel(animation)
                        resetFlags()
                    }
                })
                .setDuration(animDuration * 2)
                .start()
    }

    /**
     * This reverses the entry: the content slides left to −(31 dp + its width) over 500 ms, then
     * after about 400 ms the image moves up and left off screen over 1000 ms. The flags reset when
     * the image stage ends or the content stage is cancelled.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun animateBubbleOut() {
        if (bubbleAnimating || !bubbleActive) {
            return
        }
        bubbleAnimating = true
        bubbleContentContainer.animate()
                .x(-(bubbleContentContainerInitX + bubbleContentContainer.width))
                .setInterpolator(interpolator)
                .setUpdateListener {
                    if (!bubbleDismissed && it.animatedFraction > triggerFraction) {
                        bubbleDismissed = true
                        bubbleImage.animate()
                                .x(-(bubbleImageInitX + bubbleImage.width))
                                .y(-(bubbleImageInitY + bubbleImage.height))
                                .setInterpolator(interpolator)
                                .withEndAction {
                                    resetFlags()
                                }
                                .setDuration(animDuration * 2)
                                .start()
                    }
                }
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator?) {
                        super.onAnimationCancel(animation)
                        resetFlags()
                    }
                })
                .setDuration(animDuration)
                .start()
    }

    // Moves the bubble image and its content fully off screen (top-left)
    private fun resetBubblePosition() {
        // These use the current view sizes, so if the image has width 0 because it has not been
        // laid out yet, it lands at exactly (−19 dp, −33 dp).
        bubbleImage.x = -(bubbleImageInitX + bubbleImage.width)
        bubbleImage.y = -(bubbleImageInitY + bubbleImage.height)
        bubbleContentContainer.x = -(bubbleContentContainerInitX + bubbleContentContainer.width)
    }

    /**
     * Both flags are cleared together, so after any finished or cancelled sequence a new entry or
     * exit can start.
     */
    private fun resetFlags() {
        bubbleDismissed = false
        bubbleAnimating = false
    }


}
