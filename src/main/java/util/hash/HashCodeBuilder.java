/*
 * Builds a hash starting at 1, folding each double in as 31 times the current hash plus the XOR of
 * its high and low 32 bits.
 */
package util.hash;

public final class HashCodeBuilder {
    private int hash = 1;

    public final HashCodeBuilder addDouble(double d) {
        int current = this.hash;
        long doubleToLongBits = Double.doubleToLongBits(d);
        // Adding 0.0 to a new builder gives 1*31+0 = 31, and an overflow wraps without error.
        this.hash = (current * 31) + ((int) ((doubleToLongBits >>> 32) ^ doubleToLongBits));
        return this;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
