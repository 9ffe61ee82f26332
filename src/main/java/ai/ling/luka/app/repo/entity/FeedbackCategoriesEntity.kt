/*
 * Wraps the list of Category items offered for feedback.
 */
package ai.ling.luka.app.repo.entity

data class FeedbackCategoriesEntity(
    val categories: List<Category>
)
