package pool;

/**
 * An entry of a RecyclingCache: marked while lent out, chained to the next free entry.
 */
public interface LinkedNode {
    boolean isInUse();

    void setInUse(boolean inUse);

    Object getNext();

    void setNext(Object next);
}
