package ai.ling.luka.app.unit.ugc

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * The record screen needs the microphone: it shows its fragment once the permission is granted and
 * closes with a hint when it is refused.
 */
object RecordActivityHelper {
    private const val requestCodeRecordAudio = 11

    fun setupViews(activity: RecordActivity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            activity.showRecordFragment()
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), requestCodeRecordAudio)
        }
    }

    fun onRequestPermissionsResult(activity: RecordActivity, requestCode: Int, grantResults: IntArray?) {
        if (requestCode != requestCodeRecordAudio) return
        if (grantResults?.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            activity.showRecordFragment()
        } else {
            activity.closeWithPermissionToast()
        }
    }
}
