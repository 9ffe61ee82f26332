/*
 * Stand-in for the QQ open SDK's Tencent (com.tencent.tauth, not served; the QQ service is not
 * rebuilt): hands an activity result to the listener, as the SDK does for its share and login
 * screens.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

public class Tencent {

    /** False when there is no listener to hand the result to. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }
}
