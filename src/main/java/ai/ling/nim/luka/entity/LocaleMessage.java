/*
 * Serializable holder with a single public string field, locale.
 */
package ai.ling.nim.luka.entity;

import java.io.Serializable;

// 设置机器人语言
public class LocaleMessage implements Serializable {
    public String locale;
}
