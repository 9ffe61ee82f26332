/*
 * Uploads a captured book's three source files to OSS, then records their md5 values in the local
 * Realm store. saveBook fetches OSS credentials for the child. On an io thread it picks the files
 * whose md5 differs from the stored record, uploads each under a directory chosen by extension and
 * reports combined byte progress. When the running total reaches the size of all chosen files, the
 * stored md5 fields are updated. After the loop, the record's capture status or its remote book
 * record is updated. The cancelled flag, set by cancelSave and reset by each saveBook call, gates
 * those updates and the view callbacks.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.db.BookCaptureDb
import ai.ling.luka.app.repo.BookRepository
import ai.ling.luka.app.repo.OssRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCaptureSpecificData
import ai.ling.luka.app.repo.entity.SourceFilesProxy
import ai.ling.luka.app.repo.entity.captureStatusCapturing
import ai.ling.luka.app.repo.entity.captureStatusNoInfo
import ai.ling.luka.app.repo.entity.request.UploadBookInfo
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.osslibrary.controller.OssController
import ai.ling.osslibrary.entity.OssEntity
import ai.ling.skel.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class BookCapturePresenter(val view: BookCaptureContract.View2) :
    BookCaptureContract.Presenter {

    init {
        this.view.setPresenter(this)
    }

    // 所有 observable 的订阅都要记录在 disposable 里
    private val disposables = CompositeDisposable()

    /**
     * Only read by checks in this class; setting it makes no call into OssController, it only
     * changes which database, record and view updates run.
     */
    var cancelled = false
        private set

    /**
     * Record for the view's current book uuid as read at the start of the latest upload; null when
     * none was stored, which decides when SourceFilesProxy receives the file list.
     */
    private var currentBook: BookCaptureBook? = null

    /**
     * Receives, on the main thread, the stored record emitted at the end of saveBook; on success
     * it calls showProgress only when not cancelled, and on error it always hides progress.
     */
    private val uploadObserver =
        ErrorHandlingObserver<BookCaptureBook>(dataHandler = {
            if (!cancelled) {
                view.showProgress()
                Logger.info("upload finish")
            }
        }, errorHandler = { error ->
            view.hideProgress()
            Logger.info("upload error, ${error.message}")
        })

    override fun saveBook(
        childId: String,
        sourceFiles: List<File>,
        onProgress: (uploadSize: Long, totalSize: Long) -> Unit
    ) {
        if (sourceFiles.isNotEmpty()) {
            // Only a list of exactly three files starts an upload; an empty list or any other
            // count returns without doing anything.
            if (sourceFiles.size == 3) {
                //文件3个
                var totalSize = 0L
                val filesToUpload = arrayListOf<File>()
                var uploadedBytes = 0L
                var fileProgress = 0L
                cancelled = false
                OssRepository.getBookCaptureOss(childId)
                    .observeOn(Schedulers.io())
                    .map {
                        // Read on the io thread just before filtering so the md5 comparison uses
                        // the current stored values.
                        currentBook =
                            BookCaptureDb.findByBookUuid(view.getCurrentBookUuid()).firstOrNull()

                        // 只上传 md5 与已保存记录不同的文件
                        sourceFiles.filter {
                            // A file is skipped when its md5 equals the stored content json md5,
                            // the image zip md5 or the cover name without its jpg suffix; for
                            // example, a cover whose md5 matches the stored coverName stem is not
                            // uploaded again. With no stored record each comparison is against
                            // null.
                            BookCacheFiles.computeMd5(it) != currentBook?.contentJsonMd5
                                    && BookCacheFiles.computeMd5(
                                it
                            ) != currentBook?.imageZipMd5
                                    && BookCacheFiles.computeMd5(it) != currentBook?.coverName?.removeSuffix(
                                "." + BookCacheFiles.jpgExt
                            )
                        }.forEach {
                            filesToUpload.add(it)
                            // totalSize is the sum of the chosen files' lengths, the target
                            // uploadedBytes must reach before the completion work runs.
                            totalSize += it.length()
                        }

                        if (currentBook == null) {
                            SourceFilesProxy.targetSourceFiles = filesToUpload
                        }
                        it
                    }
                    .map {
                        // Builds the OSS client from the temporary credentials in the emitted item
                        // before any upload starts.
                        val ossEntity = OssEntity(
                            it.accesskeysecret, it.accesskeyid, it.expiration,
                            it.securitytoken, it.endpoint, it.bucket
                        )
                        OssController.initOssClient(PbrApplication.getInstance(), ossEntity)
                        filesToUpload.forEach { file ->
                            Logger.info("uploading file: ${file.absolutePath}")
                            // Reset per file because each callback's progress is measured against
                            // fileProgress, so every file's delta starts from zero.
                            fileProgress = 0L
                            //按文件类型上传到不同目录
                            val uploadPath = when (file.extension) {
                                BookCacheFiles.jsonExt -> it.recordBookContentJsonPath
                                BookCacheFiles.jpgExt -> it.recordBookCoverPath
                                else -> it.recordBookImagePath
                            }
                            OssController.uploadObject(
                                "$uploadPath${BookCacheFiles.computeMd5(file)}.${file.extension}",
                                file
                            ) { progress, _ ->
                                uploadedBytes += progress - fileProgress
                                fileProgress = progress
                                onProgress(uploadedBytes, totalSize)
                                // Reached once all chosen files have reported their full size; the
                                // md5 update and zip deletion happen here, not after the loop.
                                if (uploadedBytes == totalSize) {
                                    if (!cancelled) {
                                        //上传完毕,更新数据库文件MD5
                                        val book =
                                            BookCaptureDb.findByBookUuid(view.getCurrentBookUuid()).firstOrNull()
                                        // A record that existed at the start but is gone now makes
                                        // the uploaded list the target source files, like the case
                                        // handled before upload when no record existed.
                                        if (currentBook != null && book == null) {
                                            SourceFilesProxy.targetSourceFiles = filesToUpload
                                        }
                                        updateBookFileInfo(view.getCurrentBookUuid(), filesToUpload)
                                    }

                                    // Applies to the file whose callback brought the total to
                                    // totalSize, deleting it only when it is a zip.
                                    if (file.extension == BookCacheFiles.zipExt) file.delete()

                                }
                            }
                        }
                        // When nothing was chosen for upload, no status or remote record is
                        // touched and the stream just emits the stored record.
                        if (filesToUpload.isNotEmpty()) {
                            BookCaptureDb.findByBookUuid(view.getCurrentBookUuid()).firstOrNull()?.apply {
                                // A record without a bookId gets its capture status set in a Realm
                                // transaction: captureStatusCapturing if cancelled, otherwise
                                // captureStatusNoInfo.
                                if (bookId.isNullOrBlank()) {
                                    BookCaptureDb.getRealm().run {
                                        beginTransaction()
                                        if (cancelled) captureStatus =
                                            captureStatusCapturing else captureStatus =
                                            captureStatusNoInfo
                                        Logger.info("it.isManaged== ${this@apply.isManaged}")
                                        Logger.info("it.captureStatus== ${this@apply.captureStatus}")
                                        commitTransaction()
                                        close()
                                    }
                                } else {
                                    Logger.debug("it.bookId?.isNotBlank()....")
                                    // With a bookId and no cancel, the record's fields are sent
                                    // through BookRepository.addBookRecords; the md5 fields go as
                                    // the zip and content json names, and errors are only logged.
                                    if (!cancelled)
                                        BookRepository.addBookRecords(
                                            UploadBookInfo(
                                                childId = this.childId,
                                                bookName = bookName ?: "",
                                                isbn = isbn,
                                                pressName = pressName ?: "",
                                                bookTags = bookTags.map { tag -> tag.string }.toList(),
                                                bookUuid = bookUuid,
                                                coverName = coverName,
                                                imageZipName = imageZipMd5,
                                                contentJsonName = contentJsonMd5,
                                                bookId = bookId
                                            )
                                        ).subscribe({}, { error ->
                                            Logger.info("add book records error, ${error.message}")
                                        })
                                }
                                // Copies the record's fields into BookCaptureSpecificData, keeping
                                // only the first tag string or an empty string when there are no
                                // tags; this runs whether or not the save was cancelled.
                                with(BookCaptureSpecificData) {
                                    this.bookName = this@apply.bookName
                                    this.bookId = this@apply.bookId
                                    this.bookTags =
                                        this@apply.bookTags.map { tag -> tag.string }.firstOrNull() ?: ""
                                    this.pressName = this@apply.pressName
                                    this.isbn = this@apply.isbn
                                }
                            }
                        }

                        // Emits the stored record, or a new empty BookCaptureBook when none
                        // exists, so the observer gets a value on success.
                        BookCaptureDb.findByBookUuid(view.getCurrentBookUuid()).firstOrNull()
                            ?: BookCaptureBook()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uploadObserver)
            }
        }
    }

    override fun cancelSave() {
        cancelled = true
    }

    /**
     * Writes md5 values from the uploaded files into the stored record in one transaction: json
     * sets contentJsonMd5, zip sets imageZipMd5, and jpg sets coverName to the md5 plus the jpg
     * extension. Other extensions are ignored, and with no record the transaction commits with no
     * changes.
     */
    private fun updateBookFileInfo(bookUuid: String, list: List<File>) {
        val book = BookCaptureDb.findByBookUuid(bookUuid).firstOrNull()
        BookCaptureDb.getRealm().apply {
            beginTransaction()
            book?.apply {
                list.forEach {
                    when (it.extension) {
                        BookCacheFiles.jsonExt -> {
                            contentJsonMd5 = BookCacheFiles.computeMd5(it)
                        }
                        BookCacheFiles.zipExt -> {
                            imageZipMd5 = BookCacheFiles.computeMd5(it)
                        }
                        BookCacheFiles.jpgExt -> {
                            coverName = "${BookCacheFiles.computeMd5(it)}.${BookCacheFiles.jpgExt}"
                        }
                    }
                }
            }
            commitTransaction()
            close()
        }
    }


    /**
     * Registers the shared upload observer so that onSecondaryAction disposes it along with the
     * other subscriptions.
     */
    override fun onPrimaryAction() {
        disposables.add(uploadObserver)
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }
}
