package ai.ling.luka.app.unit.search

import ai.ling.luka.app.unit.bookcategory.RecommendBookListActivity

/**
 * What SearchActivity searches: the book tab opens it with KEY to VALUE (books), the story tab
 * with extraKey() to extraValue() (stories).
 */
object SearchIntents {
    const val KEY = "search_type"
    const val VALUE = "book"

    fun extraKey() = KEY

    fun extraValue() = "story"
}

object SearchIntentKeys {
    /** The title extra a page opened from a list or a uri shows. */
    val titleKey = RecommendBookListActivity.EXTRA_TITLE
}

fun titleExtraKey() = SearchIntentKeys.titleKey
