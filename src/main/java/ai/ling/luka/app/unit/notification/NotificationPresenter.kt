/*
 * Fetches personal messages ten per page and marks single messages read, reporting results to the
 * view. loadPage sends page 1 to showMessages, which replaces the list, and every other page to
 * appendMessages. Failures go to showError. markAsRead tells the view only on success, and a
 * failed mark changes nothing on screen.
 */
package ai.ling.luka.app.unit.notification

import ai.ling.luka.app.repo.PersonalMessageRepository
import ai.ling.luka.app.rx.ErrorHandlingObserver
import io.reactivex.disposables.CompositeDisposable
import java.util.Date

class NotificationPresenter(v: NotificationContract.View) :
    NotificationContract.Presenter {
    private val view = v
    private val compositeDisposable = CompositeDisposable()

    init {
        this.view.setPresenter(this)
    }

    override fun onPrimaryAction() {
        Date().time
    }

    override fun onSecondaryAction() {
        compositeDisposable.clear()
    }

    override fun markAsRead(id: String) {
        PersonalMessageRepository.markMessageRead(id = id)
            .let {
                it.subscribe(ErrorHandlingObserver(
                    dataHandler = {
                        view.markMessageRead(id)
                    },
                    errorHandler = {

                    }
                ))
            }
    }

    /**
     * The page size is fixed at 10 here, while the page number comes from the fragment's counter,
     * so the two together decide which messages come next.
     */
    override fun loadPage(page: Int) {
        PersonalMessageRepository.getMessages(page, 10)
            .let {
                it.subscribe(ErrorHandlingObserver(
                    dataHandler = {
                        if (page == 1) {
                            view.showMessages(it.messages)
                        } else {
                            view.appendMessages(it.messages)
                        }
                    },
                    errorHandler = {
                        view.showError(it)
                    }
                ))
            }
    }
}
