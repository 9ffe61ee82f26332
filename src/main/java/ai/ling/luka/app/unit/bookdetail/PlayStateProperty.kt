/*
 * Provides a delegated Int property that redraws the book detail fragment's play controls each
 * time it is set. afterChange compares the new value with the fragment's playing, paused, stopped
 * and loading constants. It then sets the matching icon from the pink-theme set or the default set
 * and toggles the play and pause views. It also starts or stops the icon's spin.
 */
package ai.ling.luka.app.unit.bookdetail

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.IconString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.extension.gone
import ai.ling.luka.app.extension.show
import ai.ling.luka.app.extension.spin
import ai.ling.luka.app.extension.stopSpin
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PlayStateProperty(
    private val owner: Any?,
    initialValue: Int,
    val fragment: BookDetailFragment
) : ObservableProperty<Int>(initialValue) {
    /**
     * ObservableProperty calls this after every assignment, even when the value has not changed,
     * so setting the same state again reapplies its UI.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        val new = newValue

        // Playing shows the pause view and a pause or stop icon, depending on the theme.
        if (new == fragment.playingState) {
            if (PbrApplication.isPinkTheme()) {
                fragment.iconView.setImageDrawable(ResourceManager.icon(IconNormalString.ICON_PAUSE))
            } else {
                fragment.iconView.setImageDrawable(ResourceManager.icon(IconString.ICON_STOP))
            }

            fragment.playView.gone()
            fragment.pauseView.show()
            fragment.iconView.stopSpin()
        } else if (new == fragment.pausedState || new == fragment.stoppedState) {
            if (PbrApplication.isPinkTheme()) {
                fragment.iconView.setImageDrawable(ResourceManager.icon(IconNormalString.ICON_PLAY))
            } else {
                fragment.iconView.setImageDrawable(ResourceManager.icon(IconString.ICON_PLAY))
            }

            fragment.playView.show()
            fragment.pauseView.gone()
            fragment.iconView.stopSpin()
        } else if (new == fragment.loadingState) {
            if (PbrApplication.isPinkTheme()) {
                fragment.iconView.setImageDrawable(ResourceManager.icon(IconNormalString.ICON_LOADING))
            } else {
                fragment.iconView.setImageResource(R.drawable.icon_book_loading)
            }
            fragment.iconView.spin()
        }
    }
}
