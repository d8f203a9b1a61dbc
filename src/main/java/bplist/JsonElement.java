package bplist;

/**
 * A value of a property list: a dictionary, an array or a simple value.
 */
public abstract class JsonElement {
}
