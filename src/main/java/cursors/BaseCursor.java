package cursors;

import android.database.AbstractCursor;

/**
 * A cursor over values held in memory. Subclasses give the column names, the count and the
 * getters their values need; any other getter reads as empty (null or 0).
 */
public abstract class BaseCursor extends AbstractCursor {

    @Override
    public String getString(int column) {
        return null;
    }

    @Override
    public short getShort(int column) {
        return (short) getInt(column);
    }

    @Override
    public int getInt(int column) {
        return 0;
    }

    @Override
    public long getLong(int column) {
        return getInt(column);
    }

    @Override
    public float getFloat(int column) {
        return getLong(column);
    }

    @Override
    public double getDouble(int column) {
        return getFloat(column);
    }

    @Override
    public boolean isNull(int column) {
        return false;
    }
}
