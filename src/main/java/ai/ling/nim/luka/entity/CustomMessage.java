/*
 * Serializable message envelope that carries a type string taken from the constants below and a
 * payload of type T. It also carries metadata for the sender, the reply target, the supported
 * version range, the locale and the send time.
 */
package ai.ling.nim.luka.entity;

import java.io.Serializable;
import java.util.UUID;

public class CustomMessage<T> implements Serializable {
    public static final String CUSTOM_BEAN_TYPE_BIND = "bind";
    public static final String CUSTOM_BEAN_TYPE_UNBIND = "unbind";
    public static final String CUSTOM_BEAN_TYPE_CHAT = "chat";
    public static final String CUSTOM_BEAN_TYPE_PUSH = "push";
    public static final String CUSTOM_BEAN_TYPE_PUSH_LIST = "push_list";
    public static final String CUSTOM_BEAN_TYPE_BOOK_PUSH = "book_push";
    public static final String CUSTOM_BEAN_TYPE_RECEIPT = "receipt";
    public static final String CUSTOM_BEAN_TYPE_SYNC_CACHE = "sync_cache";
    public static final String CUSTOM_BEAN_TYPE_EMOTION = "emotion";
    public static final String CUSTOM_BEAN_TYPE_NIGHT_MODE = "night_mode";
    public static final String CUSTOM_BEAN_TYPE_SET_LIGHT = "light_value";
    public static final String CUSTOM_BEAN_TYPE_ROBOT_STATUS = "robot_status";
    public static final String CUSTOM_BEAN_TYPE_UPGRADE = "upgrade";
    public static final String CUSTOM_BEAN_TYPE_SET_LOCALE = "set_locale";


    /**
     * Set once when the object is constructed. Java deserialisation restores the stored id and
     * does not run this initialiser, so a message read back keeps its original id.
     */
    public String id= UUID.randomUUID().toString();

    // 本消息通信协议使用的版本
    public int version=1;

    // 本消息期望的最低目标版本
    public int minTargetVersion=1;

    // 本消息期望的最高目标版本
    public int maxTargetVersion=100;

    // 本消息期望的发送者
    public String fromId;

    public String respToId;

    // 消息类型，为上述常量之一
    public String type;

    // 消息内容，为T
    public T value;

    public String locale = "";

    /**
     * Construction time in milliseconds since the epoch. It is a boxed Long, so it can hold null.
     */
    public Long timestamp = System.currentTimeMillis();
    }
