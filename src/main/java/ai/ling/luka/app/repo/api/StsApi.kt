/*
 * Fetches the Sts payload for one child, either for picture books as an OssEntity or for the app
 * as a BookCaptureOssEntity.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.BookCaptureOssEntity
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.osslibrary.entity.OssEntity

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path

interface StsApi {

    @GET("children/{child}/sts/picture-books")
    fun getPictureBookSts(
        @Path("child") childId: String
    ): Observable<LukaResponse<OssEntity>>

    @GET("children/{child}/sts/app")
    fun getAppSts(
        @Path("child") childId: String
    ): Observable<LukaResponse<BookCaptureOssEntity>>

}
