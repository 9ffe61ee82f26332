/*
 * Serializable result of a robot binding, with isSucceed reading the public succeed flag.
 */
package ai.ling.nim.luka.entity;

import java.io.Serializable;

// 机器人绑定结果消息
public class BindMessage implements Serializable {
    public boolean succeed;

    // 失败时的原因
    public String message;

    public boolean isSucceed() {
        return succeed;
    }
}
