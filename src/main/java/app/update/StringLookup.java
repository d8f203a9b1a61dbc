package app.update;

/**
 * Maps a string to another string.
 */
public interface StringLookup {
	/**
	 * Looks up the string s.
	 *
	 * @param s the text to look up
	 * @return the result
	 */
    String lookup(final String s);
}
