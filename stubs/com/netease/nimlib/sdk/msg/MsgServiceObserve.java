/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib, not served by any registry here): see
 * NIMClient for what the stand-in does.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgServiceObserve {
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);

    void observeMsgStatus(Observer<IMMessage> observer, boolean register);
}
