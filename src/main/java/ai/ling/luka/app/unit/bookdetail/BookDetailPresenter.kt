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

class BookDetailPresenter(val view: BookDetailContract.View) : BookDetailContract.Presenter {

    private val disposables = CompositeDisposable()

    private val bookDetailObserver = ErrorHandlingObserver<BookDetailEntity>({
        view.showBookDetail(it)
    }, {
        view.showTitle(it.message)
    })

    private val syncObserver = ErrorHandlingObserver<List<Empty>>({
        view.showLoading()
    }, {
        view.showError(it)
    })

    private val firstTimeObserver = ErrorHandlingObserver<IsFirstTimeRecordEntity>({
        view.showFirstTimeRecord(it)
    }, {
        view.showSyncError(it)
    })

    private val voiceListObserver = ErrorHandlingObserver<List<UiBookVoiceEntity>>({
        view.showVoiceList(it)
    }, {
        view.showVoiceError(it)
    })

    /**
     * Holds the list built by the last loadVoices call. recordPlayback builds its own list and
     * never updates this field.
     */
    private var voiceList: List<UiBookVoiceEntity> = emptyList()

    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {
        disposables.a(bookDetailObserver)
        disposables.a(syncObserver)
        disposables.a(firstTimeObserver)
        disposables.a(voiceListObserver)
    }

    override fun onSecondaryAction() {
        // Once disposed, a CompositeDisposable immediately disposes anything added to it later.
        disposables.dispose()
    }

    override fun loadBookDetail(childId: String, bookId: String) {
        // If either ID is blank, nothing is requested and the view is not updated.
        if (childId.isNotBlank() && bookId.isNotBlank()) {
            UserRepository.fetchUserData().a { _: UserDataEntity ->
                BookRepository.getFirstTimeRecord(childId, bookId)
            }.subscribe(firstTimeObserver)
        }
    }

    override fun recordPlayback(childId: String, bookId: String, tag: String) {
        if (bookId.isEmpty()) return
        if (childId.isBlank()) {
            view.showTitle("没有孩子信息")
        }
        BookRepository.getBookVoices(childId, bookId, tag).a { _: Disposable ->
            view.hideLoading()
        }.b { voiceTypes: BookVoiceTypeWrapper ->
            createVoiceList(childId, bookId, voiceTypes)
        }.subscribe(voiceListObserver)
    }

    override fun loadVoices(childId: String, bookId: String, voiceTag: String, index: Int, selectFirst: Boolean) {
        if (bookId.isEmpty()) return
        if (childId.isBlank()) {
            view.showTitle("没有孩子信息")
        }
        // The caller's tag is only sent when selectFirst is set. Otherwise an empty tag is sent
        // and the tag is picked from the returned list.
        BookRepository.getBookVoices(childId, bookId, if (selectFirst) voiceTag else "").a { voiceTypes: BookVoiceTypeWrapper ->
            voiceList = createVoiceList(childId, bookId, voiceTypes)
            var selectVoiceTag = voiceTag
            // Without the given tag, use the tag of the selected non-UGC voice
            if (!selectFirst) {
                // If several non-UGC voices are selected, the last one wins. If none is selected,
                // voiceTag stays as passed.
                voiceList.forEach {
                    if (it.isSelected && it.tag != voiceTagUgc) {
                        selectVoiceTag = it.tag
                    }
                }
            }
            BookRepository.getBookDetail(childId, bookId, selectVoiceTag)
        }.b { detail: BookDetailEntity ->
            detail.voiceList = voiceList
            detail
        }.subscribe(bookDetailObserver)
    }

    override fun syncToDevice(childId: String, syncData: SyncToDeviceEntity) {
        if (childId.isBlank()) {
            view.showError(ErrorEntity(1, "没有孩子信息"))
        }
        BookRepository.syncDevice(childId, syncData).a { _: Disposable ->
            view.hideLoading()
        }.subscribe(syncObserver)
    }

    private fun createVoiceList(childId: String, bookId: String, voiceTypes: BookVoiceTypeWrapper): List<UiBookVoiceEntity> {
        val voices = mutableListOf<UiBookVoiceEntity>()
        val userIdentity = UserRepository.user?.id ?: ""

        voiceTypes.originals.forEach {
            // Only "Luka" and "luka" are removed. For example, "LUKA" stays. This changes the
            // original entries in place.
            it.name = it.name.replace("Luka", "").replace("luka", "")
            // Original voices always come before UGC voices in the list.
            voices.add(UiBookVoiceEntity(userIdentity, childId, bookId, it.voiceName, it.tag, null, null, voiceTypes.selected == it.id, null, it.canFollow))
        }

        val userBasePath = BookCacheFiles.ugcDir
        // If ugcs or its data is null, no UGC entries are added.
        voiceTypes.ugcs?.data?.let {
            it.forEach {
                voices.add(UiBookVoiceEntity(userIdentity, it.childId, it.bookId, it.userIdentity, userBasePath, it.downloadUrl, it.id, voiceTypes.selected == it.id, it.userId == userIdentity))
            }
        }
        return voices
    }
}
