/*
 * Serializable night-mode settings: an on flag plus start and end times as strings.
 */
package ai.ling.nim.luka.entity;

import java.io.Serializable;

// 夜间模式消息
public class NightModeMessage implements Serializable {
    public boolean is_status_on;
    public String start_time;
    public String end_time;
}
