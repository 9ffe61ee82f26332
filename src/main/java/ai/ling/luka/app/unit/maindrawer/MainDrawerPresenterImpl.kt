/*
 * Attaches itself to the drawer view on construction. The primary action does nothing, and the
 * secondary action empties its disposable container.
 */
package ai.ling.luka.app.unit.maindrawer

import ai.ling.luka.app.unit.maindrawer.MainDrawerContract.MainDrawerPresenter
import ai.ling.luka.app.unit.maindrawer.MainDrawerContract.MainDrawerView

import io.reactivex.disposables.CompositeDisposable

class MainDrawerPresenterImpl(view: MainDrawerView) : MainDrawerPresenter {

    private var view: MainDrawerView = view
    private val disposables = CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {

    }

    override fun onSecondaryAction() {
        // clear disposes whatever is held but leaves the container usable afterwards, unlike
        // dispose.
        disposables.clear()
    }

}
