/*
 * Wraps a single token string and holds nothing else.
 */
package ai.ling.luka.app.repo.entity

data class Token(
    val token: String
)
