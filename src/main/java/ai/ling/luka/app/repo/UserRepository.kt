/*
 * Holds the signed-in user's state and wraps the account, child, robot and push calls of LukaApi.
 * Each network method builds a request, passes the service Observable through
 * ApiClient.responseTransformer and then observes on the main thread, so any map after that runs
 * on the main thread; login, register and reset end by handing the token to ApiClient. userData
 * lives in memory and in FileCache under userInfoKey: it is loaded when the object is first used,
 * replaced by fetchUserData, patched by saveUserLocally and dropped by clearUserData or
 * LogoutHandler. Getters derive robot and user facts from it, and one-time guide flags are stored
 * as the string "1".
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.repo.api.LukaApi
import ai.ling.luka.app.repo.entity.BindedMemberWrapper
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.luka.app.repo.entity.DeviceEntity
import ai.ling.luka.app.repo.entity.DeviceType
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.NetEaseEntity
import ai.ling.luka.app.repo.entity.UserAccount
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.repo.entity.UserEntity
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.CreateChildRequest
import ai.ling.luka.app.repo.entity.request.LoginEntity
import ai.ling.luka.app.repo.entity.request.LukaRequest
import ai.ling.luka.app.repo.entity.request.ModifyPasswordEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.PbrApplication
import ai.ling.nim.ImManager
import ai.ling.repo.FileCache
import ai.ling.repo.util.JsonUtils
import ai.ling.skel.utils.Logger
import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import config.RuntimeConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.io.File
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 用户数据 Repository，负责账号、登录态和用户数据的缓存。
 */
object UserRepository {
    val instance get() = this
    private val userInfoKey: String = "user_info"
    private const val userAccountKey = "user_account_info"
    private const val scanBookFirstUseKey = "is_first_use_scan_book"
    private const val firstStartKey = "is_first_start_app"
    private const val qrCodeFirstUseKey = "is_first_use_qr_code"
    private const val storyPushFirstUseKey = "is_first_use_story_push"
    private const val ugcVoiceFirstChangeKey = "is_first_change_ugc_voice"
    private const val bookShelfClickedKey = "is_book_shelf_clicked"
    private const val bookStatisticsFirstUseKey = "is_first_use_book_statistics"
    private const val bookCaptureFirstUseKey = "is_first_use_book_capture"

    /**
     * setVersion writes this field, using "0.0.0" for null or blank input, but getVersion reads
     * the robot and not this field.
     */
    private var appVersion: String? = "0.0.0"
    private val service = ApiClient.createService(LukaApi::class.java)
    private val cache = FileCache.getDefault()
    /**
     * Loaded from the cache when the object initialises, so it can hold the previous session's
     * data before any fetch; it is internal so that LogoutHandler can set it to null.
     */
    internal var userData = cache.getObject<UserDataEntity>(userInfoKey)

    private val defaultRegion: String?
        get() = RuntimeConfig.getConfig().region

    fun getUserInfoKey() = userInfoKey

    /**
     * 读取缓存的账号信息，没有时返回默认账号。
     */
    fun getUserAccount(): UserAccount {
        // When fromJson yields null, a new account built from the current RuntimeConfig is
        // returned, and that account is not written to the cache.
        val json = cache.getString(userAccountKey)
        return JsonUtils.fromJson(json, UserAccount::class.java)
            ?: UserAccount("", RuntimeConfig.getConfig())
    }

    fun setUserAccount(account: UserAccount) {
        cache.putString(userAccountKey, JsonUtils.toJson(account))
    }

    fun setVersion(version: String?) {
        // Null or blank input falls back to "0.0.0" here, but the robot fields below take a
        // non-null blank string unchanged: setVersion("") gives appVersion "0.0.0" and lukaVersion
        // "".
        appVersion = version?.takeIf { it.isNotBlank() } ?: "0.0.0"
        // The first robot's device type picks which field changes; with no robot the ?. skips the
        // write, and the change to the in-memory robot is not saved to the cache here.
        if (DeviceType.LUKABABY.type == this.getDeviceType()) {
            this.robot?.systemVersion = version ?: "0.0.0"
        } else {
            this.robot?.lukaVersion = version ?: "0.0.0"
        }
    }

