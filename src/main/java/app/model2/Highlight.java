/*
 * Integer rectangle given by top-left position and size, with public mutable fields and value
 * equality over all four.
 */
package app.model2;

public class Highlight {
    
    public int height;
    public int width;
    public int posX;
    public int posY;
    
    public Highlight() {
        super();
        this.height = 0;
        this.width = 0;
        this.posX = 0;
        this.posY = 0;
    }
    
    /**
     * Arguments go position then size, while equals, hashCode and toString go height, width, x, y.
     */
    public Highlight(int posX, int posY, int width, int height) {
        super();
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o)
        	return true;
        
        if (o == null)
        	return false;
        
        // Requires an exact class match, so an instance of a subclass never equals a Highlight,
        // even with the same fields.
        if (Highlight.class != o.getClass())
        	return false;
        
        Highlight other = (Highlight) o;
        
        if (height != other.height)
        	return false;
        
        if (width != other.width)
        	return false;
        
        if (posX != other.posX)
        	return false;
        
        return posY == other.posY;
    }
    
    @Override
    public int hashCode() {
        // Example: Highlight(1, 2, 3, 4) has height 4, width 3, x 1 and y 2, and hashes 1 → 35 →
        // 1088 → 33729 → 1045601. Changing a public field after the object is put in a hash-based
        // collection changes this value.
        final int prime = 31;
        int result = 1;
        result = prime * result + height;
        result = prime * result + width;
        result = prime * result + posX;
        result = prime * result + posY;
        return result;
    }
    
    @Override
    public String toString() {
        return "Highlight [height=" + height + ", width=" + width + ", x=" + posX + ", y=" + posY + "]";
    }
}
