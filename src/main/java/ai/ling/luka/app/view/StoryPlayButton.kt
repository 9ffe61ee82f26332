/*
 * Builds a circular story-cover button with a play-state icon centered over it. Setting bgImage or
 * bgImageFilePath sends the value through Glide, which loads it with a placeholder, crops it to a
 * circle, applies a color filter and puts it into the background view. Setting state swaps the
 * icon drawable and starts or stops its spin. Both image views are created in init, so the setters
 * are only usable once construction has finished.
 */
package ai.ling.luka.app.view

import ai.ling.luka.app.R
import ai.ling.luka.app.extension.spin
import ai.ling.luka.app.extension.stopSpin
import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import java.io.File

class StoryPlayButton(ctx: Context): RelativeLayout(ctx) {
    enum class Status {
        PLAYING, LOADING, IDLE
    }
    /**
     * Treated as a Glide load source, such as a URL; an empty value still goes through the same
     * request with the placeholder.
     */
    var bgImage = ""
        set(value)  {
            field = value
            val request = Glide.with(context)
                .load(value)
                .placeholder(R.drawable.place_holder_story_cover)
                .bitmapTransform(*arrayOf(
                    CropCircleTransformation(context),
                    ColorFilterTransformation(context, 0x66000000))
                )
            request.into(ivBg)
        }
    /**
     * Same pipeline as bgImage, but the value is wrapped in a File, so it must be a local path.
     */
    var bgImageFilePath = ""
        set(value)  {
            field = value
            val request = Glide.with(context)
                .load(File(value))
                .placeholder(R.drawable.place_holder_story_cover)
                .bitmapTransform(*arrayOf(
                    CropCircleTransformation(context),
                    ColorFilterTransformation(context, 0x66000000))
                )
            request.into(ivBg)
        }
    /**
     * IDLE shows play, LOADING shows a spinning loading icon, PLAYING shows stop.
     */
    var state: Status = Status.IDLE
        set(value) {
            // Identity comparison is enough for enum constants; setting the same state again
            // leaves the icon untouched and does not call spin again.
            if (value !== field) {
                field = value
                when (value) {
                    Status.IDLE -> {
                        ivIcon.setImageResource(R.drawable.icon_story_play)
                        ivIcon.stopSpin()
                    }
                    Status.LOADING -> {
                        ivIcon.setImageResource(R.drawable.icon_story_loading)
                        ivIcon.spin()
                    }
                    Status.PLAYING -> {
                        ivIcon.setImageResource(R.drawable.icon_story_stop)
                        ivIcon.stopSpin()
                    }
                }
            }
        }

    private lateinit var ivBg: ImageView
    private lateinit var ivIcon: ImageView

    /**
     * The inner layout fills the button, and both images are centered in it.
     */
    init {
        relativeLayout {
            lparams {
                width = matchParent
                height = matchParent
            }
            ivBg = imageView().lparams {
                width = dip(37)
                height = dip(37)
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            // Added after the background, so the 32dp icon draws on top of the 37dp cover.
            ivIcon = imageView {
                imageResource = R.drawable.icon_story_play
            }.lparams {
                width = dip(32)
                height = dip(32)
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
    }
}
