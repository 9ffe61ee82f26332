/*
 * Defines the contract between the book home screen and its presenter: the presenter loads home
 * data for a child id, and the view shows banners, book types, categories or an error.
 */
package ai.ling.luka.app.unit.book

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BannerEntity
import ai.ling.luka.app.repo.entity.BookCategoryEntity
import ai.ling.luka.app.repo.entity.BookTypeEntity

class BookContract {

    interface BookView : PresenterView<BookPresenter> {
        fun showError(error: ErrorEntity)

        fun showBanners(bannerList: List<BannerEntity>)

        fun showBookTypes(bookTypeList: List<BookTypeEntity>)

        fun showBookCategories(bookList: List<BookCategoryEntity>)
    }

    interface BookPresenter : ActionHandler {
        fun loadHome(childId: String)
    }

}
