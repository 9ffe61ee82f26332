package ai.ling.luka.app.unit.bookcapture

import android.view.ViewManager

/**
 * The capture screen's view generator: BookCaptureLayout for the given fragment.
 */
class BookCaptureFragmentGenerator(val fragment: BookCaptureFragment) : (ViewManager) -> Unit {
    override fun invoke(manager: ViewManager) {
        BookCaptureLayout(fragment).invoke(manager)
    }
}
