/*
 * Stamp model created with the exclamation stamp name from ElbeTix.
 */
package app.stamp;

public class ExclaimStamp extends StampModel {
    public ExclaimStamp() {
        super();
        setStampName(ElbeTix.DEFAULT_EXCLAMATION_STAMP);
    }
}
