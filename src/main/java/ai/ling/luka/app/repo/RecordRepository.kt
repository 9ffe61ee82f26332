/*
 * Lists a child's recorded picture books from the server, merges them with books stored locally,
 * and sends delete, clear, update and create requests for them. getRecords passes each server page
 * through ChildUgcsMapper. On page 1 the mapper pulls the child's local books from RecordBookDb
 * and combines them via mergeRecords, which sets the upload, download and new-version flags and
 * sorts newest first. A separate download list is kept as JSON in FileCache under one fixed key,
 * written by saveDownloadList and read back by getDownloadList.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.db.RecordBookDb
import ai.ling.luka.app.db.entity.RealmRecordBookEntity
import ai.ling.luka.app.repo.api.UgcApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.DownloadEntity
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.RecordEntity
import ai.ling.luka.app.repo.entity.RecordEntityWrapper
import ai.ling.luka.app.repo.entity.request.BookRecord
import ai.ling.luka.app.repo.entity.request.LukaRequest
import ai.ling.luka.app.repo.entity.request.UpdateVoiceEntity
import ai.ling.repo.FileCache
import ai.ling.repo.util.JsonUtils
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.Observable

object RecordRepository {
    val instance get() = this
    private const val downloadListKey = "key_download_list"
    private val recordApi = ApiClient.createService(UgcApi::class.java)
    private val cache = FileCache.getDefault()
    private val gson = JsonUtils.gson
    /**
     * TypeToken keeps the generic List<DownloadEntity> type that erasure would otherwise drop, so
     * Gson can build DownloadEntity elements on read.
     */
    private val downloadListType = object : TypeToken<List<DownloadEntity>>() {}.type
    fun getRecords(childId: String, page: Int, pageSize: Int): Observable<List<RecordEntity>> {
        return recordApi.getUgcs(childId, page, pageSize)
            .compose(ApiClient.responseTransformer<RecordEntityWrapper>())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ChildUgcsMapper(page, childId))
    }

    fun deleteBookRecord(childId: String, bookRecord: BookRecord): Observable<List<Empty>> {
        // Sends a one-element request list built with wrapRequestList, unlike the single wrapped
        // requests used by the voice methods.
        return recordApi.removeUgcPictureBooks(
            childId,
            ApiClient.wrapRequestList(listOf(LukaRequest("child-ugcs", bookRecord, "")))
        ).compose(ApiClient.responseTransformer<List<Empty>>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun clearRecords(childId: String): Observable<List<Empty>> {
        return recordApi.deleteUgcPictureBooks(childId)
            .compose(ApiClient.responseTransformer<List<Empty>>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateVoice(updateData: UpdateVoiceEntity): Observable<List<Empty>> {
        // updateVoice and replaceVoice build the same request from updateData and differ only in
        // the endpoint. This one calls updateUgcPictureBooks, while replaceVoice calls
        // createUgcRecordBook.
        return recordApi.updateUgcPictureBooks(
            updateData.childId,
            ApiClient.wrapRequest(LukaRequest("child-ugcs", updateData, ""))
        ).compose(ApiClient.responseTransformer<List<Empty>>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun replaceVoice(updateData: UpdateVoiceEntity): Observable<List<Empty>> {
        return recordApi.createUgcRecordBook(
            updateData.childId,
            ApiClient.wrapRequest(LukaRequest("child-ugcs", updateData, ""))
        ).compose(ApiClient.responseTransformer<List<Empty>>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun saveDownloadList(downloadList: List<DownloadEntity>) {
        // Overwrites any list saved earlier under the same key.
        cache.putString(downloadListKey, gson.toJson(downloadList))
    }

    fun getDownloadList(): List<DownloadEntity>? {
        // The nullable return type covers Gson returning null when it is given a null input
        // string.
        return gson.fromJson<List<DownloadEntity>>(cache.getString(downloadListKey), downloadListType)
    }

    private fun mergeRecords(
        list: List<RecordEntity>,
        list1: List<RealmRecordBookEntity>
    ): List<RecordEntity> {
        val mergeList: MutableList<RecordEntity> = ArrayList()
        mergeList.addAll(list)
        val userId = UserRepository.user?.userId ?: ""
        // Only local books whose userId matches the current user are merged. Each one is matched
        // to a server record whose bookId equals the local id.
        list1.filter { record -> record.userId == userId }.forEach { realmRecord ->
            val record = list.find { it.bookId == realmRecord.id }
            // A match is the same object that mergeList holds, because addAll copied references,
            // so the flag updates below show up in the returned list.
            if (record != null) {
                record.cacheDirName = realmRecord.cacheDirName ?: ""
                record.needUpload = realmRecord.needUpload
                // needDownload is true whenever the server md5 differs from the local md5.
                record.needDownload = record.md5 != realmRecord.md5
                // A server recordTime later than the local createdAt marks a newer version; for
                // example, 1700 against 1600 gives true. If either value fails to parse, the
                // NumberFormatException is caught and hasNewVersion is set to true.
                record.hasNewVersion = try {
                    record.recordTime.toLong() > realmRecord.createdAt.toLong()
                } catch (e: NumberFormatException) {
                    true
                }

            } else {
                // local book that the server does not know yet
                val record = RecordEntity(
                    "",
                    realmRecord.userId, realmRecord.childId, realmRecord.id,
                    recordTime = realmRecord.createdAt,
                    md5 = realmRecord.md5, name = realmRecord.name ?: "",
                    cover = realmRecord.coverUrl ?: ""
                )
                record.cacheDirName = realmRecord.cacheDirName ?: ""
                // The server does not list this book, so it is always marked for upload, while
                // needDownload keeps the local flag.
                record.needUpload = true
                record.needDownload = realmRecord.needDownload

                mergeList.add(record)
            }
        }
        // Returns a sorted copy, so callers get records with the largest recordTime first.
        return mergeList.sortedWith(RecordTimeComparator()).toMutableList()
    }

    /**
     * Sorts in descending order of recordTime. Because o2 is compared with o1, a record with
     * recordTime 200 comes before one with recordTime 100.
     */
    class RecordTimeComparator : Comparator<RecordEntity> {
        override fun compare(o1: RecordEntity, o2: RecordEntity): Int {
            return compareValues(o2.recordTime, o1.recordTime)
        }
    }

    private class ChildUgcsMapper(private val page: Int, private val childId: String) : Function<RecordEntityWrapper, List<RecordEntity>> {
        override fun apply(input: RecordEntityWrapper): List<RecordEntity> {
            return toRecords(input)
        }

        private fun toRecords(wrapper: RecordEntityWrapper): List<RecordEntity> {
            val list = wrapper.childUgcs
            // merge the locally stored books only on the first page
            return if (page == 1) {
                // Only page 1 merges local books, so local-only entries appear once instead of
                // repeating on every page. Later pages return the server list as it is.
                val recordList = RecordBookDb.findBooksByChildId(childId)
                mergeRecords(list, recordList)
            } else {
                list
            }
        }
    }
}
