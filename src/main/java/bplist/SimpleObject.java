/*
 * Wraps one plain value as a JsonElement; the writer unwraps it into a leaf.
 */
package bplist;

// wrapper for a simple value
public class SimpleObject extends JsonElement {
    Object value;
    public SimpleObject() {

    }
    @Override
    public String toString() {
        String res = "BPListSimpleObject: " + value;
        return res;
    }

    public SimpleObject(Object value) {
        this.value = value;
    }

}
