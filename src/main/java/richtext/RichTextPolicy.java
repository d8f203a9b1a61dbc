package richtext;

import app.content.ContentClass;

/**
 * Which notes the rich-text editor (RTE) owns: those of its content classes. A conflict on such a
 * note is settled by the newer version rather than a field merge.
 */
public final class RichTextPolicy {

    private RichTextPolicy() {
    }

    public static boolean isRichText(ContentClass contentClass) {
        return ContentClass.PESO_RTE.equals(contentClass) || ContentClass.PESO_SUPER_NOTE.equals(contentClass);
    }
}
