/*
 * Home presenter that registers itself with its view when built. Its secondary action clears the
 * disposables it holds.
 */
package ai.ling.luka.app.unit.home

class HomePresenterImpl(v: HomeContract.HomeView) : HomeContract.HomePresenter {
    private var view = v
    private val compositeDisposable = io.reactivex.disposables.CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    override fun onPrimaryAction() {

    }

    override fun onSecondaryAction() {
        compositeDisposable.clear()
    }

}
