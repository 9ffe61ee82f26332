/*
 * Serializable status change: the new status name plus a free-form data string.
 */
package ai.ling.nim.luka.entity;

import java.io.Serializable;

// 机器人状态消息，new_status 如 book、sleep、story
public class RobotStatusMessage implements Serializable {
    public String new_status;
    public String data;
}
