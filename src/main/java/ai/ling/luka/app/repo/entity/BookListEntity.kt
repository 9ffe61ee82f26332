/*
 * Wraps a list of BookEntity items held in the field picture_books.
 */
package ai.ling.luka.app.repo.entity

data class BookListEntity(
    val picture_books: List<BookEntity>
)
