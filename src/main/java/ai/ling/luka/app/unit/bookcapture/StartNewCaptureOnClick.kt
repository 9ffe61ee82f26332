package ai.ling.luka.app.unit.bookcapture

/**
 * The header's click before the list assigns its own: nothing happens.
 */
object StartNewCaptureOnClick : () -> Unit {
    override fun invoke() {
    }
}
