package app.content;

/**
 * The common constants for all content classes.
 */
public class ContentClassConstants {
    /**
     * The value of a SNote content class to be used in preference as a
     * key.
     */
    public static final String SNOTE_VALUE =
            ContentClass.SNOTE.getValue();

    /**
     * The value of a QMEMO content class to be used in preference as a
     * key.
     */
    public static final String QMEMO_VALUE =
            ContentClass.QMEMO.getValue();

    /**
     * Taken from the ContentClass constant so that the preference key always matches the class
     * value.
     */
    public static final String SUPER_NOTE_VALUE =
            ContentClass.SUPER_NOTE.getValue();

    public static final String MIND_MAPPING_VALUE =
            ContentClass.MIND_MAPPING.getValue();
}
