/*
 * Stamp model created with the reject stamp name from ElbeTix.
 */
package app.stamp;

public class RejectedStamp extends StampModel {
    public RejectedStamp() {
        super();
        setStampName(ElbeTix.DEFAULT_REJECT_STAMP);
    }

}
