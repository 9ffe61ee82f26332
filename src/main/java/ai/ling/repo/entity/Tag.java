/*
 * Serializable pair of id and value strings, with no behaviour.
 */
package ai.ling.repo.entity;

import java.io.Serializable;

public class Tag implements Serializable {
    public String id, value;
}
