/*
 * Handles taps on "start new capture". It logs an analytics event, then checks the device version.
 * A device that is too old gets an upgrade tip carrying an UpgradeTipAction built from this
 * action. Otherwise the fragment's capture-type dialog is shown.
 */
package ai.ling.luka.app.unit.bookcapture

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.R
import ai.ling.luka.app.analysis.AnalysisEventPool
import ai.ling.luka.app.analysis.AnalysisTracker
import ai.ling.luka.app.extension.getAppString
import ai.ling.luka.app.repo.UserRepository
import com.github.zafarkhaja.semver.Version

class StartCaptureAction(private val fragment: CaptureListFragment): () -> Unit{
    override fun invoke() {
        AnalysisTracker.reportPoolEvent(AnalysisEventPool.AddCaptureBookClicked)
        // Devices on version 0.8.6 or older have to be upgraded before a new capture
        if (Version.valueOf(UserRepository.instance.getVersion()) <= Version.valueOf("0.8.6")
            && !PbrApplication.isMaJia)  {
            // Reached only when isMaJia is false and the version is 0.8.6 or lower under
            // semantic-version rules. So 0.8.10 counts as newer than 0.8.6, and 0.8.5 lands here.
            fragment.showUpgradeTip(
                getAppString(
                    if (PbrApplication.isMaJia) {R.string.book_capture_start_new_capture_device_need_upgrade_machi}
                    else {R.string.book_capture_start_new_capture_device_need_upgrade}
                ),
                UpgradeTipAction(this)
            )
        }  else {
            // A new dialog is built on each tap and shown through showSafely with the fragment's
            // manager.
            val dialog = fragment.createCaptureTypeDialog()
            dialog.showSafely(fragment.fragmentManager)
        }
    }

}
