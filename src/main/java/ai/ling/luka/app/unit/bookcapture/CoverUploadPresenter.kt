/*
 * Drives the cover-upload screen: uploadCover fetches upload credentials for a child, pushes the
 * cover file to OSS, then asks the repository for the matching supported book and hands the result
 * or error to the view. Both the upload and the lookup name the cover by the file's MD5 plus its
 * extension, so they refer to the same object. One observer instance, built at construction,
 * receives every lookup result. onPrimaryAction registers it in a CompositeDisposable, and
 * onSecondaryAction clears that set.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.common.BookCacheFiles
import ai.ling.luka.app.repo.BookCaptureRepository
import ai.ling.luka.app.repo.OssRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCaptureOssEntity
import ai.ling.luka.app.repo.entity.SupportBookEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.osslibrary.controller.OssController
import ai.ling.osslibrary.entity.OssEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File

class CoverUploadPresenter(
    val view: UploadContract.UploadView
) : UploadContract.UploadPresenter {

    private val subscriptions = CompositeDisposable()

    /**
     * Delegates straight to the repository; nothing is subscribed here, so the caller decides when
     * the save runs.
     */
    override fun saveBook(book: BookCaptureBook): Flowable<Unit> =
        BookCaptureRepository.instance.saveBook(book)

    override fun uploadCover(childId: String, coverFile: File, onProgress: (Long, Long) -> Unit) {
        // Credentials are fetched first, and the first observeOn moves the upload and the lookup
        // onto the IO scheduler. The second observeOn returns to the main thread before the view
        // is touched. doOnSubscribe fires on whichever thread calls subscribe.
        OssRepository.instance.getBookCaptureOss(childId)
            .observeOn(Schedulers.io())
            .map(CoverUploadOssFunction(coverFile, onProgress))
            .flatMap(SupportBookLoader(childId, coverFile))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> {
                view.showLoading()
            })
            .subscribe(supportBookObserver)
    }

    private class CoverUploadOssFunction(
        private val coverFile: File,
        private val onProgress: (Long, Long) -> Unit
    ) : Function<BookCaptureOssEntity, Unit> {

        override fun apply(t: BookCaptureOssEntity) {
            uploadToOss(t)
        }

        private fun uploadToOss(entity: BookCaptureOssEntity)
                = with(entity) {
            val ossEntity = OssEntity(
                accesskeysecret,
                accesskeyid,
                expiration,
                securitytoken,
                endpoint,
                bucket
            )
            // The client is set up again with the fresh credentials on every upload, before
            // uploadObject uses it.
            OssController.initOssClient(PbrApplication.getInstance(), ossEntity)
            // Example: cover.png is stored under recordBookCoverPath followed by its MD5 text and
            // .png, and SupportBookLoader rebuilds that same MD5-and-extension name.
            OssController.uploadObject(
                recordBookCoverPath + BookCacheFiles.computeMd5(coverFile) + "." + coverFile.extension,
                coverFile
            ) { currentSize, totalSize ->
                onProgress(currentSize, totalSize)
            }
        }
    }

    private class SupportBookLoader(
        private val childId: String,
        private val coverFile: File
    ) : Function<Unit, Observable<SupportBookEntity>> {

        override fun apply(t: Unit): Observable<SupportBookEntity> {
            return loadSupportBook(t)
        }

        /**
         * The Unit input only signals that the upload step returned; the request depends solely on
         * childId and the cover file.
         */
        private fun loadSupportBook(unit: Unit)
                = BookCaptureRepository.instance.fetchSupportBook(
                    childId,
                    BookCacheFiles.computeMd5(coverFile) + "." + coverFile.extension
                )
    }

    private val supportBookObserver = ErrorHandlingObserver<SupportBookEntity>(
        dataHandler = {
            view.showSupportBook(it)
        },
        errorHandler = {
            view.showError(it)
        }
    )

    override fun onPrimaryAction() {
        subscriptions.add(supportBookObserver)
    }

    override fun onSecondaryAction() {
        // clear disposes every registered observer but leaves the set itself open for later
        // additions.
        subscriptions.clear()
    }

    init {
        view.setPresenter(this)
    }
}
