/*
 * Book home page data: banners, category entries and topic sets; categories is a MutableList, so
 * it can be edited in place after parsing.
 */
package ai.ling.luka.app.repo.entity

data class BookHomeEntity(
    val banners: List<BannerEntity>,
    val categories: MutableList<Category>,
    val topics: List<BookCategoryEntity>
)
