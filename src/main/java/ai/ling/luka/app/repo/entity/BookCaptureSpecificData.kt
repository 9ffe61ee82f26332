package ai.ling.luka.app.repo.entity

/**
 * The book being captured, kept for the analytics of the following steps.
 */
object BookCaptureSpecificData {
    var bookName: String? = null
    var bookId: String? = null
    var bookTags: String? = null
    var pressName: String? = null
    var isbn: String? = null
}
