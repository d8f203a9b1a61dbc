/*
 * Stamp model created with the approved stamp name from ElbeTix.
 */
package app.stamp;

public class ApprovedStamp extends StampModel {
    public ApprovedStamp() {
        super();
        setStampName(ElbeTix.DEFAULT_ACCEPT_STAMP);
    }
}
