package ai.ling.luka.app.base

/**
 * 持有Presenter的View
 */
interface PresenterView<T> {
    /**
     * 设置当前的Presenter
     */
    fun setPresenter(presenter: T)

}