    fun getVersion(): String? {
        // Returns the version field that matches the first robot's type, or "0.0.0" when there is
        // no robot or that field is null.
        return if (DeviceType.LUKABABY.type == this.getDeviceType()) {
            this.robot?.systemVersion ?: "0.0.0"
        } else {
            this.robot?.lukaVersion ?: "0.0.0"
        }
    }

    fun sendCaptcha(captchaInfo: CaptchaEntity): Observable<List<Empty>> {
        return service.sendCaptcha(ApiClient.wrapRequest(LukaRequest("send-captcha", captchaInfo)))
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun register(registerInfo: RegisterEntity): Observable<Unit> {
        // The token saver runs after observeOn, so ApiClient.setToken happens on the main thread
        // and the Observable emits Unit in place of the token.
        return service.register(ApiClient.wrapRequest(LukaRequest("app-register", registerInfo)))
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .map(RegisterTokenSaver)
    }

    fun resetPassword(resetInfo: RegisterEntity): Observable<Unit> {
        return service.resetPassword(ApiClient.wrapRequest(LukaRequest("app-reset", resetInfo)))
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ResetTokenSaver)
    }

    fun changePassword(passwordInfo: ModifyPasswordEntity): Observable<List<Empty>> {
        return service.changePassword(ApiClient.wrapRequest(LukaRequest("app-change-password", passwordInfo)))
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun login(loginInfo: LoginEntity): Observable<Unit> {
        // On success the returned token is stored in ApiClient; this call does not fetch or change
        // userData.
        return service.login(ApiClient.wrapRequest(LukaRequest("app-login", loginInfo)))
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .map(LoginTokenSaver)
    }

    fun logout(): Observable<List<Empty>> {
        // LogoutHandler runs on the raw response before responseTransformer, so the tracker logout
        // and userData = null happen for every emitted response; the cached copy and the ApiClient
        // token are left for clearUserData.
        return service.logout()
                .map(LogoutHandler)
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun fetchUserData(fromWhere: String = ""): Observable<UserDataEntity> {
        // The map runs on the main thread after the transformer, so it sees only values that the
        // transformer lets through; it updates memory first and then the cache, keeping the two in
        // step.
        return service.getCurrentUserData()
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    Logger.debug("Pbr", it)
                    userData = it
                    cache.putObject(userInfoKey, it)
                    // Only the default empty fromWhere sets the analytics user id; for example,
                    // fetchUserData("x") stores the data but leaves the tracker unchanged.
                    if (fromWhere.isEmpty()) {
                        AnalysisTracker.setUserId(it.user.userId)
                    }
                    it
                }
    }

    /**
     * 返回本地缓存的用户数据，同时异步刷新云端用户数据。
     */
    fun refreshUserData(): UserDataEntity? {
        // Re-reads the cache first, so a value that is cached but was set to null in memory comes
        // back before the fetch.
        userData = cache.getObject<UserDataEntity>(userInfoKey)
        // When this is called on the main thread, the fetch's map is posted to the main looper and
        // can't run before this returns, so the caller gets the cached copy; errors are only
        // logged.
        fetchUserData().subscribe(UserDataNoOpConsumer, Consumer<Throwable> {
            Logger.error("refreshUserData: ${it.message}")
        })
        return userData
    }

    fun uploadUserAvatar(avatar: File): Observable<String> {
        val requestBody = RequestBody.create(MediaType.parse("image/*"), avatar)
        val part = MultipartBody.Part.createFormData(
                "avatar",
                avatar.name,
                requestBody)

        // Emits only the avatar string and writes nothing to userData.
        return service.uploadUserAvatar(part)
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .map(UserAvatarMapper)
    }

    fun updateUser(userInfo: UserEntity): Observable<List<Empty>> {
        // Only sends the change to the server; userData and the cache stay as they are.
        return service.updateUser(ApiClient.wrapRequest(LukaRequest("users", userInfo)))
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun uploadBabyAvatar(avatar: File): Observable<String> {
        val requestBody = RequestBody.create(MediaType.parse("image/*"), avatar)
        val part = MultipartBody.Part.createFormData(
                "avatar",
                avatar.name,
                requestBody)

        return service.uploadChildAvatar(part)
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ChildAvatarMapper)
    }

    fun createChild(deviceId: String, childInfo: ChildEntity): Observable<List<Empty>> {
        // Builds the nested body by hand instead of through wrapRequest: type "children", four
        // attributes copied from childInfo, and a robot relationship of type "robots" whose id is
        // deviceId.
        val data = CreateChildRequest.DataEntityX().apply {
            type = "children"
            attributes = CreateChildRequest.DataEntityX.AttributesEntity().apply {
                nickname = childInfo.nickname
                avatar = childInfo.avatar
                sex = childInfo.sex
                birthday = childInfo.birthday
            }
            relationships = CreateChildRequest.DataEntityX.RelationshipsEntity().apply {
                robot = CreateChildRequest.DataEntityX.RelationshipsEntity.RobotEntity().apply {
                    this.data = CreateChildRequest.DataEntityX.RelationshipsEntity.RobotEntity.DataEntity().apply {
                        type = "robots"
                        id = deviceId
                    }
                }
            }
        }

        val request = CreateChildRequest().apply {
            this.data = data
        }

        return service.createChild(request)
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateChild(childId: String, childInfo: ChildEntity): Observable<List<Empty>> {
        // childId goes both in the path and as the id inside the request body.
        return service.updateChild(childId, ApiClient.wrapRequest(LukaRequest("children", childInfo, childId)))
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun bindRobot(childId: String, deviceId: String): Observable<List<Empty>> {
        // The body has no attributes, only the "robots" type with deviceId as its id, while
        // childId goes in the path.
        return service.bindRobot(childId, ApiClient.wrapRequest(LukaRequest("robots", Empty(), deviceId)))
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun unbindRobot(deviceId: String): Observable<List<Empty>> {
        return service.unbindRobot(deviceId)
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun fetchBindedMembers(deviceId: String): Observable<BindedMemberWrapper> {
        return service.getRobotMembers(deviceId)
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun registerPush(ctx: Context): Observable<List<Empty>> {
        // The JPush registration ID is read when this is called and sent to the service unchanged.
        val jPushId = JPushInterface.getRegistrationID(ctx)

        return service.bindJpushId(jPushId)
                .compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * True unless isEdited is exactly true, so missing userData or a null flag also counts as
     * needing an edit.
     */
    fun needsUserEdit() = userData?.user?.isEdited != true

    /**
     * True when userData is null, or the robot list is null or empty.
     */
    fun hasNoRobots() = userData?.robots?.isEmpty() != false

    fun isRobotOwnerWithoutChild(): Boolean {
        // Needs at least one robot, a first robot whose childId is the string "0", and ownership
        // by the current user.
        return !hasNoRobots()
                && userData?.robots?.firstOrNull()?.childId == "0"
                && isRobotOwnedByUser()
    }

    /**
     * Success logs ImManager in (its channel and observers). Failures and exceptions are only logged and never
     * retried.
     */
    fun loginNim(netEaseInfo: NetEaseEntity) {
        // The method returns before login completes; the callback alone handles the outcome.
        NIMClient
                .getService(AuthService::class.java)
                .login(LoginInfo(netEaseInfo.accid, netEaseInfo.token))
                .setCallback(object : RequestCallback<LoginInfo> {
                    override fun onSuccess(info: LoginInfo) {
                        Logger.error("NIM: onSuccess. account = ${info.account};;;;;")
                        // The TT channel and its observers start with the session, as at app start.
                        PbrApplication.loginIm(netEaseInfo)
                    }

                    override fun onFailed(code: Int) {
                        Logger.error("NIM: onFailed. code === $code")
                    }

                    override fun onException(error: Throwable) {
                        Logger.error("NIM: Failed to start Nim service.")
                    }
                })
    }


    fun getPrivateChildren(): List<ChildEntity>? = userData?.privateChildren

    /**
     * Only the first robot in the list counts; getDeviceType, getVersion, setVersion and
     * isRobotOwnedByUser all read this one.
     */
    val robot: DeviceEntity?
        get() = userData?.robots?.firstOrNull()

    fun getDeviceType(): String? = robot?.deviceType

    val userEntity: UserEntity?
        get() = userData?.user

    fun getUserData(): UserDataEntity? {
        return userData
    }

    fun saveUserLocally(userInfo: UserEntity) {
        // Does nothing when userData is null; otherwise it copies six fields of userInfo into the
        // held user and writes the whole userData back to the cache.
        userData?.run {
            user.avatar = userInfo.avatar
            user.nickname = userInfo.nickname
            user.identity = userInfo.identity
            user.isEdited = userInfo.isEdited
            user.snsId = userInfo.snsId
            user.theme = userInfo.theme

            cache.putObject(userInfoKey, this)
        }
    }

    /**
     * 清除用户级缓存和鉴权 token。
     */
    fun clearUserData() {
        // Guide flags and the account stored under userAccountKey stay in place.
        userData = null
        ApiClient.clearToken()
        cache.remove(userInfoKey)
    }

    fun isRobotOwnedByUser(): Boolean {
        // When robot and user are both null, null == null makes this true, for example when
        // userData is null.
        return robot?.ownerId == user?.id
    }

    val user: UserEntity?
        get() = userData?.user

    fun getFirstProtectedChild(): ChildEntity? = userData?.protectedChildren?.firstOrNull()

    fun needsScanBookGuide(): Boolean {
        // Each guide flag becomes the string "1" once marked; any other stored value, or none,
        // means the guide is still needed.
        return cache.getString(scanBookFirstUseKey) != "1"
    }

    fun markScanBookUsed() {
        cache.putString(scanBookFirstUseKey, "1")
    }

    fun needsFirstStartGuide(): Boolean {
        return cache.getString(firstStartKey) != "1"
    }

    fun needsStoryPushGuide(): Boolean {
        return cache.getString(storyPushFirstUseKey) != "1"
    }

    fun markStoryPushUsed() {
        cache.putString(storyPushFirstUseKey, "1")
    }

    fun needsUgcVoiceGuide(): Boolean {
        return cache.getString(ugcVoiceFirstChangeKey) != "1"
    }

    fun markUgcVoiceChanged() {
        cache.putString(ugcVoiceFirstChangeKey, "1")
    }

    fun isBookShelfClicked(): Boolean {
        // Reads its flag the opposite way to the needs* methods: true only after
        // markBookShelfClicked.
        return cache.getString(bookShelfClickedKey) == "1"
    }

    fun markBookShelfClicked() {
        cache.putString(bookShelfClickedKey, "1")
    }

    fun needsBookStatisticsGuide(): Boolean {
        return cache.getString(bookStatisticsFirstUseKey) != "1"
    }

    fun markBookStatisticsUsed() {
        cache.putString(bookStatisticsFirstUseKey, "1")
    }

    val countryCode: String
        get() = userData?.user?.currentCountryCode ?: defaultRegion ?: Locale.getDefault().country ?: "CN"

    fun needsBookCaptureGuide(): Boolean {
        return cache.getString(bookCaptureFirstUseKey) != "1"
    }

    fun markBookCaptureUsed() {
        cache.putString(bookCaptureFirstUseKey, "1")
    }
}
