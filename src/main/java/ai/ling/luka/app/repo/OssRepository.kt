/*
 * Requests storage credentials for a child from the STS service and delivers them on the Android
 * main thread. getOss uses the picture-book endpoint and yields an OssEntity. getBookCaptureOss
 * uses the app endpoint and yields a BookCaptureOssEntity. Both pass through
 * ApiClient.responseTransformer.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.StsApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.BookCaptureOssEntity
import ai.ling.osslibrary.entity.OssEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

object OssRepository {
    val instance get() = this
    private val api = ApiClient.createService(StsApi::class.java)
    fun getOss(childId: String): Observable<OssEntity> {
        return api.getPictureBookSts(childId)
            .compose(ApiClient.responseTransformer<OssEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getBookCaptureOss(childId: String): Observable<BookCaptureOssEntity> {
        return api.getAppSts(childId)
            .compose(ApiClient.responseTransformer<BookCaptureOssEntity>())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
