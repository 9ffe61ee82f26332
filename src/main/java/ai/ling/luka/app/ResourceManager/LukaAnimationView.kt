/*
 * Lottie view that maps known asset file names to LottieString IDs and loads the animation from
 * the folder ResourceManager gives for that ID. setAnimation picks the ID, then setAnimationID
 * looks up the folder, sets its images directory and loads its data.json through the library. Null
 * names, unlisted names and IDs with no folder leave the view showing what it had before.
 */
package ai.ling.luka.app.ResourceManager

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.PbrApplication
import android.content.Context
import com.airbnb.lottie.LottieAnimationView

open class LukaAnimationView(context: Context) : LottieAnimationView(context)  {

    /**
     * Folder of the last animation that resolved; it keeps its old value when a lookup fails.
     */
    var animationDir: String? = null

    override fun setAnimation(
        animationName: String?,
        cacheStrategy: CacheStrategy?
    ) {
        logInfo(this, "animationName is " + animationName)

        if (animationName == null)
            return

        // Language variants can share an ID, e.g. "lottie/index_butterfly.json" and
        // "lottie/index_butterfly_en.json" both give HOME_BOUND_BUTTERFLY.
        val lottieString: LottieString = when(animationName) {
            "lottie/index_butterfly.json" ->  {
                LottieString.HOME_BOUND_BUTTERFLY
            }

            "lottie/index_butterfly_en.json" -> {
                LottieString.HOME_BOUND_BUTTERFLY
            }

            "lottie/luka_left_down.json" -> {
                LottieString.HOME_BOUND_LEFTDOWN
            }

            "lottie/luka_left_down_unbind.json" -> {
                LottieString.HOME_BOUND_LEFTDOWN_UNBOUND
            }

            "lottie/luka_right_down.json" -> {
                LottieString.HOME_BOUND_RIGHTDOWN
            }

            "lottie/luka_right_down_unbind.json" -> {
                LottieString.HOME_BOUND_RIGHTDOWN_UNBOUND
            }

            "lottie/luka_touch_head_unbind.json" -> {
                LottieString.HOME_BOUND_TOUCHHEAD_UNBOUND
            }

            "lottie/luka_power_off.json" -> {
                LottieString.HOME_BOUND_POWEROFF
            }

            "lottie/luka_happy_jump.json" -> {
                LottieString.HOME_BOUND_HAPPYJUMP
            }

            "lottie/luka_music.json" -> {
                LottieString.HOME_BOUND_MUSIC
            }

            "lottie/luka_reading_go.json" -> {
                LottieString.HOME_BOUND_READING
            }

            "lottie/luka_sit.json" -> {
                LottieString.HOME_BOUND_SIT
            }

            "lottie/luka_stand_by.json" -> {
                // Three names depend on PbrApplication.isBlueMode(), read each time the branch
                // runs, so one file name can load a different animation after the mode changes.
                if(!PbrApplication.isBlueMode()) {
                    LottieString.HOME_BOUND_STANDBY
                }else{
                    LottieString.HOME_BOUND_NORMAL_MACHI
                }
            }

            "lottie/luka_stand_by_unbind.json" -> {
                LottieString.HOME_BOUND_STANDBY_UNBOUND
            }

            "lottie/luka_wifi_done.json" -> {
                if(!PbrApplication.isBlueMode()) {
                    LottieString.BIND_LUKA_WIFI_DONE
                }else {
                    LottieString.CONNECT_SUCCESS
                }
            }

            "lottie/luka_wifi_done_en.json" -> {
                // Unlike the name above, this English variant ignores blue mode and always picks
                // BIND_LUKA_WIFI_DONE.
                LottieString.BIND_LUKA_WIFI_DONE
            }

            "lottie/scanSucceed/scan_succeed.json" -> {
                if(!PbrApplication.isBlueMode()) {
                    LottieString.SCAN_SUCCESS
                }else{
                    LottieString.SCAN_CODE_SUCCESS
                }
            }

            "lottie/im_bg_8.json" -> {
                LottieString.IM_BRUSH
            }

            "lottie/im_bg_9.json" -> {
                LottieString.IM_EAT
            }

            "lottie/im_bg_12.json" -> {
                LottieString.IM_SNEEZE
            }

            "lottie/im_bg_17.json" -> {
                LottieString.IM_SLEEP
            }

            "lottie/im_bg_21.json" -> {
                LottieString.IM_DISDAIN
            }

            "lottie/im_bg_33.json" -> {
                LottieString.IM_PUPU
            }

            "lottie/im_bg_35.json" -> {
                LottieString.IM_DIZZY
            }

            "lottie/im_bg_40.json" -> {
                LottieString.IM_CHUCKLE
            }

            else -> {
                // An unlisted name returns without loading, so the current animation stays.
                return
            }
        }

        // The caller's cacheStrategy is passed through unchanged, including null.
        this.setAnimationID(lottieString, cacheStrategy)
    }

    // Resolves the ID to an asset folder holding data.json and an images directory
    fun setAnimationID(animationID: LottieString, cacheStrategy: CacheStrategy? = CacheStrategy.None) {
        val sub = ResourceManager.lottieStr(animationID)
        // With no folder for the ID, nothing changes: animationDir, the images folder and the
        // animation all keep their old values.
        sub?.let {
            this.animationDir = it
            logInfo(this, "animationDIr is " + animationDir)
            // Set before loading data.json so its image references resolve here; a folder "x"
            // gives "x/images" and "x/data.json".
            this.setImageAssetsFolder("$animationDir/images")
            // Calls the library method directly; this.setAnimation would re-enter the mapping
            // above, which lists no data.json paths, and return without loading.
            super.setAnimation("$animationDir/data.json", cacheStrategy)
        }
    }
}
