package ai.ling.luka.app.unit.babyinfo

import ai.ling.luka.app.base.ActionHandler
import ai.ling.luka.app.base.PresenterView
import java.io.File

/**
 * Groups the view and presenter interfaces of the baby info screen.
 */
class BabyInfoContract {
    interface BabyInfoView : ActionHandler {
        fun hideLoading()
        fun showBabyName(name: String, nickname: String)
        fun showAvatar(avatar: File, force: Boolean)

        fun showChildProfile(gender: String, birthday: String, nickname: String, name: String)
        fun showChildStats(gender: String, birthday: String, nickname: String, name: String, headImg:String)
        fun showFullProfile(gender: String, birthday: String, name: String, nickname: String, headImg:String, parentName:String)
    }

    /**
     * Bound to a BabyInfoView through PresenterView.
     */
    interface BabyInfoPresenter : PresenterView<BabyInfoView> {
        fun submit()
        fun showDatePicker()
        fun showGenderPicker()
        fun onNameChanged(name: String)
        /**
         * Receives both the gender label and a separate male flag.
         */
        fun onGenderChanged(gender: String, male: Boolean)
        fun onBirthdayChanged(birthday: String)
        fun onAvatarChanged(filePath: String)
        fun onAvatarPicked()
    }
}
