/*
 * Stamp model created with the perfect stamp name from ElbeTix.
 */
package app.stamp;

public class PerfectStamp extends StampModel {
    public PerfectStamp() {
        super();
        setStampName(ElbeTix.DEFAULT_PERFECT_STAMP);
    }
}
