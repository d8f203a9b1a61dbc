/*
 * Immutable width-and-height pair with value equality, used as a size bound: isAtLeast tells
 * whether this area contains another in both dimensions.
 */
package enml;

public class Area {
    public final int width, height;

    public Area(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * True only when both dimensions are at least the other's: 800x600 against 900x500 is false
     * because 800 < 900, and a null other gives false.
     */
    public boolean isAtLeast(Area other) {
        if (other == null) {
            return false;
        }
        return width >= other.width && height >= other.height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (Area.class != o.getClass()) {
            return false;
        }
        Area other = (Area) o;
        if (height != other.height) {
            return false;
        }
        if (width != other.width) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For Area(2, 3) this gives 31 × (31 + 3) + 2 = 1056.
        result = prime * result + height;
        result = prime * result + width;
        return result;
    }

    @Override
    public String toString() {
        return "Area [height=" + height + ", width=" + width + "]";
    }
}
