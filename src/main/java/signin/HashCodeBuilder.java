package signin;

/**
 * Assists in implementing {@link Object#hashCode()} methods.
 * <p/>
 * Values are appended one by one; each append multiplies the current hash by 31
 * and adds the hash of the appended value.
 */
public class HashCodeBuilder {

    /**
     * Current hash code.
     */
    private int hash = 1;


    /**
     * Append to the {@code hashCode} a {@code boolean} value.
     * <p/>
     * This adds {@code 1} when true, and {@code 0} when false to the
     * {@code hashCode}.
     *
     * @param value the boolean to add to the hash code
     * @return this
     */
    public HashCodeBuilder appendBoolean(final boolean value) {
        // Example: from the initial 1, appending true gives 31*1+1=32, then false gives
        // 31*32+0=992.
        hash = 31 * hash + (value ? 1 : 0);
        return this;
    }

    /**
     * Append to the {@code hashCode} an {@code Object}.
     * <p/>
     * This method uses the {@code Object}'s {@code hashCode()} method.
     *
     * @param object the Object to add to the hash code. if {@code null}, {@code 0} is added.
     * @return this
     */
    public HashCodeBuilder appendObject(final Object object) {
        // Order matters and int overflow wraps silently. A null still changes the hash: from 1 it
        // becomes 31.
        hash = 31 * hash + (object == null ? 0 : object.hashCode());
        return this;
    }

    /**
     * Return the computed {@code hashCode}.
     *
     * @return {@code hashCode} based on the fields appended
     */
    public int toHashCode() {
        return hash;
    }
}
