/*
 * Wraps the shelf list; each entry is a BooKShelfEntity with its own status.
 */
package ai.ling.luka.app.repo.entity

data class BookShelfWrapper(
    val bookshelves: List<BooKShelfEntity>
)
