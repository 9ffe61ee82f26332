/*
 * Story home page data; topics may be null, while banners and categories may not.
 */
package ai.ling.luka.app.repo.entity

data class StoryHomeEntity(
    val banners: List<BannerEntity>,
    val categories: List<Category>,
    val topics: List<CategoriesAlbums>?
)
