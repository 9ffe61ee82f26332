/*
 * Loads a child's bookshelf page by page from BookRepository and routes each result to the view.
 * page holds the next page to request; it resets to 1 on refresh and advances only after a
 * non-empty page.
 */
package ai.ling.luka.app.unit.bookshelf

import ai.ling.luka.app.repo.BookRepository
import ai.ling.luka.app.repo.entity.BooKShelfEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver

class BookShelfPresenter(val view: BookShelfContract.View) : BookShelfContract.Presenter {
    private var page = 1

    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
    }

    override fun loadBooks(childId: String, refresh: Boolean) {
        // A blank child id does nothing, so the view gets no callback.
        if (childId.isNotBlank()) {
            if (refresh) {
                page = 1
            }
            BookRepository.getBookshelves(childId, page)
                    .subscribe(ErrorHandlingObserver({ bookList: List<BooKShelfEntity> ->
                        if (bookList.isNotEmpty()) {
                            if (refresh) {
                                view.showBooks(bookList)
                            } else {
                                view.showMoreBooks(bookList)
                            }
                            page += 1
                        } else {
                            // For an empty result at page 1, whether from a refresh or before any
                            // page has loaded, the list is cleared via showBooks; at later pages
                            // it is an empty showMoreBooks.
                            if (page == 1) {
                                view.showBooks(ArrayList())
                            } else {
                                view.showMoreBooks(ArrayList())
                            }
                        }
                    }, { error ->
                        if (page == 1) {
                            view.showLoadError(error)
                        } else if (page > 1) {
                            view.showMoreLoadError(error)
                        } else {
                            view.showToast(error.message)
                        }
                    }))
        }
    }
}
