// What PermissionsDispatcher's annotation processor generates from UserInfoFragment's
// @NeedsPermission method (no processor runs in this build).
package ai.ling.luka.app.unit.userinfo;

import permissions.dispatcher.PermissionUtils;

/**
 * Checks the storage permissions before calling showSelectHeaderDialog, and asks the system for
 * them when they are missing.
 */
final class UserInfoFragmentPermissionsDispatcher {

    /**
     * Request code matched by onRequestPermissionsResult; the fragment's own
     * onRequestPermissionsResult must forward its arguments here for a grant to reach the dialog.
     */
    private static final int REQUEST_SHOWSELECTHEADERDIALOG = 0;

    private static final String[] PERMISSION_SHOWSELECTHEADERDIALOG = new String[] {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private UserInfoFragmentPermissionsDispatcher() {
    }

    static void showSelectHeaderDialogWithPermissionCheck(UserInfoFragment target) {
        // Both permissions must already be held; one missing permission sends the request for the
        // pair.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWSELECTHEADERDIALOG)) {
            target.showSelectHeaderDialog();
        } else {
            target.requestPermissions(PERMISSION_SHOWSELECTHEADERDIALOG, REQUEST_SHOWSELECTHEADERDIALOG);
        }
    }

    static void onRequestPermissionsResult(UserInfoFragment target, int requestCode, int[] grantResults) {
        // Shows the dialog only when every result is a grant; a denial ends the flow silently.
        if (requestCode == REQUEST_SHOWSELECTHEADERDIALOG && PermissionUtils.verifyPermissions(grantResults)) {
            target.showSelectHeaderDialog();
        }
    }
}
