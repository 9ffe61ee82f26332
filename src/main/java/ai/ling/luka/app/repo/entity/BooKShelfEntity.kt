package ai.ling.luka.app.repo.entity

/**
 * A book on the child's shelf. Only status 1 opens the book, through uri.
 */
data class BooKShelfEntity(
    val id: String,
    val name: String,
    val coverUrl: String,
    val status: Int,
    val uri: String?
)
