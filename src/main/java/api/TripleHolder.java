/*
 * Three serializable string slots. The constructor sets each to "" so a new holder never exposes
 * null.
 */
package api;

import java.io.Serializable;

public class TripleHolder implements Serializable {

    public String first;
    public String second;
    public String third;

    public TripleHolder() {
        first = "";
        second = "";
        third = "";
    }
}
