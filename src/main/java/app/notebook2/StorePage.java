/*
 * Abstract accessors for a stored entry's key, page number, pad id and size.
 */
package app.notebook2;

public abstract class StorePage {

	public abstract String getFileKey();
	public abstract int getPageNumber();
	public abstract long getPadId();
	public abstract int getSize();
}
