/*
 * Provides a pull-to-refresh header for XRecyclerView's BaseRefreshHeader, built from two image
 * views that overlap in a 54x36dp box. One shows a static image while the user is pulling. The
 * other shows a looping frame animation, or a static refreshing drawable when
 * PbrApplication.isAnimated() is false. initView builds the views and assigns both lateinit
 * fields, so setState must not run before it. setState switches which view is visible and picks
 * the pull image from the new state and the inherited state field. Entering the refreshing state
 * also scrolls the header to mMeasuredHeight.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.invisible
import ai.ling.luka.app.extension.show
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.jcodecraeer.xrecyclerview.BaseRefreshHeader
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent

class LukaRefreshHeader(ctx: Context) : BaseRefreshHeader(ctx) {
    //刷新图片和动画
    lateinit var ivImage: ImageView
    /**
     * Holds an AnimationDrawable in the animated theme, or a plain drawable resource otherwise.
     */
    lateinit var ivAnimation: ImageView

    init {

        // Full width, wrapped height.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, 0, 0)
        this.layoutParams = layoutParams
        setPadding(0, 0, 0, 0)

        // Bottom gravity keeps the content pinned to the header's lower edge as the header grows
        // during a pull.
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

        // The measured height is kept in mMeasuredHeight and scrolled to whenever refreshing starts.
        measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        mMeasuredHeight = measuredHeight
    }


    //初始化刷新头图片
    override fun initView() {

        // mContainer starts at zero height (see the params at the end of this method); both image views
        // inside it fill the same 54x36dp box and overlap.
        mContainer = LinearLayout(context)
        mContainer.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

        val layout1 = RelativeLayout(context)
        // The box is sized with dip on layout1, which converts dp using that view's context.
        val paramImage = LinearLayout.LayoutParams(layout1.dip(54), layout1.dip(36))
        layout1.layoutParams = paramImage

        ivAnimation = ImageView(layout1.context)
        val paramAnimation = RelativeLayout.LayoutParams(matchParent, matchParent)
        ivAnimation.layoutParams = paramAnimation
        if (PbrApplication.isAnimated()) {
            // There are five frames of 110 ms each, so one cycle lasts 550 ms; an
            // AnimationDrawable loops unless oneShot is set.
            val animation = AnimationDrawable()
            animation.addFrame(ResourceManager.icon(IconNormalString.REFRESH_PULLING0), 110)
            animation.addFrame(ResourceManager.icon(IconNormalString.REFRESH_PULLING1), 110)
            animation.addFrame(ResourceManager.icon(IconNormalString.REFRESH_PULLING2), 110)
            animation.addFrame(ResourceManager.icon(IconNormalString.REFRESH_PULLING3), 110)
            animation.addFrame(ResourceManager.icon(IconNormalString.REFRESH_PULLING4), 110)
            ivAnimation.setImageDrawable(animation)
        }else {
            ivAnimation.imageResource = R.drawable.list_refreshing
        }

        // Starting the animation here does nothing in the static theme, because startAnimation
        // checks the drawable's type.
        startAnimation()

        // Both images start hidden, and setState decides which one is shown.
        ivAnimation.invisible()


        layout1.addView(ivAnimation)


        ivImage = ImageView(layout1.context)
        val paramList = RelativeLayout.LayoutParams(matchParent, matchParent)
        ivImage.layoutParams = paramList


        if (PbrApplication.isAnimated()) {
            ivImage.setImageDrawable(ResourceManager.icon(IconNormalString.REFRESH_PULLING0))
        }else {
            ivImage.imageResource = R.drawable.refresh_pulling
        }

        ivImage.invisible()

        // ivImage is added after ivAnimation, so it draws on top where the two overlap.
        layout1.addView(ivImage)
        mContainer.addView(layout1)
        val layoutParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0)
        addView(mContainer, layoutParam)

    }

    override fun setState(newState: Int) {
        // While refreshing, the animation is shown instead of the static image, and the height
        // recorded in mMeasuredHeight is scrolled to.
        if (newState == STATE_REFRESHING) {

            if (PbrApplication.isAnimated()) {
                ivImage.setImageDrawable(ResourceManager.icon(IconNormalString.REFRESH_PULLING0))
            }else {
                ivImage.imageResource = R.drawable.refresh_pulling
            }
            ivImage.invisible()

            ivAnimation.show()
            startAnimation()
            smoothScrollTo(mMeasuredHeight)
        }else if (newState == STATE_DONE) {
            ivImage.show()
            ivAnimation.invisible()
        }else {
            ivImage.show()
            ivAnimation.invisible()
        }

        // For the normal and release-to-refresh states, the image also depends on state. The
        // animated theme always uses frame 0, so only the static theme switches between pulling
        // and releasing.
        when (newState) {
            STATE_NORMAL -> {
                // In the static theme, going from release-to-refresh back to normal shows
                // refresh_releasing, while going from refreshing back to normal shows
                // refresh_pulling.
                if (state == STATE_RELEASE_TO_REFRESH) {
                    if (PbrApplication.isAnimated()) {
                        ivImage.setImageDrawable(ResourceManager.icon(IconNormalString.REFRESH_PULLING0))
                    }else {
                        ivImage.imageResource = R.drawable.refresh_releasing
                    }
                }

                if (state == STATE_REFRESHING) {
                    if (PbrApplication.isAnimated()) {
                        ivImage.setImageDrawable(ResourceManager.icon(IconNormalString.REFRESH_PULLING0))
                    }else {
                        ivImage.imageResource = R.drawable.refresh_pulling
                    }
                }
            }

            // This runs only on entering the release state, so repeated calls with the same state
            // do not reset the image.
            STATE_RELEASE_TO_REFRESH -> if (state != STATE_RELEASE_TO_REFRESH) {

                if (PbrApplication.isAnimated()) {
                    ivImage.setImageDrawable(ResourceManager.icon(IconNormalString.REFRESH_PULLING0))
                }else {
                    ivImage.imageResource = R.drawable.refresh_releasing
                }
                startAnimation()

            }

            else -> {
            }
        }
    }

    /**
     * These overrides are empty, so destroy does nothing, and the progress styles and arrow
     * resources passed in are ignored.
     */
    override fun destroy() {

    }


    override fun setProgressStyle(style: Int) {

    }

    override fun setArrowImageView(resid: Int) {


    }

    /**
     * The type check is needed because in the static theme ivAnimation holds an ordinary resource
     * drawable that has no start.
     */
    private fun startAnimation() {
        if (ivAnimation.drawable is AnimationDrawable) {
            (ivAnimation.drawable as AnimationDrawable).start()
        }
    }

}
