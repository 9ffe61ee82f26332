/*
 * Runs the record screen's network, cache and Realm work, and reports the results to a
 * RecordDownloadView. Record lists are paged, with a shared page and fromStart state. Deleting a
 * record removes it from the server, then its cached files, then its Realm row. Uploading sends
 * the file to OSS, updates the voice on the server, and then clears the upload flags in Realm.
 * Each flow reports through one long-lived observer, and the single currentRecord or currentUpdate
 * field tells that observer which book the result belongs to.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.db.RecordBookDb
import ai.ling.luka.app.repo.OssRepository
import ai.ling.luka.app.repo.RecordRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.DownloadEntity
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.RecordEntity
import ai.ling.luka.app.repo.entity.request.BookRecord
import ai.ling.luka.app.repo.entity.request.UpdateVoiceEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.osslibrary.controller.OssController
import ai.ling.skel.utils.Logger


import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import io.realm.exceptions.RealmException

import java.io.File

class UgcPresenter(val view: RecordDownloadContract.RecordDownloadView)
    :
    RecordDownloadContract.RecordDownloadPresenter {
    override fun getDownloads(): MutableList<DownloadEntity>? {
        // If UserRepository.user is null, the comparison is against null, so only entries whose
        // userId equals null remain. A null list from the repository is returned as null.
        return RecordRepository.instance.getDownloadList()
            ?.filter { it.userId == UserRepository.user?.userId }
            ?.toMutableList()
    }

    override fun saveDownloads(downloadList: List<DownloadEntity>) {
        RecordRepository.instance.saveDownloadList(downloadList)
    }

    private var currentUpdate: UpdateVoiceEntity? = null
    private var currentRecord: BookRecord? = null
    private val disposables = CompositeDisposable()

    override fun onPrimaryAction() {
        disposables.add(saveObserver)
        disposables.add(cacheClearObserver)
        disposables.add(uploadObserver)
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }

    override fun refreshRecords(childId: String) {
        fromStart = true

        requestRecords(childId, 1)
        // The observer is added to the disposables only on refresh, after the request has already
        // subscribed it.
        disposables.add(recordListObserver)
    }

    override fun loadMoreRecords(childId: String) {
        fromStart = false
        // page changes only when a load succeeds. With page = 1, this requests page 2; if that
        // fails, page stays 1 and the next call asks for page 2 again.
        requestRecords(childId, page + 1)
    }

    private fun requestRecords(childId: String, page: Int) {
        // A blank id returns before subscribing, so the view gets neither records nor an error.
        if (childId.isBlank()) {
            Logger.error("ChildId不能为空")
            return
        }
        RecordRepository.instance.getRecords(childId, page, 12)
            .subscribe(recordListObserver)
    }

    override fun deleteRecord(bookRecord: BookRecord) {
        // savingIds skips a second delete for a book whose delete is still in flight. Both
        // saveObserver callbacks remove the id again.
        if (savingIds.contains(bookRecord.bookId)) return

        currentRecord = bookRecord
        savingIds.add(bookRecord.bookId)

        RecordRepository.instance.deleteBookRecord(bookRecord.childId, bookRecord)
            .subscribeOn(Schedulers.io())
            .map {
                // Cached book files are removed on the io thread, after the delete succeeds and
                // before the database row goes.
                BookCacheFiles.deleteBookFiles(bookRecord.bookId)
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Runs on the main thread after observeOn. Any failure is rewrapped as a
                // RealmException, so it reaches saveObserver's error callback and then
                // view.showDeleteError.
                try {
                    RecordBookDb.instance.deleteById(bookRecord.bookId)
                } catch (err: Exception) {
                    throw RealmException("Error occurred when delete voice from realm, book id = ${bookRecord.bookId} and reason is ${err.message}", err)
                }

                return@map it
            }
            .doOnNext { currentRecord = bookRecord }
            .doOnError { currentRecord = bookRecord }
            .subscribe(saveObserver)
    }

    override fun clearRecords(childId: String) {
        // Order matters here: the server clear goes first, then every cached book file, then the
        // child's Realm rows. If an earlier step fails, the later steps are skipped, and
        // cacheClearObserver hides loading in both outcomes.
        RecordRepository.instance.clearRecords(childId)
            .doOnSubscribe { view.showLoading() }
            .map {
                BookCacheFiles.clearCache()

                return@map it
            }.map {
                RecordBookDb.instance.deleteByChildId(childId)
                it
            }
            .subscribe(cacheClearObserver)
    }

    override fun uploadVoice(
        folder: String,
        file: File,
        updateData: UpdateVoiceEntity,
        onProgress: (current: Long, total: Long) -> Unit
    ) {
        // uploadingIds blocks a concurrent upload of the same book until uploadObserver removes
        // the id on success or error.
        if (uploadingIds.contains(updateData.bookId)) return

        currentUpdate = updateData
        uploadingIds.add(updateData.bookId)

        Logger.debug("""folder: $folder
                         file:  ${file.absolutePath}
                         md5: ${updateData.md5}
                        """)

        OssRepository.instance.getOss(updateData.childId)
            .observeOn(Schedulers.io())
            .map {
                OssController.initOssClient(PbrApplication.getContext(), it)
                OssController.uploadFile(folder, file, onProgress)
            }
            .flatMap {
                RecordRepository.instance.updateVoice(updateData)
            }
            .map {
                // The local file is deleted only after both the OSS upload and the server update
                // have succeeded.
                file.delete()

                val record = RecordBookDb.instance.findById(updateData.bookId)
                // When no Realm row exists for the book, the flag reset is skipped and the upload
                // still counts as a success.
                if (record != null) {
                    with(RecordBookDb.instance.getRealm()) {
                        beginTransaction()
                        record.needUpload = false
                        record.needDownload = false

                        commitTransaction()
                    }
                }

                return@map it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { currentUpdate = updateData }
            .doOnError { currentUpdate = updateData }
            .subscribe(uploadObserver)
    }

    private val uploadingIds: MutableList<String> = mutableListOf()
    private val savingIds: MutableList<String> = mutableListOf()

    private val saveObserver = ErrorHandlingObserver<List<Empty>>(
        { _ ->
            currentRecord?.apply {
                savingIds.remove(bookId)
                view.showRecordDeleted(this)
            }
        },
        { err ->
            currentRecord?.apply { savingIds.remove(bookId) }
            view.showDeleteError(err)
        })


    private val cacheClearObserver = ErrorHandlingObserver<List<Empty>>(
        {
            view.hideLoading()
        },
        {
            view.hideLoading()
            view.showClearError(it)
        }
    )

    private val uploadObserver =
        ErrorHandlingObserver<List<Empty>>(

            { _ ->
                Logger.debug("upload succeed")
                currentUpdate?.apply {
                    uploadingIds.remove(bookId)
                    view.showMessage(bookId)
                }
            },
            {
                // Errors from any stage arrive here: fetching OSS credentials, uploading the file,
                // updating the server, or writing to Realm.
                currentUpdate?.apply {
                    uploadingIds.remove(bookId)
                    view.showMessageError(bookId, it)
                    Logger.debug("upload failed. ${it.message}")
                }
            }
        )

    private var page = 1
    private var fromStart = true
    private val recordListObserver =
        ErrorHandlingObserver<List<RecordEntity>>(
            {
                // fromStart is read when the result arrives, so the flag set by the most recent
                // refresh or load-more call decides whether the list replaces or extends the
                // view's records.
                if (fromStart) {
                    view.showRecords(it)
                    page = 1
                } else {
                    view.appendRecords(it)
                    page++
                }
            },
            {
                if (fromStart) view.showError(it) else view.showLoadMoreError(it)
            }
        )

    /**
     * Kotlin runs this after all the property initializers above, so every observer and collection
     * is ready before the view can call back.
     */
    init {
        view.setPresenter(this)
    }
}
