/*
 * Serializable story record: the playable url plus its id and name.
 */
package ai.ling.nim.luka.entity;

import java.io.Serializable;

// 推送到机器人播放的故事
public class PushStoryEntity implements Serializable {
    public String url;
    public String id;
    public String name;
}
