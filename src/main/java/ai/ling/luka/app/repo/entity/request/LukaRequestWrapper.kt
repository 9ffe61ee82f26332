package ai.ling.luka.app.repo.entity.request

/**
 * Request body {"data": {...}}.
 */
data class LukaRequestWrapper<T>(
    val data: LukaRequest<T>
)
