/*
 * Serializable holder for one chat text, kept in its public message field.
 */
package ai.ling.nim.luka.entity;

import java.io.Serializable;

// 文字聊天消息
public class ChatMessage implements Serializable {
    public String message;
}
