package ai.ling.luka.app.repo.entity.request

/**
 * Request body {"data": [...]}.
 */
data class LukaRequestListWrapper<T>(
    val data: List<LukaRequest<T>>
)
