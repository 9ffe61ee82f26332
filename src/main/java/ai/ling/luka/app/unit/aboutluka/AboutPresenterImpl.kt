/*
 * Registers itself with its view on creation and clears its RxJava subscriptions when the view
 * reports a pause through onSecondaryAction.
 */
package ai.ling.luka.app.unit.aboutluka

import io.reactivex.disposables.CompositeDisposable

class AboutPresenterImpl(view: AboutContract.AboutView) : AboutContract.AboutPresenter {
  private var view: AboutContract.AboutView = view
  private val disposables = CompositeDisposable()

  init {
    this.view.setPresenter(this)
  }

  override fun onSecondaryAction() {
    disposables.clear()
  }

  override fun onPrimaryAction() {
  }
}
