/*
 * Feedback request body: the chosen category id and the text the user wrote.
 */
package ai.ling.luka.app.repo.entity.request

data class FeedbackEntity(
    val categoryId: String,
    val content: String
)
