/*
 * Fetches popups from the app API and hands the result to one callback on the Android main thread.
 * Success passes the entity, and any error reaching the subscriber passes null, so callers must
 * treat null as no popup.
 */
package ai.ling.luka.app.DataManager

import ai.ling.luka.app.popup.PopupsEntity
import ai.ling.luka.app.repo.api.AppApi
import ai.ling.luka.app.repo.network.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

object PopupDataManager {

    /**
     * Built on first use, so the API client service is only created on the first fetch.
     */
    private val service by lazy { ApiClient.createService(AppApi::class.java) }

    private class SuccessConsumer(private val complete: (PopupsEntity?) -> Unit) :  Consumer<PopupsEntity> {
        override fun accept(popup: PopupsEntity) {
            complete(popup)
        }
    }

    // On failure the callback still fires, with null
    private class ErrorConsumer(private val complete: (PopupsEntity?) -> Unit) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            complete(null)
        }
    }

    fun fetchPopups(
            complete: (PopupsEntity?) -> Unit
    ) {
        // The transformer runs before observeOn, so only delivery to the consumers moves to the
        // main thread; the returned disposable is not kept.
        service.getPopups().compose(ApiClient.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SuccessConsumer(complete), ErrorConsumer(complete))
    }
}
