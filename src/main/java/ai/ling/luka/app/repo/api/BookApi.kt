/*
 * Retrofit endpoints for a child's picture books: scanning, the home page and shelf, listings by
 * category or topic, details and voices, syncing to the robot, and the lifecycle of user-recorded
 * books. Every call returns an Observable of LukaResponse. Paged calls send pageNumber and
 * pageCapacity as page[number] and page[size]. Recorded books are created with one POST that
 * answers with a RecordBookIdEntity. Their info and pictures are then changed by two PUTs on fixed
 * paths with no book id segment. Their images are fetched by a GET that names the book in its
 * path.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.ApiBookCaptureEntityWrapper
import ai.ling.luka.app.repo.entity.BookCaptureTagWrapper
import ai.ling.luka.app.repo.entity.BookDetailEntity
import ai.ling.luka.app.repo.entity.BookHomeEntity
import ai.ling.luka.app.repo.entity.BookImageZipEntity
import ai.ling.luka.app.repo.entity.BookListEntity
import ai.ling.luka.app.repo.entity.BookShelfWrapper
import ai.ling.luka.app.repo.entity.BookVoiceWrapper
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.IsFirstTimeRecordEntity
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.entity.RecordBookIdEntity
import ai.ling.luka.app.repo.entity.ScanBookResult
import ai.ling.luka.app.repo.entity.SupportBookEntity
import ai.ling.luka.app.repo.entity.request.LukaRequestWrapper
import ai.ling.luka.app.repo.entity.request.ScanBookEntity
import ai.ling.luka.app.repo.entity.request.SyncToDeviceEntity
import ai.ling.luka.app.repo.entity.request.UploadBookInfo

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface BookApi {
    // 扫描绘本
    @POST("app-richscan")
    fun scanBook(@Body body: LukaRequestWrapper<ScanBookEntity>): Observable<LukaResponse<ScanBookResult>>

    // 获取绘本首页
    @GET("children/{child}/picture-book-home")
    fun getBookHome(@Path("child") childId: String): Observable<LukaResponse<BookHomeEntity>>

    // 绘本列表(目前的绘本书架)
    @GET("children/{child}/bookshelf")
    fun getBookshelf(
        @Path("child") childId: String,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int
    ): Observable<LukaResponse<BookShelfWrapper>>

    // 绘本同步到机器人
    @POST("children/{child}/bookshelf/voice")
    fun syncToDevice(
        @Path("child") childId: String,
        @Body body: LukaRequestWrapper<SyncToDeviceEntity>
    ): Observable<LukaResponse<List<Empty>>>

    // 首次录制
    @GET("children/{child}/ugc-first-time/picture-books/{picture-book}")
    fun isFirstTimeRecord(
        @Path("child") childId: String,
        @Path("picture-book") bookId: String
    ): Observable<LukaResponse<IsFirstTimeRecordEntity>>

    // 分类ID获取绘本列表
    @GET("children/{child}/picture-books")
    fun getBooksByCategory(
        @Path("child") childId: String,
        @Query("filter[category_id]") categoryId: String,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int
    ): Observable<LukaResponse<BookListEntity>>

    // 获取绘本详情
    @GET("children/{child}/picture-books/{picture-book}/{voice_tag}")
    fun getBookDetail(
        @Path("child") childId: String,
        @Path("picture-book") bookId: String,
        @Path("voice_tag") voiceTag: String
    ): Observable<LukaResponse<BookDetailEntity>>

    /**
     * Pages through the child's recorded books, so pageNumber=2 and pageCapacity=20 go out as
     * page[number]=2 and page[size]=20, like the other paged listings here.
     */
    @GET("children/{child}/record-books")
    fun getRecordBooks(
        @Path("child") childId: String,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int
    ): Observable<LukaResponse<ApiBookCaptureEntityWrapper>>

    /**
     * The path has no child segment, so the request is identical whichever child is active.
     */
    @GET("picture-book/tags")
    fun getBookTags(): Observable<LukaResponse<BookCaptureTagWrapper>>

    // 创建录制绘本
    @POST("children/{child}/record-book")
    fun createRecordBook(
        @Path("child") childId: String,
        @Body body: LukaRequestWrapper<UploadBookInfo>
    ): Observable<LukaResponse<RecordBookIdEntity>>

    /**
     * Shares its UploadBookInfo body and path style with updateRecordBookPictures. The two differ
     * only in the final info or picture segment, and neither path names a book, so the body is the
     * only per-book input.
     */
    @PUT("children/{child}/record-books/info")
    fun updateRecordBookInfo(
        @Path("child") childId: String,
        @Body body: LukaRequestWrapper<UploadBookInfo>
    ): Observable<LukaResponse<List<Empty>>>

    /**
     * Same request shape as updateRecordBookInfo, sent to the picture segment instead. The reply
     * data is typed as a list of Empty.
     */
    @PUT("children/{child}/record-books/picture")
    fun updateRecordBookPictures(
        @Path("child") childId: String,
        @Body body: LukaRequestWrapper<UploadBookInfo>
    ): Observable<LukaResponse<List<Empty>>>

    /**
     * Unlike the two updates above, this call names the recorded book in its path. Retrofit
     * URL-encodes bookId as a single segment.
     */
    @GET("children/{child}/record-books/{record_book_id}/images")
    fun getRecordBookImages(
        @Path("child") childId: String,
        @Path("record_book_id") bookId: String
    ): Observable<LukaResponse<BookImageZipEntity>>

    /**
     * Shares its endpoint with checkBookByIsbn; only the query name differs. A cover lookup
     * therefore sends cover=... where the ISBN lookup sends isbn=..., and both answer with
     * SupportBookEntity.
     */
    @GET("children/{child}/picture-book/check")
    fun checkBookByCover(
        @Path("child") childId: String,
        @Query("cover") cover: String
    ): Observable<LukaResponse<SupportBookEntity>>

    /**
     * The ISBN travels as a String query value. This keeps leading zeros and a trailing X check
     * character that a numeric type would lose.
     */
    @GET("children/{child}/picture-book/check")
    fun checkBookByIsbn(
        @Path("child") childId: String,
        @Query("isbn") isbn: String
    ): Observable<LukaResponse<SupportBookEntity>>

    // 主题ID获取绘本列表
    @GET("children/{child}/picture-books")
    fun getBooksByTopic(
        @Path("child") childId: String,
        @Query("filter[topic_ids]") topicId: String,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageCapacity: Int
    ): Observable<LukaResponse<BookListEntity>>

    // 获取绘本录音列表
    @GET("children/{child}/picture-books/{picture-book}/voices")
    fun getBookVoices(
        @Path("child") childId: String,
        @Path("picture-book") bookId: String,
        @Query("tag") tag: String
    ): Observable<LukaResponse<BookVoiceWrapper>>

}
