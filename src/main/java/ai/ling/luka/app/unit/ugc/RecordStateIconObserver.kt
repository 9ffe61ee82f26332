/*
 * Keeps the record button's icon and the start label in step with the fragment's integer recording
 * state. Each value is compared in turn with the fragment's stateStart, stateRecording,
 * stateListen and stateStop fields. For the start and listen states, the icon source depends on
 * PbrApplication.isNewUi.
 */
package ai.ling.luka.app.unit.ugc

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.ResourceManager.IconNormalString
import ai.ling.luka.app.ResourceManager.ResourceManager

import android.view.View

import org.jetbrains.anko.imageResource

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that updates recordButton's icon and label on every assignment of the recording
 * state.
 */
class RecordStateIconObserver(val owner: Any?,
                              initialValue: Int,
                              private val recordFragment: RecordFragment)
    : ObservableProperty<Int>(initialValue) {
    /**
     * A value that matches none of the four states leaves the icon unchanged, but the start label
     * is still hidden, because visibility is set before the state checks.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        // "Tap to record" holds only before a recording.
        recordFragment.startRecordText.visibility = if (newValue == recordFragment.stateStart) View.VISIBLE else View.INVISIBLE
        if (newValue == recordFragment.stateStart) {
            if (PbrApplication.isNewUi) {
                recordFragment.recordButton.background = ResourceManager.icon(IconNormalString.ICON_BOOK_RECORD_START)
            } else {
                recordFragment.recordButton.imageResource = R.drawable.icon_book_record_start
            }
        } else if (newValue == recordFragment.stateRecording) {
            // The recording and stop states share the stop icon and always set it through
            // imageResource, in both UI modes.
            recordFragment.recordButton.imageResource = R.drawable.icon_book_record_stop
        } else if (newValue == recordFragment.stateListen) {
            if (PbrApplication.isNewUi) {
                recordFragment.recordButton.background = ResourceManager.icon(IconNormalString.ICON_BOOK_RECORD_LISTEN)
            } else {
                recordFragment.recordButton.imageResource = R.drawable.icon_book_record_listen
            }
        } else if (newValue == recordFragment.stateStop) {
            recordFragment.recordButton.imageResource = R.drawable.icon_book_record_stop
        }
    }
}
