/*
 * Backs the book-info form. It loads a stored book by UUID, fetches the capture tag list, and
 * creates or updates the server record for a book, showing loading and routing each outcome to the
 * view. createRecordBook and updateRecordBook both store their argument in currentBook, and the
 * success observers read that field, so the book acted on is whichever call ran last. After a
 * create, the book's status becomes captureStatusNoRecord in a Realm transaction, and the book is
 * saved locally and reported to analytics. After an update it is only saved locally. Observers are
 * fields built once and registered by onPrimaryAction.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.repo.BookCaptureRepository
import ai.ling.luka.app.repo.BookRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCaptureTagEntity
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.RecordBookIdEntity
import ai.ling.luka.app.repo.entity.captureStatusNoRecord
import ai.ling.luka.app.repo.entity.request.UploadBookInfo
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable

class FillBookInfoPresenter(
    val view: FillBookInfoContract.BookCaptureView
) : FillBookInfoContract.BookCapturePresenter {
    /**
     * Null until a create or update runs; if it is still null when a create succeeds, only the
     * record ID reaches the view.
     */
    private var currentBook: BookCaptureBook? = null

    private val subscriptions = CompositeDisposable()

    /**
     * An empty result list shows null rather than an error.
     */
    private val bookListObserver = ErrorHandlingObserver<List<BookCaptureBook>>(
        dataHandler = { view.showBook(it.firstOrNull()) }
    )

    private val tagsObserver = ErrorHandlingObserver<List<BookCaptureTagEntity>>(
        dataHandler = { view.showTags(it) },
        errorHandler = { view.showTagsError(it) }
    )

    private val recordIdObserver = ErrorHandlingObserver<RecordBookIdEntity>(
        dataHandler = {
            currentBook?.let { bookInfo ->
                // Mark the book as captured without a record before saving it
                val realm = BookCaptureDb.instance.getRealm()
                // Realm requires changes to its managed objects to happen inside a write
                // transaction, so the status change sits between begin and commit, and the realm
                // is closed right after.
                realm.beginTransaction()
                bookInfo.captureStatus = captureStatusNoRecord
                realm.commitTransaction()
                realm.close()
                // The local save is started and not observed; its outcome does not reach the view.
                BookCaptureDb.instance.saveBook(bookInfo).subscribe()

                AnalysisTracker.reportPoolEvent(
                    AnalysisEventPool.CaptureBookInfoFinish,
                    AnalysisTracker.bookName to bookInfo.bookName.orEmpty(),
                    AnalysisTracker.bookId to bookInfo.bookId.orEmpty(),
                    AnalysisTracker.bookTag to bookInfo.bookTags,
                    AnalysisTracker.bookPress to bookInfo.pressName.orEmpty(),
                    AnalysisTracker.bookIsbn to bookInfo.isbn
                )
            }
            view.showRecordBookId(it)
        },
        errorHandler = {
            view.showCreateError(it)
        }
    )

    private val emptyObserver = ErrorHandlingObserver<List<Empty>>(
        dataHandler = {
            currentBook?.let { bookInfo ->
                BookCaptureDb.instance.saveBook(bookInfo).subscribe()
                // Runs only when currentBook is set, so an update success with no stored book
                // leaves the view unnotified.
                view.onBookUpdated()
            }
        },
        errorHandler = {
            view.showUpdateError(it)
        }
    )

    init {
        // 设置Presenter
        view.setPresenter(this)
    }

    override fun loadBook(bookUuid: String) {
        BookCaptureRepository.instance
            .findBookByUuid(bookUuid)
            .subscribe(bookListObserver)
    }

    override fun loadTags() {
        BookRepository.getCaptureTags()
            .doOnSubscribe(Consumer<Disposable> {
                view.showLoading() })
            .flatMap(TagEntityMapper)
            .subscribe(tagsObserver)
    }

    override fun createRecordBook(book: BookCaptureBook) {
        currentBook = book
        // currentBook is assigned before subscribing so recordIdObserver finds the book once the
        // server answers.
        BookRepository
            .uploadBookRecord(book.toUploadInfo())
            .doOnSubscribe(Consumer<Disposable> { view.showLoading() })
            .subscribe(recordIdObserver)
    }

    override fun updateRecordBook(bookInfo: BookCaptureBook) {
        currentBook = bookInfo
        BookRepository
            .updateBookRecords(bookInfo.toUploadInfo())
            .doOnSubscribe(Consumer<Disposable> { view.showLoading() })
            .subscribe(emptyObserver)
    }

    /**
     * A null name or press becomes an empty string, tags are sent as their string values, and the
     * image zip and content JSON are sent by their MD5 names.
     */
    private fun BookCaptureBook.toUploadInfo() = UploadBookInfo(
        childId = childId,
        bookName = bookName.orEmpty(),
        isbn = isbn,
        pressName = pressName.orEmpty(),
        bookTags = bookTags.map { it.string }.toList(),
        bookUuid = bookUuid,
        coverName = coverName,
        imageZipName = imageZipMd5,
        contentJsonName = contentJsonMd5,
        bookId = bookId
    )

    override fun onPrimaryAction() {
        subscriptions.add(bookListObserver)
        subscriptions.add(tagsObserver)
        subscriptions.add(recordIdObserver)
        subscriptions.add(emptyObserver)
    }

    override fun onSecondaryAction() {
        subscriptions.clear()
    }

    /**
     * Wraps each tag string in one entity, keeping order; a list of "a" and "b" becomes two
     * entities, and an empty list emits an empty list.
     */
    private object TagEntityMapper : Function<List<String>, Observable<List<BookCaptureTagEntity>>> {
        override fun apply(t: List<String>): Observable<List<BookCaptureTagEntity>> {
            val result = mutableListOf<BookCaptureTagEntity>()
            t.forEach {
                result.add(BookCaptureTagEntity(it))
            }
            return Observable.just(result)
        }
    }
}
