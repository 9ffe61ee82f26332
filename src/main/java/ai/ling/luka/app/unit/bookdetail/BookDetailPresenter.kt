/*
 * Connects a book detail view to the book and user repositories. It loads voice lists and book
 * details, checks first-time recording status and syncs data to a device, passing each result or
 * error back to the view. Every request is an Rx chain subscribed to a fresh ErrorHandlingObserver
 * and held in one CompositeDisposable. loadBookDetail chains two requests: it fetches voices,
 * builds the UI voice list, picks a tag from it, then fetches the detail for that tag and attaches
 * the list.
 */
package ai.ling.luka.app.unit.bookdetail

import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.repo.BookRepository
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookDetailEntity
import ai.ling.luka.app.repo.entity.BookVoiceTypeWrapper
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.IsFirstTimeRecordEntity
import ai.ling.luka.app.repo.entity.UiBookVoiceEntity
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.repo.entity.request.SyncToDeviceEntity
import ai.ling.luka.app.repo.entity.voiceTagUgc
import ai.ling.luka.app.rx.ErrorHandlingObserver

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class BookDetailPresenter(val view: BookDetailContract.BookDetailView) : BookDetailContract.BookDetailPresenter {

    /**
     * clear() disposes every held subscription but leaves the composite usable, so loads started
     * afterwards are still tracked.
     */
    private val disposables = CompositeDisposable()

    // a new observer for every request, so that one cancelled on pause leaves later ones working
    private val bookDetailObserver get() = ErrorHandlingObserver<BookDetailEntity>({
        view.showBookDetail(it)
    }, {
        view.showError(it)
    })

    /**
     * On success the sync only hides loading; the returned list is ignored.
     */
    private val syncObserver get() = ErrorHandlingObserver<List<Empty>>({
        view.hideLoading()
    }, {
        view.showSyncError(it)
    })

    private val firstTimeObserver get() = ErrorHandlingObserver<IsFirstTimeRecordEntity>({
        view.showFirstTimeRecord(it)
    }, {
        view.showError(it)
    })

    private val voiceListObserver get() = ErrorHandlingObserver<List<UiBookVoiceEntity>>({
        view.showVoiceList(it)
    }, {
        view.showVoiceError(it)
    })

    /**
     * Holds the list built by the last loadBookDetail call. loadVoicesForRecording builds its own
     * list and never updates this field.
     */
    private var voiceList: List<UiBookVoiceEntity> = emptyList()

    init {
        // The view gets this presenter as soon as it is constructed.
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
        // Cancels every request still in flight, and their observers receive nothing more.
        disposables.clear()
    }

    override fun loadFirstTimeRecord(childId: String, bookId: String) {
        // Blank ids make this a silent no-op, with no message to the view.
        if (childId.isNotBlank() && bookId.isNotBlank()) {
            // User data is fetched first and discarded, so the record request starts only after it
            // succeeds, and its failure reaches showError.
            disposables.add(UserRepository.fetchUserData().flatMap { _: UserDataEntity ->
                BookRepository.getFirstTimeRecord(childId, bookId)
            }.subscribeWith(firstTimeObserver))
        }
    }

    override fun loadVoicesForRecording(childId: String, bookId: String, tag: String) {
        // An empty bookId returns silently, but a blank childId shows a message. A bookId of
        // spaces passes this check.
        if (bookId.isEmpty()) return
        if (childId.isBlank()) {
            view.showMessage("没有孩子信息")
            return
        }
        // Loading is shown when the chain is subscribed, before the request goes out.
        disposables.add(BookRepository.getBookVoices(childId, bookId, tag).doOnSubscribe { _: Disposable ->
            view.showLoading()
        }.map { voiceTypes: BookVoiceTypeWrapper ->
            createVoiceList(childId, bookId, voiceTypes)
        }.subscribeWith(voiceListObserver))
    }

    override fun loadBookDetail(childId: String, bookId: String, voiceTag: String, index: Int, selectFirst: Boolean) {
        if (bookId.isEmpty()) return
        if (childId.isBlank()) {
            view.showMessage("没有孩子信息")
            return
        }
        // The tag goes to the server only when selectFirst is set. Otherwise an empty tag is sent
        // and the server's selection decides.
        disposables.add(BookRepository.getBookVoices(childId, bookId, if (selectFirst) voiceTag else "").flatMap { voiceTypes: BookVoiceTypeWrapper ->
            voiceList = createVoiceList(childId, bookId, voiceTypes)
            var selectVoiceTag = voiceTag
            // Without the given tag, use the tag of the selected non-UGC voice
            if (!selectFirst) {
                // The last selected non-UGC voice wins. If none matches, voiceTag is kept as
                // passed.
                voiceList.forEach {
                    if (it.isSelected && it.tag != voiceTagUgc) {
                        selectVoiceTag = it.tag
                    }
                }
            }
            // The detail is fetched for the chosen tag, so it matches the voice marked selected.
            BookRepository.getBookDetail(childId, bookId, selectVoiceTag)
        }.map { detail: BookDetailEntity ->
            detail.voiceList = voiceList
            detail
        }.subscribeWith(bookDetailObserver))
    }

    override fun syncToDevice(childId: String, syncData: SyncToDeviceEntity) {
        if (childId.isBlank()) {
            // Unlike the other loads, this reports a missing child through showError with code 1.
            view.showError(ErrorEntity(1, "没有孩子信息"))
            return
        }
        disposables.add(BookRepository.syncDevice(childId, syncData).doOnSubscribe { _: Disposable ->
            view.showLoading()
        }.subscribeWith(syncObserver))
    }

    /**
     * Originals come first, then UGC recordings. An entry is selected when its id equals
     * voiceTypes.selected.
     */
    private fun createVoiceList(childId: String, bookId: String, voiceTypes: BookVoiceTypeWrapper): List<UiBookVoiceEntity> {
        val voices = mutableListOf<UiBookVoiceEntity>()
        // Without a logged-in user the identity is empty, and the ownership test below compares
        // against that.
        val userIdentity = UserRepository.user?.id ?: ""

        voiceTypes.originals.forEach {
            // This edits the original entity's name in place.
            it.name = it.name.replace("Luka", "").replace("luka", "")
            voices.add(UiBookVoiceEntity(userIdentity, childId, bookId, it.voiceName, it.tag, null, null, voiceTypes.selected == it.id, null, it.canFollow))
        }

        val userBasePath = BookCacheFiles.ugcDir
        // A null ugcs or data adds no UGC entries.
        voiceTypes.ugcs?.data?.let {
            it.forEach {
                // The last argument is true only for recordings whose userId matches the current
                // user.
                voices.add(UiBookVoiceEntity(userIdentity, it.childId, it.bookId, it.userIdentity, userBasePath, it.downloadUrl, it.id, voiceTypes.selected == it.id, it.userId == userIdentity))
            }
        }
        return voices
    }
}
