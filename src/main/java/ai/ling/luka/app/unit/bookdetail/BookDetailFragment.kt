/*
 * Shows a picture book's detail and lets the user pick a voice, preview the pages' audio and start
 * recording. Loading goes through the presenter, started by refresh in initViews. The presenter
 * answers with showBookDetail, showFirstTimeRecord, showVoiceList or the error callbacks. The
 * received detail is kept in detail and feeds both playback and the recording screen. Playback
 * runs on AudioMediaManagerSingleton, whose callbacks move playState among the four state
 * constants. The presenter's primary and secondary actions follow onResume and onPause.
 */
package ai.ling.luka.app.unit.bookdetail

import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.AppColor
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.base.BaseFragment
import ai.ling.luka.app.extension.loadImage
import ai.ling.luka.app.extension.str
import ai.ling.luka.app.manager.AudioMediaManagerSingleton
import ai.ling.luka.app.repo.CurrentChild
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookDetailEntity
import ai.ling.luka.app.repo.entity.IsFirstTimeRecordEntity
import ai.ling.luka.app.repo.entity.UiBookVoiceEntity
import ai.ling.luka.app.repo.entity.pageTypeDetail
import ai.ling.luka.app.repo.entity.pageTypeRecord
import ai.ling.luka.app.repo.entity.request.SyncToDeviceEntity
import ai.ling.luka.app.view.ToastHelper
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * A picture book: cover, name, its voices (a tap syncs that voice to the robot's bookshelf), a
 * preview of the pages' audio, and the record button (record mode: [pageType] pageTypeRecord).
 */
class BookDetailFragment : BaseFragment(), BookDetailContract.BookDetailView {

    /**
     * Set by the caller before the view is built; a blank bookId makes refresh do nothing.
     */
    var bookId: String = ""
    var bookTag: String = ""
    var pageSource: String = ""
    /**
     * pageTypeRecord turns on record mode, which also changes the last flag that refresh passes to
     * loadBookDetail.
     */
    var pageType: Int = pageTypeDetail

    val isRecordMode get() = pageType == pageTypeRecord
    val source get() = pageSource

    private var boundPresenter: BookDetailContract.BookDetailPresenter = BookDetailPresenter(this)
    val presenter get() = boundPresenter

    /**
     * The values playState moves between; onPause and togglePlay compare against them.
     */
    val playingState = 1
    val pausedState = 2
    val stoppedState = 3
    val loadingState = 4

    /**
     * These views are assigned only inside viewGenerator, so reading them before the view is built
     * throws.
     */
    lateinit var iconView: ImageView
    lateinit var playView: View
    lateinit var pauseView: View
    private lateinit var cover: ImageView
    private lateinit var name: TextView
    private lateinit var firstTime: TextView
    private lateinit var voices: LinearLayout
    private lateinit var recordButton: TextView

    /**
     * Reads and writes go through PlayStateProperty, which is given this fragment, starting from
     * stoppedState.
     */
    private var playState: Int by PlayStateProperty(this, stoppedState, this)

    private var detail: BookDetailEntity? = null
    private var voiceList: List<UiBookVoiceEntity> = emptyList()

    /**
     * Read on each use, so it follows whichever child CurrentChild holds at that moment; it is
     * empty when there is none.
     */
    private val childId get() = CurrentChild.child?.id ?: ""

    init {
        viewGenerator = {
            scrollView {
                verticalLayout {
                    gravity = Gravity.CENTER_HORIZONTAL
                    setPadding(dip(16), dip(16), dip(16), dip(16))
                    cover = imageView { scaleType = ImageView.ScaleType.CENTER_CROP }
                    cover.layoutParams = LinearLayout.LayoutParams(dip(150), dip(150))
                    name = textView { textSize = 18f; gravity = Gravity.CENTER }
                    firstTime = textView { visibility = View.GONE }
                    voices = verticalLayout { }
                    linearLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        iconView = imageView { }
                        playView = imageView { setImageResource(R.drawable.icon_story_play) }
                        pauseView = imageView { setImageResource(R.drawable.icon_story_stop) }
                        onClick { togglePlay() }
                    }
                    linearLayout {
                        recordButton = textView(str(R.string.audio_record_button_start_record)) { gravity = Gravity.CENTER }
                        // recordButton's behaviour comes from BookDetailButtonSetup, which is
                        // given the enclosing row and this fragment.
                        BookDetailButtonSetup(this, this@BookDetailFragment).invoke(recordButton)
                    }.lparams { width = matchParent }
                }
            }
        }
    }

    override fun initViews() {
        // Assigning the state again runs the delegate's setter at startup, before any load.
        playState = stoppedState
        refresh()
    }

    /** Reloads the detail with its voices, and the first-time record flag. */
    fun refresh() {
        if (bookId.isBlank()) return
        // The last flag is true only when a book tag is present outside record mode: a tag in
        // detail mode gives true, a tag in record mode gives false.
        presenter.loadBookDetail(childId, bookId, bookTag, 0, bookTag.isNotEmpty() && !isRecordMode)
        presenter.loadFirstTimeRecord(childId, bookId)
    }

    override fun onResume() {
        super.onResume()
        presenter.onPrimaryAction()
    }

    override fun onPause() {
        super.onPause()
        presenter.onSecondaryAction()
        // Leaving the screen stops audio that is playing or still loading; a paused state is left
        // as it is.
        if (playState == playingState || playState == loadingState) {
            AudioMediaManagerSingleton.stop()
            playState = stoppedState
        }
    }

    private fun togglePlay() {
        // Until a detail has arrived there are no pages, so the tap does nothing.
        val pages = detail?.pages ?: return
        // A tap while playing or loading acts as a pause: the player stops and the state becomes
        // pausedState; the next tap calls playList again.
        if (playState == playingState || playState == loadingState) {
            AudioMediaManagerSingleton.stop()
            playState = pausedState
            return
        }
        // The callbacks are assigned before playList, so the first start, completion or error
        // reaches this fragment; they replace whatever was assigned to the shared singleton
        // before.
        AudioMediaManagerSingleton.onStartPlay = { playState = playingState }
        AudioMediaManagerSingleton.onPlayComplete = { playState = stoppedState }
        AudioMediaManagerSingleton.onPlayError = { playState = stoppedState }
        // loadingState covers the time until onStartPlay fires.
        playState = loadingState
        AudioMediaManagerSingleton.playList(bookId, pages.map { it.downloadUrl })
    }

    override fun setPresenter(presenter: BookDetailContract.BookDetailPresenter) {
        boundPresenter = presenter
    }

    override fun showLoading() {
        showLoadingIndicator()
    }

    override fun hideLoading() {
        hideLoadingIndicator()
    }

    override fun showError(error: ErrorEntity) {
        hideLoadingIndicator()
        ToastHelper.show(error.message)
    }

    override fun showBookDetail(bookDetail: BookDetailEntity) {
        showContentView()
        detail = bookDetail
        cover.loadImage(bookDetail.pictureBook.coverUrl)
        name.text = bookDetail.pictureBook.name
        showVoices(bookDetail.voiceList)
        recordButton.isEnabled = true
    }

    override fun showFirstTimeRecord(firstTimeRecordEntity: IsFirstTimeRecordEntity) {
        firstTime.visibility = if (firstTimeRecordEntity.isFirstTime) View.VISIBLE else View.GONE
    }

    override fun showMessage(message: String) {
        ToastHelper.show(message)
    }

    /** The voices reloaded by the record button: the recording screen opens with the book. */
    override fun showVoiceList(list: List<UiBookVoiceEntity>) {
        hideLoadingIndicator()
        showVoices(list)
        // The voices are shown even when no detail has arrived, but only a loaded detail opens
        // RecordActivity, by class name, with the detail and book tag as extras.
        val book = detail ?: return
        startActivity(Intent().setClassName(activity, "ai.ling.luka.app.unit.ugc.RecordActivity")
            .putExtra("book_detail", book).putExtra("key_bookTag", bookTag))
    }

    override fun showVoiceError(error: ErrorEntity) {
        showError(error)
    }

    override fun showSyncError(error: ErrorEntity) {
        showError(error)
    }

    /**
     * Rebuilds one row per voice on each call; the selected voice is drawn in the theme colour and
     * the others in the content colour.
     */
    private fun showVoices(list: List<UiBookVoiceEntity>) {
        voiceList = list
        voices.removeAllViews()
        list.forEach { voice ->
            voices.addView(TextView(activity).apply {
                text = voice.name
                setPadding(0, dip(8), 0, dip(8))
                setTextColor(ResourceManager.color(if (voice.isSelected) AppColor.MAIN_THEME else AppColor.MAIN_CONTENT))
                setOnClickListener { selectVoice(voice) }
            })
        }
    }

    private fun selectVoice(voice: UiBookVoiceEntity) {
        // Identity comparison marks exactly the tapped entry and clears every other; the rows are
        // then redrawn and the choice is synced with its tag and ugc id.
        voiceList.forEach { it.isSelected = it === voice }
        showVoices(voiceList)
        presenter.syncToDevice(childId, SyncToDeviceEntity(bookId, voice.tag, voice.ugcId))
    }
}
