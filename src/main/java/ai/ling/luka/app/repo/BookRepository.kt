/*
 * Exposes the book endpoints of BookApi as RxJava streams for the UI. Each method calls one
 * endpoint, passes the result through ApiClient.responseTransformer() and then moves delivery to
 * the Android main thread with observeOn, so subscribers can touch views directly. Calls that send
 * a body first tag their payload with a resource type in a LukaRequest ("bookshelf" or
 * "record_books") and then pass it through ApiClient.wrapRequest. A few calls also map the
 * response down to one field before delivery. Apart from the service instance and the bookTypes
 * list, no state is kept between calls.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.BookApi
import ai.ling.luka.app.repo.entity.BooKShelfEntity
import ai.ling.luka.app.repo.entity.BookDetailEntity
import ai.ling.luka.app.repo.entity.BookHomeEntity
import ai.ling.luka.app.repo.entity.BookListEntity
import ai.ling.luka.app.repo.entity.BookTypeEntity
import ai.ling.luka.app.repo.entity.BookVoiceTypeWrapper
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.IsFirstTimeRecordEntity
import ai.ling.luka.app.repo.entity.RecordBookIdEntity
import ai.ling.luka.app.repo.entity.ScanBookResult
import ai.ling.luka.app.repo.entity.SupportBookEntity
import ai.ling.luka.app.repo.entity.request.LukaRequest
import ai.ling.luka.app.repo.entity.request.ScanBookEntity
import ai.ling.luka.app.repo.entity.request.SyncToDeviceEntity
import ai.ling.luka.app.repo.entity.request.UploadBookInfo
import ai.ling.luka.app.repo.network.ApiClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object BookRepository {

    /**
     * Created once, when the object is first used, and shared by every method, so all book
     * requests go through this one service.
     */
    private val api = ApiClient.createService(BookApi::class.java)

    /**
     * Public mutable list that lives as long as the process; no method in this object reads or
     * fills it.
     */
    val bookTypes = ArrayList<BookTypeEntity>()

    /**
     * observeOn comes after compose, so any work done by responseTransformer runs before the
     * thread switch; only the subscriber's callbacks move to the main thread.
     */
    fun getBookHome(childId: String): Observable<BookHomeEntity> {
        return api.getBookHome(childId)
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * page and pageSize are forwarded unchanged, with no bounds check at this layer.
     */
    fun getBooksByCategory(
        childId: String,
        categoryId: String,
        page: Int,
        pageSize: Int
    ): Observable<BookListEntity> {
        return api.getBooksByCategory(childId, categoryId, page, pageSize)
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getBooksByTopic(
        childId: String,
        topicId: String,
        page: Int,
        pageSize: Int
    ): Observable<BookListEntity> {
        return api.getBooksByTopic(childId, topicId, page, pageSize)
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getBookDetail(
        childId: String,
        id: String,
        voiceTag: String
    ): Observable<BookDetailEntity> {
        return api.getBookDetail(childId, id, voiceTag)
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The scan payload is tagged "bookshelf" before wrapping, the same tag that syncDevice uses.
     */
    fun scanBook(scanBookData: ScanBookEntity): Observable<ScanBookResult> {
        return api.scanBook(ApiClient.wrapRequest(LukaRequest("bookshelf", scanBookData)))
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * pageSize defaults to 12 when callers omit it. The map keeps only the bookshelves field, so
     * the rest of the response is dropped before the UI sees it.
     */
    fun getBookshelves(childId: String, page: Int, pageSize: Int = 12): Observable<List<BooKShelfEntity>> {
        return api.getBookshelf(childId, page, pageSize)
            .compose(ApiClient.responseTransformer())
            .map { it.bookshelves }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The stream emits a list of Empty, so subscribers learn only whether the call succeeded or
     * failed.
     */
    fun syncDevice(childId: String, syncData: SyncToDeviceEntity): Observable<List<Empty>> {
        return api.syncToDevice(childId, ApiClient.wrapRequest(LukaRequest("bookshelf", syncData)))
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike getBookDetail, which returns the whole body, this narrows the response to its voices
     * field through map.
     */
    fun getBookVoices(childId: String, bookId: String, tag: String): Observable<BookVoiceTypeWrapper> {
        return api.getBookVoices(childId, bookId, tag)
            .compose(ApiClient.responseTransformer())
            .map { it.voices }
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getFirstTimeRecord(childId: String, bookId: String): Observable<IsFirstTimeRecordEntity> {
        return api.isFirstTimeRecord(childId, bookId)
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getSupportBook(childId: String, isbn: String): Observable<SupportBookEntity> {
        return api.checkBookByIsbn(childId, isbn)
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The request carries no child id, and the response is reduced to its plain list of tag
     * strings.
     */
    fun getCaptureTags(): Observable<List<String>> {
        return api.getBookTags()
            .compose(ApiClient.responseTransformer())
            .map { it.tags }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * uploadBookRecord, addBookRecords and updateBookRecords all send the same UploadBookInfo
     * tagged "record_books" and take the child id from it. They differ only in endpoint and
     * result: only this one returns the new record's id entity, and the other two emit a list of
     * Empty.
     */
    fun uploadBookRecord(bookInfo: UploadBookInfo): Observable<RecordBookIdEntity> {
        return api.createRecordBook(
            bookInfo.childId,
            ApiClient.wrapRequest(LukaRequest("record_books", bookInfo))
        )
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun addBookRecords(bookInfo: UploadBookInfo): Observable<List<Empty>> {
        return api.updateRecordBookPictures(
            bookInfo.childId,
            ApiClient.wrapRequest(LukaRequest("record_books", bookInfo))
        )
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateBookRecords(bookInfo: UploadBookInfo): Observable<List<Empty>> {
        return api.updateRecordBookInfo(
            bookInfo.childId,
            ApiClient.wrapRequest(LukaRequest("record_books", bookInfo))
        )
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
