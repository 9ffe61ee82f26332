/*
 * Serializable payload holding one integer brightness value.
 */
package ai.ling.nim.luka.entity;

import java.io.Serializable;

public class LightMessage implements Serializable {
    public int light_brightness;
}
