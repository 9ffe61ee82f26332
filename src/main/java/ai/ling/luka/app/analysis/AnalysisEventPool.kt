/*
 * Lists the named analytics events the app reports, and each entry maps a Kotlin name to the event
 * id string sent to the tracker. Each entry owns one AnalysisEvent, created when the enum
 * initializes. AnalysisTracker.reportPoolEvent replaces that instance's parameters before sending,
 * so every caller of the same entry shares its parameter state.
 */
package ai.ling.luka.app.analysis

enum class AnalysisEventPool(val event: AnalysisEvent) {
    // 用户信息
    Register(AnalysisEvent("Register")), // 注册用户
    Login(AnalysisEvent("Login")), // 登录
    BindDevice(AnalysisEvent("BindDevice")), // 新增设备绑定

    /**
     * The reported id can differ from the entry name: BookListen is sent as PreviewBookAudio, so
     * search analytics data by the string, not the constant.
     */
    BookListen(AnalysisEvent("PreviewBookAudio")),
    BookBuy(AnalysisEvent("PurchaseBook")),
    StoryListen(AnalysisEvent("PreviewStory")),
    StoryPush(AnalysisEvent("PushStory")),
    ShelfBookListen(AnalysisEvent("ShelfPlay")),
    ShelfBookPush(AnalysisEvent("ShelfPush")),
    TextSend(AnalysisEvent("TextSend")),
    EmotionSend(AnalysisEvent("EmotionSend")),
    ScanQrCode(AnalysisEvent("ScanQrCode")),
    Search(AnalysisEvent("Search")),
    DeviceUpgrade(AnalysisEvent("StartOTA")), // 设备升级按钮
    NightMode(AnalysisEvent("UpdateNightModeSettings")), // 夜间模式

    //常规
    BannerClick(AnalysisEvent("BannerClick")),
    FavoriteAudio(AnalysisEvent("FavoriteAudio")),
    TabClick(AnalysisEvent("TabClick")),


    //阅读统计
    BookShelfButtonClick(AnalysisEvent("ShelfEnter")),
    StartBookRecord (AnalysisEvent("BookRecord")),
    FinishBookRecord (AnalysisEvent("RecordFinish")),
    BookStatisticsEntranceClick  (AnalysisEvent("ReadStatisticsEnter")),
    ChangeBookVoice(AnalysisEvent("ShelfSelectAudio")),
    ViewBookDetailPage(AnalysisEvent("BookClicked")),
    MessageItemClick(AnalysisEvent("MessageItemClicked")),

    //拍照识书
    AddCaptureBookClicked(AnalysisEvent("AddCaptureBookClicked")),     //新增采集书按钮点击
    CaptureBookUploaded(AnalysisEvent("CaptureBookUploaded")),         //图片上传成功
    CaptureBookInfoFinish(AnalysisEvent("CaptureBookInfoFinish")),     //填用采集书信息完成
    CaptureBookRecordFinish(AnalysisEvent("CaptureBookRecordFinish")), //采集书新增音频完成
    CaptureBookModifyFinish(AnalysisEvent("CaptureBookModifyFinish")), //采集书修改完成
}
