package ai.ling.luka.app.ResourceManager

/**
 * Theme colour slots for the app; each constant's comment names where that colour applies.
 */
enum class AppColor {
    LUKA_MAIN_THEME, //璐卡设备主体颜色
    MAIN_THEME,//App的主体颜色
    MAIN_BACKGROUND,//背景色
    MAIN_CONTENT, //主要*内容*颜色
    MAIN_CONTENT_GRAY, //灰色的主要*内容*颜色
    MAIN_CONTENT_EMPHASIS, //强调主要内容
    SEPARATE_LINE, // 分割线颜色
    MASK, // 蒙层颜色
    SIMILAR_WHITE,
    SIMILAR_BLACK,
    NAVBAR_ICON_FILTER, // 首页导航栏图标颜色
    NAVBAR_TEXT,//首页导航栏选中时文字颜色
    NAVBAR_TAB_TEXT_DEFAULT,//故事馆禁用状态下tab文字颜色
    NAVBAR_TAB_TEXT_SELECTED,//故事馆禁用状态下选中tab文字颜色
    STORY_ALBUM_LABEL_TEXT,//故事馆各种标签文字颜色
    DRAW_TAB_COLOR, //指尖画标签颜色
    URL_COLOR // 链接文字颜色
}
