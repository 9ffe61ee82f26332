/*
 * Shows a child's captured books with paged loading, fetches one book's image zip, and uploads a
 * replacement voice recording. A single shared observer handles both the first load and load-more,
 * and the refreshing flag, set just before each subscription, decides whether the results replace
 * or extend the view's list. The voice upload first fetches OSS credentials and uploads the file
 * on the io scheduler. It then calls the server replace, clears the local record book's sync
 * flags, and reports back on the main thread.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.db.RecordBookDb
import ai.ling.luka.app.repo.BookCaptureRepository
import ai.ling.luka.app.repo.OssRepository
import ai.ling.luka.app.repo.RecordRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookImageZipEntity
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.repo.entity.request.UpdateVoiceEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.osslibrary.controller.OssController
import ai.ling.skel.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import java.io.File
import java.util.ArrayList

class BookCapturePresenterImpl(
    val view: BookUploadContract.View2
) : BookUploadContract.Presenter {

    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Next page for load-more to request; it changes only when a fetch returns books.
     */
    private var page = 1
    /**
     * Written just before each subscription and read by the shared observer to choose between the
     * refresh and append callbacks for both results and errors.
     */
    private var refreshing = true

    private val bookListObserver = ErrorHandlingObserver<List<BookCaptureBook>>({ books ->
        val realm = BookCaptureDb.instance.getRealm()
        // Copies are taken before realm.close() at the end of this callback so the view can still
        // read the books afterwards.
        val list = copyManagedBooks(realm, books)
        if (refreshing) {
            view.showBooks(list)
        } else {
            view.showUpdatedBooks(list)
        }

        if (books.isNotEmpty()) {
            // Example: a refresh that returns books sets page to 2, and a non-empty load-more then
            // makes it 3. An empty page leaves it unchanged, so the same page is requested again
            // next time.
            if (refreshing) page = 2 else page++
        }
        realm.close()
    }, { error ->
        if (refreshing) {
            view.showLoadError(error)
        } else {
            view.showUpdateError(error)
        }
    })

    // Detaches managed books so they stay usable after the realm is closed.
    private fun copyManagedBooks(realm: Realm, books: List<BookCaptureBook>): List<BookCaptureBook> {
        val list = ArrayList<BookCaptureBook>()
        for (book in books) {
            if (!book.isManaged) {
                list.add(book)
                continue
            }
            list.add(realm.copyFromRealm(book))
        }
        return list
    }

    override fun loadBooks(childId: String) {
        refreshing = true
        // Always asks for page 1 whatever page holds; page is reset only if this returns books.
        BookCaptureRepository.instance.fetchBooks(childId, 1)
            .subscribe(bookListObserver)
    }

    override fun loadMoreBooks(childId: String) {
        refreshing = false
        BookCaptureRepository.instance.fetchBooks(childId, page)
            .subscribe(bookListObserver)
    }

    private val imageZipObserver = ErrorHandlingObserver<BookImageZipEntity>({
        view.showImageZip(it)
    }, {
        view.showImageZipError(it)
    })

    override fun fetchImageZip(childId: String, bookId: String) {
        BookCaptureRepository.instance.fetchBookImageZip(childId, bookId)
            .doOnSubscribe {
                view.showLoading()
            }
            .subscribe(imageZipObserver)
    }

    override fun uploadVoice(
        file: File,
        updateData: UpdateVoiceEntity,
        onProgress: (Long, Long) -> Unit
    ) {
        Logger.log("file:  ${file.absolutePath}\n                         md5: ${updateData.md5}\n                        ")

        // Each step runs only if the previous one succeeds, so a failed credential fetch or upload
        // never reaches the server replace and ends in showUploadError.
        OssRepository.instance.getOss(updateData.childId)
            .observeOn(Schedulers.io())
            .map { ossEntity ->
                OssController.initOssClient(PbrApplication.getInstance(), ossEntity)

                OssController.uploadFile("", file, onProgress)
            }.flatMap {
                RecordRepository.instance.replaceVoice(updateData)
            }.map {
                // The local file is removed only after the server has accepted the replacement.
                file.delete()

                // If no local record book has this id, the flag update is skipped but success is
                // still reported.
                RecordBookDb.instance.findById(updateData.bookId)?.let { book ->
                    RecordBookDb.instance.getRealm().let { realm ->
                        realm.beginTransaction()
                        book.needUpload = false
                        book.needDownload = false
                        realm.commitTransaction()
                        realm.close()
                    }
                }

                it
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(voiceUpdateObserver)
    }

    private val voiceUpdateObserver = ErrorHandlingObserver<List<Empty>>({
        view.hideLoading()
    }, {
        view.showUploadError(it)
    })

    /**
     * Property initializers run in declaration order before this block, so all three observers
     * exist before the view receives the presenter.
     */
    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {
        // Only the book list observer is tracked, so clearing the set in onSecondaryAction
        // disposes that subscription alone.
        disposables.add(bookListObserver)
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }

    override fun uploadImageZip() {
        // The result is only logged and never reaches the view.
        UserRepository.instance.fetchUserData("toCaptureListActivity")
            .subscribe(ErrorHandlingObserver<UserDataEntity>({
                Logger.log("lukaVersion = ${it.robots?.firstOrNull()?.lukaVersion}")
            }, {
                Logger.error(it.message)
            }))
    }
}
