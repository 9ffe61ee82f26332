/*
 * Forwards app analytics to an injected EventTracker: user login and logout, page start and end,
 * app start and custom events. The tracker must be bound with setAnalysisImpl before any other
 * call, because every method reads the lateinit field. A pool event is sent by overwriting the
 * parameters of the enum entry's shared AnalysisEvent and then converting them to a map. The
 * public read-only properties expose the private parameter key strings so callers can build those
 * pairs.
 */
package ai.ling.luka.app.analysis

import ai.ling.lib.analytics.EventTracker
import android.content.Context

object AnalysisTracker {
    /**
     * Reading this before setAnalysisImpl throws UninitializedPropertyAccessException; a later
     * setAnalysisImpl call replaces the tracker for all calls that follow.
     */
    private lateinit var analysisInstance: EventTracker

    // 参数定义
    private val ACCOUNT_ID = "account_id"
    private val LOGIN_TYPE = "login_type"
    private val COMPLETED = "completed"
    private val BOOK_ID = "book_id"
    private val BOOK_NAME = "book_name"
    private val BOOK_TAG = "book_tag"
    private val BOOK_PRESS = "book_press"
    private val BOOK_ISBN = "book_isbn"
    private val BRAND_NAME = "brand_name"
    private val STORY_ID = "story_id"
    private val STORY_NAME = "story_name"
    private val CATEGORY_ID = "category_id"
    private val PUSH_STORY_RESULT = "push_story_result"
    private val EMOTION_ID = "emotion_id"
    private val DEVICE_ID = "device_id"
    private val ISBN = "isbn"
    private val TURNED_ON = "turned_on"
    private val START_TIME = "start_time"
    private val END_TIME = "end_time"
    private val DOMAIN = "domain"

    private val KEYWORD = "keyword"
    private val PAGE = "page"
    private val POSITION = "position"
    private val URI = "uri"
    private val TAB_NAME = "tab_name"
    private val TITLE = "title"
    private val BID = "bid"
    private val AUDIO_TYPE = "audio_type"
    private val AUDIO_NAME = "audio_name"
    private val MSG_TITLE = "msg_title"
    private val MSG_ID = "msg_id"
    private val FROM = "from"
    private val INDEX = "index"

    /**
     * Of the keys from here down, only BANNER_ID has a public property below, so outside code can
     * reach the others only by passing the raw strings.
     */
    private val PLATFORM = "platform"
    private val PHONE = "phone"
    private val FAILED_REASON = "failed_reason"
    private val CATEGORY_ID_PARAM = "category_id"
    private val VERSION_CODE = "versionCode"
    private val BANNER_ID = "banner_id"

    // 绑定埋点类，必须要先setAnalysisImpl
    fun setAnalysisImpl(analysisImpl: EventTracker) {
        this.analysisInstance = analysisImpl
    }

    // 设置用户id
    fun setUserId(userId: String) {
        analysisInstance.login(userId)
    }

    // 登出
    fun logout() {
        analysisInstance.logout()
    }

    // 页面计数
    fun onPageStart(pageName: String) {
        analysisInstance.trackPageView(pageName, "")
    }

    // 页面计数
    fun onPageEnd(pageName: String) {
        analysisInstance.trackPageEnd(pageName)
    }

    fun init(context: Context) {
        analysisInstance.trackAppStart()
    }

    // 直接激发一个打点事件
    fun sendEvent(analysisEvent: AnalysisEvent) {
        // toMap keeps the last value when two pairs share a key, so reporting bookId to "a" and
        // then bookId to "b" in one call sends book_id = "b". An event with no params sends an
        // empty map.
        analysisInstance.trackEvent(analysisEvent.eventId, analysisEvent.getParams().toMap())
    }

    // 激发event pool事件
    fun reportPoolEvent(event: AnalysisEventPool, vararg properties: Pair<String, Any>) {
        // apply runs on the single AnalysisEvent held by the enum entry, so the properties stay
        // attached to it after sending, until the next report of that entry overwrites them.
        event.event.apply {
            // The spread copies the vararg into a new array, and calling with no properties clears
            // any pairs left from an earlier report.
            setParams(arrayOf(*properties))
            sendEvent(this)
        }
    }

    /**
     * The keys are private; callers build param pairs from these properties, e.g. bookId to "b1"
     * gives "book_id" = "b1".
     */
    val accountId get() = ACCOUNT_ID

    val loginType get() = LOGIN_TYPE

    val completed get() = COMPLETED

    val bookId get() = BOOK_ID

    val bookName get() = BOOK_NAME

    val bookTag get() = BOOK_TAG

    val bookPress get() = BOOK_PRESS

    val bookIsbn get() = BOOK_ISBN

    val brandName get() = BRAND_NAME

    val storyId get() = STORY_ID

    val storyName get() = STORY_NAME

    val categoryId get() = CATEGORY_ID

    val pushStoryResult get() = PUSH_STORY_RESULT

    val emotionId get() = EMOTION_ID

    val deviceId get() = DEVICE_ID

    val isbn get() = ISBN

    val turnedOn get() = TURNED_ON

    val startTime get() = START_TIME

    val endTime get() = END_TIME

    val domain get() = DOMAIN

    val keyword get() = KEYWORD

    val page get() = PAGE

    val position get() = POSITION

    val uri get() = URI

    val tabName get() = TAB_NAME

    val title get() = TITLE

    val bid get() = BID

    val audioType get() = AUDIO_TYPE

    val audioName get() = AUDIO_NAME

    val msgTitle get() = MSG_TITLE

    val msgId get() = MSG_ID

    val from get() = FROM

    val index get() = INDEX

    val bannerId get() = BANNER_ID
}
