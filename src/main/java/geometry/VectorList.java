/*
 * Accumulates Vector3 values in one list; getItems returns that live list, not a copy.
 */
package geometry;

import java.util.ArrayList;
import java.util.List;

public class VectorList {
    ArrayList<Vector3> items = new ArrayList<>();

    public void addItems(List<Vector3> addedItems) {
        items.addAll(addedItems);
    }

    public ArrayList<Vector3> getItems() {
        return items;
    }
}
