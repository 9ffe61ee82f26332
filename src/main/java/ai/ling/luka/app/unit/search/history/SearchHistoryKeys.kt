/*
 * Defines two top-level string constants, one for stories and one for books.
 */
package ai.ling.luka.app.unit.search.history

val storyKeywordListKey = "keyword_list_story"
val bookKeywordListKey = "keyword_list_book"
