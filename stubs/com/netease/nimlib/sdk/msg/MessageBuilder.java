/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib, not served by any registry here): see
 * NIMClient for what the stand-in does.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.StandInMessage;

import java.io.File;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        StandInMessage message = new StandInMessage(sessionId, type, MsgTypeEnum.text);
        message.content = text;
        return message;
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        StandInMessage message = new StandInMessage(sessionId, type, MsgTypeEnum.audio);
        message.attachment = new AudioAttachment(file.getPath(), duration);
        return message;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, MsgAttachment attachment) {
        StandInMessage message = new StandInMessage(sessionId, type, MsgTypeEnum.custom);
        message.attachment = attachment;
        return message;
    }

    /** An anchor for history queries: no content, stamped with the given time. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        StandInMessage message = new StandInMessage(sessionId, type, MsgTypeEnum.text);
        message.time = time;
        return message;
    }
}
