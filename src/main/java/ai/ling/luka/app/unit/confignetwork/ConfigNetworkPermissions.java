// What PermissionsDispatcher's annotation processor generates for InputWifiActivity's location
// permission (no processor runs in this build): the input shows when it is granted, the
// permission dialog when it is refused.
package ai.ling.luka.app.unit.confignetwork;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ConfigNetworkPermissions {

    private static final int REQUEST_SHOWINPUTFRAGMENT = 0;

    private static final String[] PERMISSION_SHOWINPUTFRAGMENT = new String[] {
            "android.permission.ACCESS_COARSE_LOCATION"};

    private ConfigNetworkPermissions() {
    }

    static void showInputFragmentWithPermissionCheck(InputWifiActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWINPUTFRAGMENT)) {
            target.showInputFragment();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWINPUTFRAGMENT, REQUEST_SHOWINPUTFRAGMENT);
        }
    }

    static void onRequestPermissionsResult(InputWifiActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_SHOWINPUTFRAGMENT) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.showInputFragment();
            } else {
                target.showPermissionDialog();
            }
        }
    }
}
