/*
 * Declares the Retrofit endpoints for login and registration, the current user's profile, children
 * and robot binding. Paths are relative to the base URL given to ApiClient.init, and instances
 * come from ApiClient.createService. Every method returns an Observable of the LukaResponse
 * envelope, which ApiClient.responseTransformer turns into the data or an error. Most bodies are
 * LukaRequestWrapper values built with ApiClient.wrapRequest, and calls typed List<Empty> carry no
 * useful payload.
 */
package ai.ling.luka.app.repo.api

import ai.ling.luka.app.repo.entity.BindedMemberWrapper
import ai.ling.luka.app.repo.entity.ChildEntity
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.LukaResponse
import ai.ling.luka.app.repo.entity.Token
import ai.ling.luka.app.repo.entity.UserDataEntity
import ai.ling.luka.app.repo.entity.UserEntity
import ai.ling.luka.app.repo.entity.request.CaptchaEntity
import ai.ling.luka.app.repo.entity.request.CreateChildRequest
import ai.ling.luka.app.repo.entity.request.LoginEntity
import ai.ling.luka.app.repo.entity.request.LukaRequestWrapper
import ai.ling.luka.app.repo.entity.request.ModifyPasswordEntity
import ai.ling.luka.app.repo.entity.request.RegisterEntity

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface LukaApi {

    @POST("send-captcha")
    fun sendCaptcha(@Body body: LukaRequestWrapper<CaptchaEntity>): Observable<LukaResponse<List<Empty>>>

    @POST("app-register")
    fun register(@Body body: LukaRequestWrapper<RegisterEntity>): Observable<LukaResponse<Token>>

    @PUT("app-reset")
    fun resetPassword(@Body body: LukaRequestWrapper<RegisterEntity>): Observable<LukaResponse<Token>>

    /**
     * HeaderInterceptor drops the Authorization header only for this path, so login is sent
     * without the bearer token.
     */
    @PUT("app-login")
    fun login(@Body body: LukaRequestWrapper<LoginEntity>): Observable<LukaResponse<Token>>

    @DELETE("app-logout")
    fun logout(): Observable<LukaResponse<List<Empty>>>

    /**
     * The push id travels in the X-Jpush-Id header rather than in a body.
     */
    @PUT("app-bind-jpush-id")
    fun bindJpushId(@Header("X-Jpush-Id") jpushId: String): Observable<LukaResponse<List<Empty>>>

    @GET("users-me")
    fun getCurrentUserData(): Observable<LukaResponse<UserDataEntity>>

    /**
     * Same path as getCurrentUserData; only the HTTP verb differs.
     */
    @PUT("users-me")
    fun updateUser(@Body body: LukaRequestWrapper<UserEntity>): Observable<LukaResponse<List<Empty>>>

    @Multipart
    @POST("upload-user-avatar")
    fun uploadUserAvatar(@Part part: MultipartBody.Part): Observable<LukaResponse<UserEntity>>

    @PUT("app-change-password")
    fun changePassword(@Body body: LukaRequestWrapper<ModifyPasswordEntity>): Observable<LukaResponse<List<Empty>>>

    /**
     * Unlike the other write calls, this body is sent as CreateChildRequest without the
     * LukaRequestWrapper envelope.
     */
    @POST("children")
    fun createChild(@Body body: CreateChildRequest): Observable<LukaResponse<List<Empty>>>

    @Multipart
    @POST("upload-child-avatar")
    fun uploadChildAvatar(@Part part: MultipartBody.Part): Observable<LukaResponse<ChildEntity>>

    @PUT("children/{child}")
    fun updateChild(@Path("child") childId: String, @Body body: LukaRequestWrapper<ChildEntity>): Observable<LukaResponse<List<Empty>>>

    @PATCH("children/{childId}/relationships/robot")
    fun bindRobot(@Path("childId") childId: String, @Body body: LukaRequestWrapper<Empty>): Observable<LukaResponse<List<Empty>>>

    @DELETE("users-binds/{robot}")
    fun unbindRobot(@Path("robot") robotId: String): Observable<LukaResponse<List<Empty>>>

    @GET("users-me/robots/{robot}/relationships/users")
    fun getRobotMembers(@Path("robot") robotId: String): Observable<LukaResponse<BindedMemberWrapper>>
}
