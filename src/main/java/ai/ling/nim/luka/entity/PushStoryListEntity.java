/*
 * Serializable story list: the stories, their urls, a list id, a total, an index and a loop flag,
 * all public fields.
 */
package ai.ling.nim.luka.entity;

import java.io.Serializable;
import java.util.List;

// 推送到机器人的故事列表，urls 与 music 一一对应
public class PushStoryListEntity implements Serializable {
    public List<PushStoryEntity> music;
    public String id;
    public int total;
    public int index;
    public List<String> urls;
    public boolean isLoop;
}
