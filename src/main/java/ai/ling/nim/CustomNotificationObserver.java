/*
 * Relays each NIM custom notification to ImManager's interceptor, parsing its content as a
 * TTMessage with the shared gson; nothing happens when no interceptor is set, and its result is
 * ignored.
 */
package ai.ling.nim;

import ai.ling.audio.TTMessage;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

class CustomNotificationObserver implements Observer<CustomNotification> {

    final ImManager outer;

    CustomNotificationObserver(ImManager outer) {
        this.outer = outer;
    }

    @Override
    public void onEvent(CustomNotification message) {

        String content = message.getContent();
        if(outer.interceptor != null){
            outer.interceptor.intercept(ImManager.gson.fromJson(content, TTMessage.class));
        }
    }
}
