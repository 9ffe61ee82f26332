package ai.ling.luka.app.manager

import ai.ling.luka.app.unit.bookcategory.BookCategoryActivity
import ai.ling.luka.app.unit.bookcategory.RecommendBookListActivity
import ai.ling.luka.app.unit.bookdetail.BookDetailActivity
import ai.ling.luka.app.unit.operation.OperationActivity
import ai.ling.luka.app.unit.operation.opIdKey
import ai.ling.luka.app.unit.storyalbum.StoryAlbumActivity
import ai.ling.luka.app.unit.storycategory.StoryCategoryActivity
import ai.ling.luka.app.unit.webview.WebViewActivity
import ai.ling.luka.app.unit.webview.WebViewExtraKeys
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the page a banner, book or message target names: `luka://<page>?id=...` for the app's own
 * pages, http(s) addresses in the web view.
 */
object LukaUriDispatcher {

    /** Query parameter holding a page's title. */
    val paramKey = "title"

    /** The app's own pages by URI host. */
    val routes: Map<String, Class<out Activity>> = mapOf(
        "picture-book" to BookDetailActivity::class.java,
        "book-category" to BookCategoryActivity::class.java,
        "book-topic" to RecommendBookListActivity::class.java,
        "story-album" to StoryAlbumActivity::class.java,
        "story-category" to StoryCategoryActivity::class.java,
        "operation" to OperationActivity::class.java
    )

    /** The id extra each page reads. */
    private val idKeys = mapOf(
        "picture-book" to "book_id",
        "book-category" to "book_category_id",
        "book-topic" to RecommendBookListActivity.EXTRA_TOPIC_ID,
        "story-album" to "album_id",
        "story-category" to "album_category_id",
        "operation" to opIdKey
    )

    fun getParam(uri: String, key: String): String = Uri.parse(uri).getQueryParameter(key) ?: ""

    /** The title the uri carries, else the name of the page it opens ("" when none). */
    fun getTitle(uri: String, routes: Map<String, Class<out Activity>>): String =
        getParam(uri, paramKey).ifEmpty { routes[Uri.parse(uri).host]?.simpleName ?: "" }

    /** Returns false when the uri names no page this app has. */
    fun dispatch(context: Context, uri: String): Boolean {
        val parsed = Uri.parse(uri)
        val intent = when (parsed.scheme) {
            "http", "https" -> webIntent(context, uri, getParam(uri, paramKey))
            else -> routes[parsed.host]?.let { page ->
                Intent(context, page)
                    .putExtra(idKeys[parsed.host], parsed.getQueryParameter("id") ?: "")
                    .putExtra(RecommendBookListActivity.EXTRA_TITLE, getParam(uri, paramKey))
                    .putExtra("tag", getParam(uri, "tag"))
            }
        } ?: return false
        start(context, intent)
        return true
    }

    /** Opens a web page in the app's web view. */
    fun open(context: Context, url: String, title: String) {
        start(context, webIntent(context, url, title))
    }

    private fun webIntent(context: Context, url: String, title: String) =
        Intent(context, WebViewActivity::class.java)
            .putExtra(WebViewExtraKeys.keyUrl, url).putExtra(WebViewExtraKeys.keyTitle, title)

    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
