/*
 * Loads pages of 12 picture books for a category or a topic through BookRepository and passes the
 * books or the error to the view. Each load stores its page in loadType, and the response observer
 * reads it to choose between replacing and appending books. Both load methods share that field, so
 * a response is handled by the page of the most recent request. The presenter registers itself
 * with the view when it is constructed, and onStop drops pending requests.
 */
package ai.ling.luka.app.unit.bookcategory

import ai.ling.luka.app.constant.ApiConfig
import ai.ling.luka.app.repo.BookRepository
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.BookListEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.skel.utils.Logger
import io.reactivex.disposables.CompositeDisposable

class BookCategoryPresenter(val view: BookCategoryContract.BookCategoryView) :
    BookCategoryContract.BookCategoryPresenterApi {

    // page of the last request: page 1 replaces the shown books, later pages append to them
    private var loadType: Int = 1
    private val disposables = CompositeDisposable()

    // a new observer for each request: a disposed one never reports again
    private val categoryObserver: ErrorHandlingObserver<BookListEntity> get() = ErrorHandlingObserver(
        dataHandler = {
            if (loadType == 1) {
                view.showBooks(it.picture_books)
            } else {
                view.appendBooks(it.picture_books)
            }
        },
        errorHandler = {
            view.showError(it)
        }
    )

    /**
     * Same as categoryObserver, but also logs the error message.
     */
    private val topicObserver: ErrorHandlingObserver<BookListEntity> get() = ErrorHandlingObserver(
        dataHandler = {
            if (loadType == 1) {
                view.showBooks(it.picture_books)
            } else {
                view.appendBooks(it.picture_books)
            }
        },
        errorHandler = {
            view.showError(it)
            Logger.error(it.message)
        }
    )

    init {
        this.view.setPresenter(this)
    }

    override fun onStart() {
    }

    override fun onStop() {
        // clear() disposes the pending requests but leaves the composite usable, so loads made
        // after a restart are still tracked.
        disposables.clear()
    }

    override fun loadCategoryBooks(childId: String, categoryId: String, loadType: Int) {
        // A blank child id gives an error with codeNeg1000 and sends no request, and loadType
        // keeps its old value.
        if (childId.isBlank()) {
            view.showError(ErrorEntity(ApiConfig.codeNeg1000, "没有孩子信息"))
        } else {
            // This is set before subscribing so that the observer, which reads the field when the
            // response arrives, sees this request's page.
            this.loadType = loadType
            BookRepository.getBooksByCategory(childId, categoryId, loadType, 12)
                .subscribeWith(categoryObserver).let { disposables.add(it) }
        }
    }

    override fun loadTopicBooks(childId: String, topicId: String, loadType: Int) {
        if (childId.isBlank()) {
            view.showError(ErrorEntity(ApiConfig.codeNeg1000, "没有孩子信息"))
        } else {
            this.loadType = loadType
            BookRepository.getBooksByTopic(childId, topicId, loadType, 12)
                .subscribeWith(topicObserver).let { disposables.add(it) }
        }
    }
}
