/*
 * Mutable integer grid position with value equality on col and row.
 */
package com.evernote.eninkcontrol.model;

public class IntPoint {
    public int col;
    public int row;

    /**
     * The no-argument point is col 0, row 1, not the origin.
     */
    public IntPoint() {
        col = 0;
        row = 1;
    }

    @Override
    public boolean equals(Object other) {
        IntPoint rhs = (IntPoint) other;
        return (rhs != null && col == rhs.col && row == rhs.row);
    }

    @Override
    public int hashCode() {
        return row | col;
    }

    public IntPoint(int col, int row) {
        this.col = col;
        this.row = row;
    }

    public IntPoint(IntPoint original) {
        col = original.col;
        row = original.row;
    }
}
