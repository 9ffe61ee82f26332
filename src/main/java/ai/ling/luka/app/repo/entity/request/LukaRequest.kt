package ai.ling.luka.app.repo.entity.request

/**
 * A resource of a request body: {"type", "id", "attributes"}. A null id is left out.
 */
data class LukaRequest<T>(
    val type: String,
    val attributes: T,
    val id: String? = null
)
