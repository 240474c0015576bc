/*
 * Holds the comment count as sent and two parallel lists of names and comments, indexed by
 * position. setUserComment pads both lists with nulls up to the index, so comments may arrive out
 * of order. For example, setting index 2 first gives size 3, with nulls at 0 and 1.
 */
package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;
import java.util.ArrayList;

/** A recipe's comments as the server sends them: the total count and the comments in order. */
public class UserComments implements Serializable {
    private String total_count;
    private final ArrayList<String> names = new ArrayList<>(), comments = new ArrayList<>();

    public void setTotal_count(String total_count) { this.total_count = total_count; }
    public String getTotal_count() { return total_count; }

    public void setUserComment(String name, String value, int index) {
        while (names.size() <= index) {
            names.add(null);
            comments.add(null);
        }
        names.set(index, name);
        comments.set(index, value);
    }

    /**
     * Counts list slots, including null padding; it does not read total_count.
     */
    public int getCommentCount() { return names.size(); }
    public String getUserName(int index) { return names.get(index); }
    public String getUserComment(int index) { return comments.get(index); }
}
