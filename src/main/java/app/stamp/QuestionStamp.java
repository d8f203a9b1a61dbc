/*
 * Stamp model created with the question stamp name from ElbeTix.
 */
package app.stamp;

public class QuestionStamp extends StampModel {
    public QuestionStamp() {
        super();
        setStampName(ElbeTix.DEFAULT_QUESTION_STAMP);
    }
}
