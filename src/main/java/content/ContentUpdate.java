package content;

/**
 * A change to a note's content that an editor applies (RichTextComposerNative.applyContentUpdate).
 */
public class ContentUpdate {
}
