/*
 * Pairs an int index with a float weight; only the index can be read back.
 */
package geometry;

public class IndexedWeight {
    private int index;
    private float weight;

    public IndexedWeight(int index, float weight) {
        this.index = index;
        this.weight = weight;
    }

    public int getIndex() {
        return index;
    }
}
