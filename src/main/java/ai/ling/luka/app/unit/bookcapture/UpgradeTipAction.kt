package ai.ling.luka.app.unit.bookcapture

/**
 * The confirm button of the upgrade tip. The tip only tells the user to upgrade the robot (from the
 * device pages); the capture starts again through [action] once the robot is newer.
 */
class UpgradeTipAction(private val action: StartCaptureAction) : () -> Unit {
    override fun invoke() {
    }
}
