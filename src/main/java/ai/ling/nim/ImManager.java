/*
 * Process-wide singleton that wraps the NetEase NIM SDK and a TtMessageChannel for peer-to-peer
 * messaging. login records credentials and builds the channel on its first call. registerObservers
 * must come after it, because it hands a handler to that channel, and it wires NIM online status,
 * attachment status, incoming messages and custom notifications to the listener fields. Send
 * methods push text, audio or raw custom JSON through NIM, and TT messages through both NIM and
 * the channel, reporting to optional caller callbacks. Listeners are plain fields read at each
 * event, so a listener set later applies from the next event on.
 */
package ai.ling.nim;

import ai.ling.nim.luka.entity.CustomMessage;
import ai.ling.audio.Receipt;
import ai.ling.audio.TTError;
import ai.ling.audio.TTMessage;
import ai.ling.audio.TtMessageChannel;
import ai.ling.tt.exception.ImException;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class ImManager {

    private static final String imDir = Environment.getExternalStorageDirectory() + "/pbr/im";
    /**
     * Shared with CustomNotificationObserver and used for receipts; Java field names are written
     * and read in lower case with underscores, so a field errorCode maps to the key error_code,
     * and dates carry a zone offset.
     */
    public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();
    private MessageListener messageListener;
    private NotificationListener notificationListener;
    private CustomNotificationListener customNotificationListener;
    private ReceiveListener receiveListener;
    private KickListener kickListener;
    /**
     * Package-private so CustomNotificationObserver can reach it; in the channel handler its
     * boolean result is returned to the channel, and false is returned when it is null.
     */
    MessageInterceptor interceptor;
    private LoginInfo loginInfo;
    /**
     * Null until the first login; registerObservers and sendTTMessageFull dereference it, so both
     * need a prior login.
     */
    private TtMessageChannel ttClient;
    /**
     * Changed only when the channel is first built, so it records the mode that channel was
     * created with.
     */
    private int mode = 1;
    private Map<String, Team> teams = new ConcurrentHashMap<>();
    /**
     * Written by the online-status observer: true only while the status is LOGINED.
     */
    private boolean loggedIn;
    private ImManager() {
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so one instance is
     * built lazily without locking.
     */
    private static class InstanceHolder {
        static final ImManager instance = new ImManager();
    }

    public static ImManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public void setReceiveListener(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    public void setCustomNotificationListener(CustomNotificationListener customNotificationListener) {
        this.customNotificationListener = customNotificationListener;
    }

    /**
     * Each call replaces loginInfo, but the channel and mode are set only on the first call; later
     * calls with other credentials or another mode leave the existing channel as it is. Nothing
     * here signs in to NIM itself.
     */
    public void login(Context context, String account, String token, String appKey, int mode) {
        loginInfo = new LoginInfo(account, token, appKey);
        Log.e("loginfo accountis ", " " + loginInfo.getAccount());
        if (ttClient == null) {
            ttClient = new TtMessageChannel(context, account, token, appKey, mode);
            this.mode = mode;
        }
    }

    /**
     * Uses mode 1, the same value as the field default.
     */
    public void login(Context context, String account, String token, String appKey) {
        login(context, account, token, appKey, 1);
    }

    /**
     * Before login there is no channel, so the handler is dropped rather than kept for later.
     */
    public void setExceptionHandler(Function1<ImException, Unit> function) {
        if (ttClient != null)
            ttClient.setErrorHandler(function);
    }


    public void registerObservers() {
        // The observers and the channel live as long as the process: registering again after a
        // later login would deliver each event once more.
        if (observersRegistered) return;
        observersRegistered = true;

        /* track login state and notify when kicked out */
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                // Any status other than LOGINED clears the flag.
                loggedIn = code == StatusCode.LOGINED;
                Log.d("LING", "login im state: " + code.name());
                // Only the two kick codes reach the kick listener; other status changes only
                // update the flag.
                if (kickListener != null && (code == StatusCode.KICKOUT || code == StatusCode.KICK_BY_OTHER_CLIENT)) {
                    kickListener.onKickedOut();
                }
            }
        }, true);

        // Incoming audio is reported here rather than in the receive observer: only an update
        // whose attachment status is transferred forwards the local file path, duration and sender
        // account, and any other status for the message is ignored.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(new Observer<IMMessage>() {
            @Override
            public void onEvent(IMMessage message) {
                if (message == null) return;
                Log.e("onEvent", message.getMsgType() + " " + message.getAttachStatus());
                if (message.getMsgType() == MsgTypeEnum.audio && message.getDirect() == MsgDirectionEnum.In) {
                    // The cast relies on the audio type check just above.
                    AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
                    if (message.getAttachStatus() == AttachStatusEnum.transferred) {
                        if (messageListener != null) {
                            messageListener.onAudioReceived(audioAttachment.getPath(), audioAttachment.getDuration(), message.getFromAccount());
                        }
                    }
                }
            }
        }, true);

        // Only text messages reach the listener from here; audio is forwarded by the status
        // observer once transferred, notifications are only logged, and any other type matches no
        // case and is skipped. Unlike the history path, direction is not checked.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(new Observer<List<IMMessage>>() {
            @Override
            public void onEvent(List<IMMessage> messages) {

                if (messages == null) return;
                for (IMMessage message : messages) {
                    Log.e("onEvent for", message.getMsgType() + " content: " + message.getFromAccount());
                    switch (message.getMsgType()) {
                        case notification:

                            Log.e("onEvent", message.getConfig() + " content" + message.getContent());
                            break;

                        case audio:

                            Log.e("onEvent", ((AudioAttachment) message.getAttachment()).toJson(false));
                            break;
                        case text:
                            Log.e("onEvent", message.getContent());
                            if (messageListener != null) {
                                messageListener.onTextReceived(message.getContent(), message.getFromAccount());
                            }
                            break;
                    }
                }
            }
        }, true);

        // Custom attachments are rebuilt as wrappers that return the received JSON unchanged,
        // matching the send side in sendCustomMessageWithCallback, so the string comes back as it
        // was sent.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new MsgAttachmentParser() {
            @Override
            public MsgAttachment parse(String json) {
                return new MsgAttachment() {
                    @Override
                    public String toJson(boolean send) {
                        return json;
                    }
                };
            }
        });

        // Each notification goes to both listeners when they are set, the notification listener
        // without the sender account.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification message) {

                Log.e("onEvent", message.getContent());
                if (notificationListener != null) {
                    notificationListener.onNotification(message.getContent());
                }
                if (customNotificationListener != null) {
                    customNotificationListener.onCustomNotification(message.getContent(), message.getFromAccount());
                }
                // The robot_status match only logs; it changes no state.
                if (message.getContent().contains("\"type\":\"robot_status\"")) {

                    Log.e("onEvent", "conatain");

                }
            }
        }, true);

        // Every channel message reaches the receive listener first, then the interceptor decides
        // the returned boolean, whose meaning is up to TtMessageChannel.
        Function1<TTMessage, Boolean> messageHandler = new Function1<TTMessage, Boolean>() {
            @Override
            public Boolean invoke(final TTMessage message) {
                if (receiveListener != null) {
                    receiveListener.onReceive(message);
                }
                if (interceptor != null) {
                    return interceptor.intercept(message);
                }
                return false;
            }
        };

        ttClient.observeMessages(messageHandler);
    }

    /**
     * Set once by registerObservers and never cleared, not even by reset.
     */
    private boolean observersRegistered = false;

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * A null argument is ignored and the previous credentials stay.
     */
    public void setLoginInfo(LoginInfo loginInfo) {
        if (loginInfo != null) {
            this.loginInfo = loginInfo;
        }

    }

    /**
     * Builds an empty P2P anchor message for account accunt stamped one millisecond after time,
     * then asks NIM for up to 100 messages in the QUERY_NEW direction from it; for time 1000 the
     * anchor sits at 1001. Results go through handleHistory, and nothing is returned to the
     * caller.
     */
    public void pullRecentMessages(String accunt, long time) {

        long now = System.currentTimeMillis();
        IMMessage anchor = MessageBuilder.createEmptyMessage(accunt, SessionTypeEnum.P2P, time + 1);
        NIMClient.getService(MsgService.class).pullMessageHistoryEx(anchor, 0, 100, QueryDirectionEnum.QUERY_NEW, false).setCallback(
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The SDK hands the result over as Object, so it is cast to the message
                        // list.
                        handleHistory((List<IMMessage>) o);

                    }

                    // Failures and exceptions are logged; they reach no listener.
                    @Override
                    public void onFailed(int code) {
                        Log.e("LING", "pull history failed, code=" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.e("LING", "pull history exception", exception);
                    }

                    // Mirrors the live receive switch, except that only incoming text is
                    // forwarded, so messages this account sent are not echoed back; audio from
                    // history never reaches onAudioReceived.
                    public void handleHistory(List<IMMessage> messages) {

                        for (IMMessage message : messages) {
                            Log.e("onEvent for", message.getMsgType() + " content: " + message.getFromAccount());
                            switch (message.getMsgType()) {
                                case notification:

                                    Log.e("onEvent", message.getConfig() + " content" + message.getContent());
                                    break;

                                case audio:

                                    Log.e("onEvent", ((AudioAttachment) message.getAttachment()).toJson(false));
                                    break;
                                case text:
                                    Log.e("onEvent", message.getContent());
                                    if (messageListener != null && message.getDirect() == MsgDirectionEnum.In) {
                                        messageListener.onTextReceived(message.getContent(), message.getFromAccount());
                                    }
                                    break;
                            }
                        }

                    }

                }
        );

    }

    /**
     * Sends as a first attempt, with resend false.
     */
    public void sendText(String sessionId, String text, final ResultCallback<Void> callback) {
        sendText(sessionId, text, callback, false);
    }

    /**
     * Always a P2P session. The wrapper turns NIM failures into onError: a failure code with an
     * empty message, or -1 with the exception message. A null callback is allowed.
     */
    public void sendText(String sessionId, String text, final ResultCallback<Void> callback, boolean resend) {
        IMMessage textMessage = MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, text);
        NIMClient.getService(MsgService.class).sendMessage(textMessage, resend).setCallback(new NimRequestCallback<Void>(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (callback != null) {
                    callback.onError(code, errorMsg);
                }
            }
        }));
    }

    public void sendAudio(String sessionId, File file, long duration, final ResultCallback<Void> callback) {
        sendAudio(sessionId, file, duration, callback, false);
    }

    /**
     * Same flow as sendText, for an audio file of the given duration, plus a log line for each
     * outcome.
     */
    public void sendAudio(String sessionId, File file, long duration, final ResultCallback<Void> callback, boolean resend) {
        IMMessage message = MessageBuilder.createAudioMessage(sessionId, SessionTypeEnum.P2P, file, duration);
        NIMClient.getService(MsgService.class).sendMessage(message, resend).setCallback(new NimRequestCallback<Void>(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                Log.d("LING", "发送语音成功");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                Log.e("LING", "发送语音失败[" + code + "], " + errorMsg);
                if (callback != null) {
                    callback.onError(code, errorMsg);
                }
            }
        }));
    }

    public void setMessageInterceptor(MessageInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setKickListener(KickListener listener) {
        this.kickListener = listener;
    }

    /**
     * Sends with an empty respToId and no callback.
     */
    public TTMessage sendTTMessage(String sessionId, String message) {
        return sendTTMessageFull(sessionId, "", message, null);
    }

    public TTMessage sendTTMessageWithCallback(String sessionId, String message, final SendCallback callback) {
        return sendTTMessageFull(sessionId, "", message, callback);
    }

    /**
     * Order matters. The raw text first goes out as a NIM custom message with sessionId as the
     * session, then it is parsed and sent over the channel. The text must be a JSON object with a
     * string "type" and an object "value". For {"type":"receipt","value":{"a":1}}, the channel
     * gets type "receipt" and value {"a":1}. Other shapes throw, but only after the NIM copy was
     * already sent.
     */
    public TTMessage sendTTMessageFull(
            String sessionId, String respToId, String message, final SendCallback callback) {
        sendCustomMessage(sessionId, message);

        JsonObject msg = new JsonParser().parse(message).getAsJsonObject();
        JsonPrimitive jsonType = msg.getAsJsonPrimitive("type");
        JsonObject jsonValue = msg.getAsJsonObject("value");

        // getAsString also accepts a number or boolean type, so {"type":1,"value":{}} sends type
        // "1".
        String type = jsonType.getAsString();
        // The value is re-serialized by Gson, so its layout is not kept: {"a": 1} goes out as
        // {"a":1}.
        String value = jsonValue.toString();
        // Hands the channel's message to the caller on success; with no callback both outcomes are
        // dropped.
        Function1<TTMessage, Unit> messageHandler = new Function1<TTMessage, Unit>() {
            @Override
            public Unit invoke(TTMessage message) {
                if (callback != null) {
                    callback.onSendSuccess(message);
                }
                return null;
            }
        };
        // Unpacks the channel's TTError into a code and text for the caller.
        Function2<TTMessage, TTError, Unit> failureHandler = new Function2<TTMessage, TTError, Unit>() {
            @Override
            public Unit invoke(TTMessage message, TTError error) {
                if (callback != null) {
                    callback.onSendFailure(message, error.getErrorCode(), error.getErrorMsg());
                }
                return null;
            }
        };

        // Returns whatever the channel's sendMessage returns for this send.
        return ttClient.sendMessage(sessionId, type, value, respToId, messageHandler, failureHandler);
    }

    /**
     * Uses code 0.
     */
    public void sendReceipt(String sessionId, String respToId, String originMessageId) {
        sendReceipt(sessionId, respToId, originMessageId, 0);
    }

    /**
     * Serializes a CustomMessage with type receipt and a Receipt value through the shared gson, so
     * its fields get underscored keys. It then goes through sendTTMessageFull, which sends it both
     * as a NIM custom message and over the channel, with no callback.
     */
    public void sendReceipt(String sessionId, String respToId, String messageId, int code) {
        CustomMessage receiptMessage = new CustomMessage<Receipt>();
        receiptMessage.value = new Receipt(code, messageId);
        receiptMessage.type = "receipt";
        sendTTMessageFull(sessionId, respToId, gson.toJson(receiptMessage), null);
    }

    public void sendCustomMessage(String sessionId, final String msg) {
        sendCustomMessageWithCallback(sessionId, msg, null);
    }

    /**
     * Wraps the string as an attachment whose JSON is the string itself, in a P2P session, with
     * history, unread counting and push turned off. sendMessage gets true as its resend flag.
     * Since no TTMessage exists on this path, the callback always receives null as the message.
     */
    public void sendCustomMessageWithCallback(String sessionId, final String msg, final SendCallback callback) {

        MsgAttachment customAttachment = new MsgAttachment() {
            @Override
            public String toJson(boolean b) {
                return msg;
            }
        };

        CustomMessageConfig config = new CustomMessageConfig();
        config.enableHistory = false;
        config.enableUnreadCount = false;
        config.enablePush = false;
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P, customAttachment);
        message.setConfig(config);

        NIMClient.getService(MsgService.class).sendMessage(message, true).setCallback(new NimRequestCallback<Void>(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (callback != null) {
                    callback.onSendSuccess(null);
                }
                Log.d("LING", "发送消息成功：" + msg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (callback != null) {
                    callback.onSendFailure(null, code, errorMsg);
                }
                Log.d("LING", "发送消息失败：" + msg + ", code=" + code + ", errMsg=" + errorMsg);
            }
        }));
    }

    /**
     * Clears only the custom-notification and message listeners; the other listeners, the
     * interceptor, the login info, the channel and all registered observers remain.
     */
    public void reset() {
        customNotificationListener = null;
        messageListener = null;
    }

    /**
     * Both methods receive the sender account as sessionId.
     */
    public interface MessageListener {
        void onAudioReceived(String path, long duration, String sessionId);

        void onTextReceived(String text, String sessionId);
    }

    public interface KickListener {
        void onKickedOut();
    }

    public interface CustomNotificationListener {
        void onCustomNotification(String content, String sessionId);
    }

    public interface NotificationListener {
        void onNotification(String content);
    }

    /**
     * Its result is returned to the channel from the message handler; CustomNotificationObserver
     * ignores it.
     */
    public interface MessageInterceptor {
        boolean intercept(TTMessage message);
    }

    /**
     * When called from sendCustomMessageWithCallback, message is null in both methods.
     */
    public interface SendCallback {
        void onSendSuccess(TTMessage message);

        void onSendFailure(TTMessage message, int code, String errMsg);
    }

    /**
     * Called for every channel message before the interceptor.
     */
    public interface ReceiveListener {
        void onReceive(TTMessage message);
    }

}
