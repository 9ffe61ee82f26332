/*
 * Defines how the notification list screen and its presenter talk. The presenter loads numbered
 * pages and marks single messages read. The view replaces, appends, updates one read flag or
 * reports an error.
 */
package ai.ling.luka.app.unit.notification

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import ai.ling.luka.app.repo.ErrorEntity
import ai.ling.luka.app.repo.entity.PersonalMessageEntity

object NotificationContract {
    interface View : PresenterView<Presenter> {
        fun showError(error: ErrorEntity)
        fun markMessageRead(messageId: String)
        fun showMessages(messages: List<PersonalMessageEntity>)
        fun appendMessages(messages: List<PersonalMessageEntity>)
    }

    interface Presenter : ActionHandler {
        fun loadPage(page: Int)
        fun markAsRead(id: String)
    }
}
