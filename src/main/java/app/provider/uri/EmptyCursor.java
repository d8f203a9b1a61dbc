/*
 * Gives fixed answers for each column accessor of an AbstractCursor: no column names, zero from
 * every numeric getter, null for strings and false for isNull. Subclasses still provide getCount,
 * which decides how many rows the cursor reports.
 */
package app.provider.uri;

import android.database.AbstractCursor;

public abstract class EmptyCursor extends AbstractCursor {

    @Override
    public String[] getColumnNames() {
        return new String[]{};
    }

    @Override
    public double getDouble(int column) {
        return 0;
    }

    @Override
    public float getFloat(int column) {
        return 0;
    }

    @Override
    public int getInt(int column) {
        return 0;
    }

    @Override
    public long getLong(int column) {
        return 0;
    }

    @Override
    public short getShort(int column) {
        return 0;
    }

    @Override
    public String getString(int column) {
        return null;
    }

    @Override
    public boolean isNull(int column) {
        return false;
    }
}
