/*
 * Reads and edits the favorite tracks of the first protected child from CurrentChild, as RxJava
 * streams delivered on the Android main thread. The child is looked up again on every call rather
 * than stored, so each request goes to whichever child is current at that moment. Adding and
 * removing build the same request body and differ only in the endpoint they call.
 */
package ai.ling.luka.app.repo

import ai.ling.luka.app.repo.api.FavoriteApi
import ai.ling.luka.app.repo.entity.Empty
import ai.ling.luka.app.repo.entity.StoryListEntity
import ai.ling.luka.app.repo.entity.request.LukaRequest
import ai.ling.luka.app.repo.entity.request.StoryFavTrackEntity
import ai.ling.luka.app.repo.network.ApiClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object FavoriteRepository {

    private val api = ApiClient.createService(FavoriteApi::class.java)

    fun getFavoriteStories(): Observable<StoryListEntity> {
        var protectedChild = CurrentChild.getFirstProtectedChild()
        // If there is no protected child, the request is still sent, with an empty string as the
        // id.
        val idForRequest = protectedChild?.id ?: ""
        return api.getFavorites(idForRequest)
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun addFavorites(idList: List<String>): Observable<List<Empty>> {
        var protectedChild = CurrentChild.getFirstProtectedChild()
        val idForRequest = protectedChild?.id ?: ""
        // Each track id becomes its own "favorites" LukaRequest, in input order, before the list
        // is wrapped. For example, ids [a, b] map to two requests, and an empty list maps to none.
        return api.addFavoriteTracks(
            idForRequest,
            ApiClient.wrapRequestList(idList.map {
                LukaRequest(
                    "favorites",
                    StoryFavTrackEntity(it)
                )
            })
        )
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun removeFavorites(idList: List<String>): Observable<List<Empty>> {
        var protectedChild = CurrentChild.getFirstProtectedChild()
        val idForRequest = protectedChild?.id ?: ""
        return api.removeFavoriteTracks(
            idForRequest,
            ApiClient.wrapRequestList(idList.map {
                LukaRequest(
                    "favorites",
                    StoryFavTrackEntity(it)
                )
            })
        )
            .compose(ApiClient.responseTransformer())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
