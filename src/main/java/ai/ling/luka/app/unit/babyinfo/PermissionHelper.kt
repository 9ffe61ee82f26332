package ai.ling.luka.app.unit.babyinfo

import permissions.dispatcher.PermissionUtils

/**
 * Permission results of the baby info page: when the camera or storage permission is refused, the
 * avatar picker, which needs them, is closed.
 */
object PermissionHelper {
    fun onRequestPermissionsResult(fragment: BabyInfoFragment, requestCode: Int, grantResults: IntArray?) {
        if (grantResults != null && !PermissionUtils.verifyPermissions(*grantResults)) {
            fragment.dismissHeaderPicker()
        }
    }
}
