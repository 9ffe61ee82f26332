/*
 * Wraps the voices response: one BookVoiceTypeWrapper in the field voices.
 */
package ai.ling.luka.app.repo.entity

data class BookVoiceWrapper(
    val voices: BookVoiceTypeWrapper
)
