/*
 * Keeps one shared ordered list of screens with the top screen last. Every add, remove or clear
 * posts a ScreenStackChangedEvent.
 */
package ai.ling.lib.skel.screen

object ScreenStack {

    private val screens = mutableListOf<BaseScreen>()

    fun getScreens() = screens

    fun getSize(): Int {
        return getScreens().size
    }

    fun addScreen(screen: BaseScreen) {
        screens.add(screen)
        notifyChanged()
    }

    fun removeScreen(screen: BaseScreen) {
        screens.remove(screen)
        notifyChanged()
    }

    /**
     * Returns null when the list is empty, where last() would throw.
     */
    fun getTopScreen(): BaseScreen? {
        return try {
            getScreens().last()
        } catch (e: Throwable) {
            null
        }
    }

    fun clear() {
        screens.clear()
        notifyChanged()
    }

    fun notifyChanged() {
        ScreenStackChangedEvent().post()
    }

}
