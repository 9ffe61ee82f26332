/*
 * Loads the book home data for a child from BookRepository and passes banners, book types and
 * topic categories to the view in that order, or passes on an error instead. Book types are
 * rebuilt into the repository's shared list before they are shown.
 */
package ai.ling.luka.app.unit.book

import ai.ling.luka.app.repo.BookRepository
import ai.ling.luka.app.repo.entity.BookHomeEntity
import ai.ling.luka.app.repo.entity.BookTypeEntity
import ai.ling.luka.app.repo.entity.Category
import ai.ling.luka.app.rx.ErrorHandlingObserver

import io.reactivex.disposables.CompositeDisposable

class BookPresenterImpl(
        private var view: BookContract.BookView
) : BookContract.BookPresenter {

    private val disposables = CompositeDisposable()
    init {
        view.setPresenter(this)
    }

    private fun buildBookTypes(list: MutableList<Category>) {
        // Clearing first stops the shared list from piling up entries across reloads; the view
        // receives this same list object.
        BookRepository.bookTypes.clear()

        for(category in list) {
            // A null image URL becomes an empty string, and the first constructor argument is
            // always 0.
            BookRepository.bookTypes.add(BookTypeEntity(
                    0,
                    category.name,
                    category.id,
                    category.imageUrl ?: ""))
        }
        view.showBookTypes(BookRepository.bookTypes)
    }

    override fun loadHome(childId: String) {
        if (childId.isNotBlank()) {
            BookRepository.getBookHome(childId)
                    .subscribe(ErrorHandlingObserver<BookHomeEntity>({
                        view.showBanners(it.banners)
                        buildBookTypes(it.categories)
                        view.showBookCategories(it.topics)
                    }) {
                        view.showError(it)
                    })

        }
    }

    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
        disposables.clear()
    }
}
