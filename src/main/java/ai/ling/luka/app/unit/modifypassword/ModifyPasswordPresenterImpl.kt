/*
 * Checks both passwords' lengths, then sends a change request tagged with the default country's
 * region through the user repository. The view shows loading on subscribe, then success or the
 * error's message when the request ends.
 */
package ai.ling.luka.app.unit.modifypassword

import ai.ling.luka.app.extension.isValidPasswordLength
import ai.ling.luka.app.repo.CountryRepository
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.request.ModifyPasswordEntity
import ai.ling.luka.app.rx.ErrorHandlingObserver
import ai.ling.luka.app.unit.modifypassword.ModifyPasswordContract.ModifyPasswordPresenter
import ai.ling.luka.app.unit.modifypassword.ModifyPasswordContract.ModifyPasswordView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class ModifyPasswordPresenterImpl(view: ModifyPasswordView) : ModifyPasswordPresenter {

    private val view: ModifyPasswordView = view
    private val disposables = CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {

    }

    override fun onSecondaryAction() {
        disposables.clear()
    }

    override fun changePassword(oldPassword: String, newPassword: String) {
        if (oldPassword.isValidPasswordLength() && newPassword.isValidPasswordLength()) {
            UserRepository.instance.changePassword(ModifyPasswordEntity(oldPassword, newPassword, CountryRepository.findDefaultCountry().region))
                    .doOnSubscribe(Consumer {
                        view.showLoading()
                    })
                    .subscribe(ErrorHandlingObserver({
                        view.showPasswordChanged()
                    }, {
                        view.showError(it.message!!)
                    }))
        } else {
            // Reached when either length check fails, so no request is sent; the message is a
            // literal rather than a string resource.
            view.showError("密码格式不对")
        }
    }

}
