package ai.ling.luka.app.repo.entity

/**
 * Envelope of every API response: {"errno", "errmsg", "data"}. errno 0 means success.
 */
data class LukaResponse<T>(
    val errno: Int,
    val errmsg: String?,
    val data: T
) {
    val isSuccessful: Boolean
        get() = errno == 0
}
