/*
 * Serializable record of id, title and cover strings, with no behaviour.
 */
package ai.ling.repo.entity.v1.Book;

import java.io.Serializable;

public class Tag implements Serializable {
    public String id, title, cover;
}
