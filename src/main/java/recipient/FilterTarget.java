package recipient;

/**
 * What a recipient provider's load reports its suggestions to (the recipient list adapter).
 */
public interface FilterTarget {
}
