package ai.ling.luka.app.view.jsbridge

/** Native handler of a page's call; it answers through the callback. */
interface JsHandler {
    fun handle(data: String, callback: JsCallback)
}
