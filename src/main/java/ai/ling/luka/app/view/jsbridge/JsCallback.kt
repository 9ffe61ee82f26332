package ai.ling.luka.app.view.jsbridge

/** Carries an answer to the other side of the bridge. */
interface JsCallback {
    fun respond(data: String)
}
