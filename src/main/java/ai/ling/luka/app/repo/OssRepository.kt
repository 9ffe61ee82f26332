package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.StsApi
import ai.ling.luka.app.repo.network.ApiClient
import ai.ling.luka.app.repo.entity.BookCaptureOssEntity
import ai.ling.osslibrary.entity.OssEntity
import io.reactivex.a.b.a_2
import io.reactivex.p

object OssRepository {
    private val api = ApiClient.createService(StsApi::class.java)
    /**
     * Nothing is cached; each call asks again for the given child.
     */
    fun getOss(childId: String): p<OssEntity> {
        return api.getPictureBookSts(childId)
            .a(ApiClient.responseTransformer<OssEntity>())
            .a(a_2.a())
    }

    /**
     * Same child, different endpoint and result type from getOss.
     */
    fun getBookCaptureOss(childId: String): p<BookCaptureOssEntity> {
        return api.getAppSts(childId)
            .a(ApiClient.responseTransformer<BookCaptureOssEntity>())
            .a(a_2.a())
    }
}
