/*
 * Serves picture-book capture records for a child by combining the local Realm store with the book
 * API. fetchBooks requests a ten-item page, unwraps it to the server list and moves to the main
 * thread. It then zips that list with the current user's local books, and BookMerger updates or
 * creates local records and returns one child's books, newest first. The other members pass
 * straight through to BookCaptureDb or to single API calls delivered on the main thread.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.db.entity.StringWrapper
import ai.ling.luka.app.repo.api.BookApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.ApiBookCaptureEntity
import ai.ling.luka.app.repo.entity.ApiBookCaptureEntityWrapper
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookImageZipEntity
import ai.ling.luka.app.repo.entity.SupportBookEntity
import ai.ling.luka.app.repo.entity.captureStatusAllSet
import ai.ling.luka.app.repo.entity.captureStatusCapturing
import ai.ling.luka.app.repo.entity.captureStatusNoInfo
import ai.ling.luka.app.repo.entity.captureStatusStudying

import ai.ling.skel.utils.Logger

import io.realm.RealmResults

object BookCaptureRepository {
    /**
     * Returns the object itself, for callers that reach it through instance.
     */
    val instance get() = this

    private val bookApi: BookApi = ApiClient.createService(BookApi::class.java)

    fun findBookByIsbn(isbn: String) = BookCaptureDb.findByIsbn(isbn)

    fun findBookByUuid(uuid: String) = BookCaptureDb.queryByBookUuidAsync(uuid)

    fun saveBook(book: BookCaptureBook) = BookCaptureDb.saveBook(book)

    fun observeAllBooks() = BookCaptureDb.queryByCurrentUser()

    fun fetchBooks(childId: String, page: Int): io.reactivex.Observable<List<BookCaptureBook>> {
        // Page size is fixed at 10. zipWith pairs each server page with the local emission in the
        // same position, so each result needs an emission from both sources.
        return bookApi.getRecordBooks(childId, page, 10)
                .compose(ApiClient.responseTransformer())
                .map(RecordBooksMapper.instance)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .zipWith(observeAllBooks(), BookMerger(page, childId))
    }

    fun fetchBookImageZip(childId: String, bookId: String): io.reactivex.Observable<BookImageZipEntity> {
        return bookApi.getRecordBookImages(childId, bookId)
                .compose(ApiClient.responseTransformer())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    fun fetchSupportBook(childId: String, coverName: String): io.reactivex.Observable<SupportBookEntity> {
        return bookApi.checkBookByCover(childId, coverName)
                .compose(ApiClient.responseTransformer())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * Unwraps the API response to its recordBooks list; one shared instance is enough because it
     * keeps no state.
     */
    private class RecordBooksMapper : io.reactivex.functions.Function<ApiBookCaptureEntityWrapper, List<ApiBookCaptureEntity>> {

        companion object {
            @JvmField
            val instance = RecordBooksMapper()
        }

        override fun apply(t: ApiBookCaptureEntityWrapper): List<ApiBookCaptureEntity> {
            return extractRecordBooks(t)
        }

        private fun extractRecordBooks(wrapper: ApiBookCaptureEntityWrapper) = wrapper.recordBooks
    }

    /**
     * Merges one server page with local records. page decides whether local books join the result,
     * and childId is stamped on books created from server data.
     */
    private class BookMerger(
            private val page: Int,
            private val childId: String
    ) : io.reactivex.functions.BiFunction<List<ApiBookCaptureEntity>, RealmResults<BookCaptureBook>, List<BookCaptureBook>> {

        override fun apply(t1: List<ApiBookCaptureEntity>, t2: RealmResults<BookCaptureBook>): List<BookCaptureBook> {
            return mergeBookLists(t1, t2)
        }

        /**
         * 合并从服务端和本地获得的内容，规则如下：
         *
         * 1.如果第一页，就加上本地数据库的 2.本地数据库和服务端都提供了uuid时，用服务端更新
         * 3.本地数据库提供了uuid，但服务端没有时，保留当前信息
         * 4.服务端提供了uuid，但本地没有时，此时建立信息并存到数据库中
         */
        private fun mergeBookLists(list: List<ApiBookCaptureEntity>, au1: RealmResults<BookCaptureBook>): List<BookCaptureBook> {
            val result = mutableListOf<BookCaptureBook>()
            // On page 1 the result starts with every local book, so later pages add only books new
            // to this device.
            if (page == 1) {
                result.addAll(au1.toList())
            }

            // Builds the union of uuids, server order first and then local-only ones. A local uuid
            // already listed by the server is not added again.
            val uuids = mutableListOf<String>()
            list.forEach { uuids.add(it.uuid) }
            au1.forEach {
                if (uuids.contains(it.bookUuid).not()) {
                    uuids.add(it.bookUuid)
                }
            }

            // 1.服务端有的，本地有，用服务端更新
            // 2.服务端有的，本地没有的，用服务端直接
            // 3.服务端没有的，本地有的，保留当前信息
            uuids.forEach {
                when {
                    // A book on both sides is updated in place but not added to the result here,
                    // so on pages after the first it is absent from the returned list.
                    au1.any { book -> book.bookUuid == it } && list.any { book -> book.uuid == it } -> {
                        Logger.log("bookUuid = $it, 本地服务端都有")
                        val realm = BookCaptureDb.getRealm()
                        // The field changes below are Realm writes, so they must sit between begin
                        // and commit.
                        realm.beginTransaction()
                        val book = au1.find {  book -> book.bookUuid == it }
                        if (book != null) {
                            val serverBook = list.find { book -> book.uuid == it }
                            book.bookId = serverBook?.bookId
                            book.contentUrl = serverBook?.contentJsonUrl ?: ""
                            // updatedAt keeps the later of the two, with null counting as 0:
                            // server 200 against local 150 gives 200, while server 100 leaves 150.
                            val serverTime = serverBook?.updatedAt ?: 0
                            val localTime = book.updatedAt ?: 0
                            if (serverTime > localTime) {
                                book.updatedAt = serverTime
                            }
                            // Studying and all-set follow the server in either direction. Once the
                            // first rule moves studying to all-set, the second cannot undo it,
                            // because the server status is then all-set.
                            if (book.captureStatus == captureStatusStudying && serverBook?.status == captureStatusAllSet) {
                                book.captureStatus = captureStatusAllSet
                            }
                            if (book.captureStatus == captureStatusAllSet && serverBook?.status == captureStatusStudying) {
                                book.captureStatus = captureStatusStudying
                            }
                            // Capturing or no-info take whatever status the server reports; other
                            // local statuses are left unchanged.
                            if (book.captureStatus == captureStatusCapturing || book.captureStatus == captureStatusNoInfo) {
                                serverBook?.status?.let { book.captureStatus = it }
                            }
                        }
                        realm.commitTransaction()
                        realm.close()
                    }

                    // Local-only books stay as they are; on page 1 they are already in the result.
                    au1.any { book -> book.bookUuid == it } -> Logger.log("bookUuid = $it, 服务端没有，本地有")

                    list.any { book -> book.uuid == it } -> {
                        Logger.log("bookUuid = $it, 本地没有，服务端有")
                        val serverBook = list.find { book -> book.uuid == it }
                        if (serverBook != null) {
                            // A server-only book becomes a new local record built from the server
                            // fields and the merger's childId. It is added to the result on every
                            // page.
                            val localBook = BookCaptureBook(it)
                            localBook.childId = childId
                            localBook.bookId = serverBook.bookId
                            localBook.bookName = serverBook.name
                            localBook.pressName = serverBook.press
                            localBook.bookTags.addAll(serverBook.booksTag.map { StringWrapper(it) })
                            localBook.captureStatus = serverBook.status
                            localBook.coverUrl = serverBook.coverUrl
                            localBook.contentUrl = serverBook.contentJsonUrl ?: ""
                            localBook.contentJsonMd5 = serverBook.contentJsonMd5 ?: ""
                            localBook.updatedAt = serverBook.updatedAt
                            // The save is subscribed without callbacks, so its completion or error
                            // is not observed here.
                            saveBook(localBook).subscribe()
                            result.add(localBook)
                        }
                    }

                }
            }
            // Only the current child's books are returned, ordered by updatedAt with the newest
            // first.
            return result.filter { it.childId == CurrentChild.child?.id }
                    .sortedWith(UpdatedAtComparator())
        }

        class UpdatedAtComparator : Comparator<BookCaptureBook> {

            override fun compare(o1: BookCaptureBook, o2: BookCaptureBook): Int {
                // The arguments are swapped to give descending order. compareValues ranks null
                // lowest, so books without updatedAt sort last: 300, 100, null.
                return compareValues(o2.updatedAt, o1.updatedAt)
            }
        }
    }
}
