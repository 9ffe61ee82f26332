package ai.ling.luka.app.ResourceManager

/**
 * Lottie animation folders (data.json and images) the resource plugin holds; the section names the plugin's table they are looked up in.
 */
enum class LottieString {
    BIND_LUKA_WIFI_DONE,
    CONNECT_SUCCESS,
    HOME_BOUND_BUTTERFLY,
    HOME_BOUND_FOOT,
    HOME_BOUND_HAPPYJUMP,
    HOME_BOUND_LEFTDOWN,
    HOME_BOUND_LEFTDOWN_UNBOUND,
    HOME_BOUND_MUSIC,
    HOME_BOUND_NORMAL_MACHI,
    HOME_BOUND_NOSE,
    HOME_BOUND_POWEROFF,
    HOME_BOUND_READING,
    HOME_BOUND_RIGHTDOWN,
    HOME_BOUND_RIGHTDOWN_UNBOUND,
    HOME_BOUND_SIT,
    HOME_BOUND_STANDBY,
    HOME_BOUND_STANDBY_UNBOUND,
    HOME_BOUND_TOUCHHEAD,
    HOME_BOUND_TOUCHHEAD_UNBOUND,
    HOME_BOUND_TOUCH_BODY_MACHI,
    HOME_BOUND_TOUCH_FACE_MACHI,
    HOME_BOUND_TOUCH_HEAD_MACHI,
    IM_BRUSH,
    IM_CHUCKLE,
    IM_DISDAIN,
    IM_DIZZY,
    IM_EAT,
    IM_PUPU,
    IM_SLEEP,
    IM_SNEEZE,
    SCAN_CODE_SUCCESS,
    SCAN_SUCCESS;

    companion object {
        fun section(): String = "LottieString"
    }
}
