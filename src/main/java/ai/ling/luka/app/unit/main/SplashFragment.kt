/*
 * Shows the splash screen: one RelativeLayout holds a full-screen video, a centred logo and a skip
 * button, and a launch or event video is played while, if a token is cached, the presenter
 * refreshes user data at the same time. Leaving the screen waits for both the video (ended or
 * skipped) and that refresh, and whichever finishes second routes on: to the main flow on success,
 * to the start activity on failure, or straight to StartActivity with no token. When finishOnExit
 * is set, the screen only plays the video and closes its activity, pausing and resuming playback
 * with the fragment.
 */
package ai.ling.luka.app.unit.main

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.ResourceManager.VideoString
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.constant.Colors
import ai.ling.luka.app.constant.TextSizes
import ai.ling.luka.app.extension.getStringFromContext
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.textView
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.manager.AppRouter
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.unit.login.StartActivity
import ai.ling.luka.app.utils.TimeUtils
import ai.ling.luka.app.view.FixedTextureVideoView
import ai.ling.repo.FileCache
import ai.ling.skel.utils.Logger

import android.widget.ImageView
import android.widget.TextView

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class SplashFragment : BaseFragment(), SplashContract.SplashView {
    private lateinit var skipButton: TextView
    private lateinit var videoView: FixedTextureVideoView
    private lateinit var backgroundImageView: ImageView
    private lateinit var logoImageView: ImageView
    /**
     * Set once the video ends or is skipped; the user-data callbacks route only after this is
     * true.
     */
    private var splashTimeUp = false
    /**
     * Makes navigateNext run once, so the completion listener and the skip button cannot both
     * navigate.
     */
    private var navigated = false
    /**
     * Cutoff handed to TimeUtils.isTargetTimePassed in playSplashVideo to choose between the
     * launch and event videos.
     */
    private val launchDate = "2018-07-04 18:00:00"

    /**
     * Loaded becomes true after either callback, and exactly one of succeeded or failed is then
     * true; navigateNext reads them if the refresh ended before the video.
     */
    private var userDataLoaded = false
    private var userDataSucceeded = false
    private var userDataFailed = false;

    private lateinit var splashPresenter: SplashContract.SplashPresenter

    override fun setPresenter(presenter: SplashContract.SplashPresenter) {
        splashPresenter = presenter
    }

    /**
     * Set only by onPause in finishOnExit mode, so onResume restarts playback just when a pause
     * stopped it.
     */
    private var resumeVideoPending = false
    var finishOnExit = false

    init {
        // The video and skip button start gone and are shown in initViews.
        this.viewGenerator = {
            relativeLayout {
                lparams {
                    width = matchParent
                    height = matchParent
                }
                videoView = customView<FixedTextureVideoView> {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                    gone()
                    // Posted so it runs after the parent is laid out, copying the parent's
                    // measured width and height into the video's params.
                    post {
                        layoutParams.width = this@relativeLayout.width
                        layoutParams.height = this@relativeLayout.height
                        requestLayout()
                    }
                    // With finishOnExit the activity just closes; otherwise the video ending
                    // counts like a skip.
                    setOnCompletionListener {
                        logoImageView.gone()
                        if (finishOnExit) {
                            activity.finish()
                        } else {
                            isUserLoggedIn()
                            navigateNext()
                        }
                    }
                }
                backgroundImageView = imageView {
                    lparams {
                        width = matchParent
                        height = matchParent
                    }
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    gone()
                }

                logoImageView = imageView {
                    lparams {
                        centerInParent()
                    }
                    imageResource = R.drawable.launch_logo
                    // The logo is hidden if finishOnExit is true when this builder runs, or when
                    // PbrApplication.isMachi() is true; the infix or evaluates both sides.
                    if (finishOnExit or PbrApplication.isMachi()) {
                        gone()
                    }
                }

                skipButton = textView(getStringFromContext(activity, R.string.splash_button_skip)) {
                    lparams {
                        alignParentBottom()
                        alignParentEnd()
                        margin = dip(30)
                        width = dip(120)
                        height = dip(60)
                    }
                    textSize = TextSizes.xSmallTextSize
                    textColor = Colors.withAlpha(ResourceManager.color(AppColor.SIMILAR_WHITE), 0.9f)
                    backgroundResource = R.drawable.bg_grey_a04
                    onClick {
                        // Playback is stopped first here because navigateNext will only finish the
                        // activity and nothing else ends the video.
                        if (finishOnExit) {
                            videoView.stopVideo()
                        }
                        navigateNext()
                    }
                }.gone()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Both flags must be set, so a first resume with no earlier pause does not start the
        // video.
        if(finishOnExit && resumeVideoPending){
            videoView.start()
            resumeVideoPending = false
        }

    }

    override fun onPause() {
        super.onPause()
        if(finishOnExit){
            videoView.pause()
            resumeVideoPending = true
        }
    }

    /**
     * The refresh is requested only with a cached token; its callback may arrive before or after
     * the video ends, which the flags in navigateNext and the callbacks handle.
     */
    override fun initViews() {
        videoView.show()
        skipButton.show()
        playSplashVideo()
        if (hasToken()) {
            Logger.debug("刷新用户数据")
            splashPresenter.fetchUserData()
        }
    }

    private fun isUserLoggedIn()=
        UserRepository.needsFirstStartGuide()

    /*目标时间之前展示默认启动视频，之后展示活动视频*/
    private fun playSplashVideo(){
        // Before the cutoff LAUNCH plays and after it EVENT, but isMachi() picks MACHI_LAUNCH in
        // both cases; if videoStr returns null nothing plays, no completion fires and only the
        // skip button moves on.
        if(TimeUtils.isTargetTimePassed(launchDate)){
            val videoString = if(PbrApplication.isMachi()){
                VideoString.MACHI_LAUNCH
            }else{
                VideoString.EVENT
            }
            ResourceManager.videoStr(videoString)?.let {
                videoView.setVideoPath(it)
                videoView.start()
            }

        }else{
            val videoString = if(PbrApplication.isMachi()){
                VideoString.MACHI_LAUNCH
            }else{
                VideoString.LAUNCH
            }
            ResourceManager.videoStr(videoString)?.let {
                videoView.setVideoPath(it)
                videoView.start()
            }

        }
}

    /**
     * Example with a token: skipping before the refresh returns only sets navigated and
     * splashTimeUp, and the later onUserDataRefreshed does the routing; if the refresh already
     * succeeded, routeFromSplash runs here at once.
     */
    private fun navigateNext() {
        if (navigated) return
        navigated = true
        splashTimeUp = true
        if (finishOnExit) {
            activity.finish()
            return
        }

        if (hasToken()) {
            if (userDataLoaded) {
                if (userDataSucceeded) AppRouter.routeFromSplash()
                else if (userDataFailed) AppRouter.openStartActivity()
                finishWithTransition()
            }
        } else {
            activity.startActivity<StartActivity>()
            finishWithTransition()
        }
    }

    private fun hasToken(): Boolean {
        // A missing or blank token counts as logged out.
        val token = FileCache.getDefault().getString("token")
        return token != null && !token.isBlank()
    }

    /**
     * Records the outcome, and routes now only if the video is already over; otherwise
     * navigateNext uses the flags later.
     */
    override fun onUserDataRefreshed() {
        Logger.debug("刷新用户数据成功")
        userDataLoaded = true
        userDataSucceeded = true
        userDataFailed = false

        if (splashTimeUp) {
            AppRouter.routeFromSplash()
            finishWithTransition()
        }
    }

    override fun onUserDataRefreshFailed() {
        Logger.debug("刷新用户数据失败")
        userDataLoaded = true
        userDataFailed = true
        userDataSucceeded = false

        // Failure sends the user to the start activity instead of the main flow.
        if (splashTimeUp) {
            AppRouter.openStartActivity()
            finishWithTransition()
        }
    }

    private fun finishWithTransition() {
        // Fade animations are set before finishing; both calls do nothing when the fragment has no
        // activity.
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        activity?.finish()
    }

    enum class SHOW_CONTENT {
        IMAGE, VIDEO
    }
}
