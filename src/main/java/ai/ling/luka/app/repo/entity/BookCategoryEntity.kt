package ai.ling.luka.app.repo.entity

/**
 * A topic set of the book home page with its first books.
 */
data class BookCategoryEntity(
    val id: String,
    val name: String,
    val pictureBooks: List<BookEntity>
)
