/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib, not served by any registry here), the
 * messaging service the app commands the robot through. One session per process: login succeeds
 * for the account given; text, audio and custom messages and custom notifications sent to a P2P
 * session report success to their callbacks (failure without login or session); custom
 * notifications are handed to the robot stand-in (standin.robot.RobotStandIn), and what it sends
 * back reaches the registered observers; deliverMessage brings in a text or audio message from
 * another account. Callbacks and observers run on the main thread after the current task, as the
 * SDK's do. Sent messages are kept for history queries.
 */
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.StandInMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import standin.robot.RobotStandIn;

public class NIMClient {
    /** The SDK's codes: wrong account, bad parameter, not logged in. */
    static final int CODE_LOGIN_REFUSED = 302, CODE_BAD_PARAMETER = 414, CODE_NOT_LOGGED_IN = 1000;

    private static final Services services = new Services();
    private static Handler mainHandler;

    /**
     * The SDK's init also starts an automatic login with the LoginInfo given. Here that is the
     * same local login as login(), no login happens for an empty account, and the options are
     * ignored.
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        if (info != null && !TextUtils.isEmpty(info.getAccount())) {
            services.login(info);
        }
    }

    /**
     * A single object implements every supported service. Asking for any other service interface
     * therefore makes Class.cast throw ClassCastException, where the SDK hands out a proxy for
     * each of its services.
     */
    public static <T> T getService(Class<T> type) {
        return type.cast(services);
    }

    /** The robot stand-in's way back: a custom notification from the given account arrives here. */
    public static void deliverNotification(String fromAccount, String content) {
        final CustomNotification notification = new CustomNotification();
        notification.setSessionId(fromAccount);
        notification.setFromAccount(fromAccount);
        notification.setContent(content);
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<CustomNotification> observer : new ArrayList<>(services.notificationObservers)) {
                    observer.onEvent(notification);
                }
            }
        });
    }

    /**
     * A text or audio message (made by MessageBuilder) arrives from the given account: the receive
     * observers get it, and the status observers get an audio one once its attachment is there.
     */
    public static void deliverMessage(String fromAccount, IMMessage message) {
        final StandInMessage in = (StandInMessage) message;
        in.fromAccount = fromAccount;
        in.direct = MsgDirectionEnum.In;
        in.status = MsgStatusEnum.success;
        in.attachStatus = AttachStatusEnum.transferred;
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<IMMessage>> observer : new ArrayList<>(services.receiveObservers)) {
                    observer.onEvent(Collections.singletonList((IMMessage) in));
                }
                for (Observer<IMMessage> observer : new ArrayList<>(services.msgStatusObservers)) {
                    observer.onEvent(in);
                }
            }
        });
    }

    static synchronized void post(Runnable task) {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }

    private static class Services implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve {
        final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
        final List<Observer<CustomNotification>> notificationObservers = new ArrayList<>();
        final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
        final List<Observer<IMMessage>> msgStatusObservers = new ArrayList<>();
        final List<IMMessage> history = new ArrayList<>();
        MsgAttachmentParser attachmentParser;
        volatile String account;

        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            InvocationFuture<LoginInfo> future = new InvocationFuture<>();
            // Only an empty account is refused. The token is never checked, so any non-empty
            // account logs in, unlike the SDK, which checks the credentials with its server.
            if (TextUtils.isEmpty(info.getAccount())) {
                future.fail(CODE_LOGIN_REFUSED);
                return future;
            }
            account = info.getAccount();
            notifyStatus(StatusCode.LOGINED);
            future.succeed(info);
            return future;
        }

        @Override
        public void logout() {
            account = null;
            notifyStatus(StatusCode.UNLOGIN);
        }

        private void notifyStatus(final StatusCode code) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (Observer<StatusCode> observer : new ArrayList<>(statusObservers)) {
                        observer.onEvent(code);
                    }
                }
            });
        }

        /** 0 when the session can be sent to, else the SDK's failure code. */
        private int checkSend(String sessionId) {
            if (account == null) {
                return CODE_NOT_LOGGED_IN;
            }
            return TextUtils.isEmpty(sessionId) ? CODE_BAD_PARAMETER : 0;
        }

        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            InvocationFuture<Void> future = new InvocationFuture<>();
            final StandInMessage sent = (StandInMessage) message;
            int code = checkSend(sent.sessionId);
            sent.fromAccount = account;
            sent.status = code == 0 ? MsgStatusEnum.success : MsgStatusEnum.fail;
            if (code == 0 && (sent.config == null || sent.config.enableHistory) && !history.contains(sent)) {
                history.add(sent);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    for (Observer<IMMessage> observer : new ArrayList<>(msgStatusObservers)) {
                        observer.onEvent(sent);
                    }
                }
            });
            if (code == 0) {
                future.succeed(null);
            } else {
                future.fail(code);
            }
            return future;
        }

        @Override
        public InvocationFuture<Void> sendCustomNotification(final CustomNotification notification) {
            InvocationFuture<Void> future = new InvocationFuture<>();
            int code = checkSend(notification.getSessionId());
            if (code != 0) {
                future.fail(code);
                return future;
            }
            notification.setFromAccount(account);
            future.succeed(null);
            post(new Runnable() {
                @Override
                public void run() {
                    RobotStandIn.onNotification(notification.getSessionId(), notification.getContent());
                }
            });
            return future;
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
            attachmentParser = parser;
        }

        /**
         * Only messages this process sent successfully, with history enabled, are searched.
         * Messages from deliverMessage are never included, and toTime and persist are ignored. The
         * SDK asks its server instead, bounded by toTime.
         */
        @Override
        public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
                QueryDirectionEnum direction, boolean persist) {
            final boolean newer = direction == QueryDirectionEnum.QUERY_NEW;
            List<IMMessage> found = new ArrayList<>();
            for (IMMessage message : history) {
                boolean inRange = newer ? message.getTime() > anchor.getTime() : message.getTime() < anchor.getTime();
                if (inRange && message.getSessionId().equals(anchor.getSessionId())) {
                    found.add(message);
                }
            }
            Collections.sort(found, new Comparator<IMMessage>() {
                @Override
                public int compare(IMMessage a, IMMessage b) {
                    return newer ? Long.compare(a.getTime(), b.getTime()) : Long.compare(b.getTime(), a.getTime());
                }
            });
            InvocationFuture<List<IMMessage>> future = new InvocationFuture<>();
            future.succeed(new ArrayList<>(found.subList(0, Math.min(limit, found.size()))));
            return future;
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            register(statusObservers, observer, register);
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            register(receiveObservers, observer, register);
        }

        @Override
        public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
            register(notificationObservers, observer, register);
        }

        @Override
        public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
            register(msgStatusObservers, observer, register);
        }

        private static <T> void register(List<T> observers, T observer, boolean register) {
            if (register) {
                observers.add(observer);
            } else {
                observers.remove(observer);
            }
        }
    }
}
