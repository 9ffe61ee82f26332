package ai.ling.luka.app.ResourceManager

/**
 * Images the resource plugin holds, decoded as they are; the section names the plugin's table they are looked up in.
 */
enum class IconString {
    BG_GUIDE_TIP,
    BG_LOGGED,
    BG_UNLOGIN,
    CHOOSE_MODEL,
    CHOOSE_MODEL_BABY,
    CHOOSE_MODEL_BACKGROUND,
    ICON_CAMERA,
    ICON_DEVICE_UPDATE_AVATAR,
    ICON_GALLERY,
    ICON_MAIN_TAB_CHECKED,
    ICON_PLAY,
    ICON_POPUP_NORMAL,
    ICON_POPUP_SUCCESS,
    ICON_PUSH_ALL,
    ICON_SCAN_BOOK,
    ICON_STOP,
    SCAN_WIFI_HELP_1,
    SCAN_WIFI_HELP_2,
    SCAN_WIFI_HELP_3;

    companion object {
        fun section(): String = "IconString"
    }
}
