package app.content;

import com.evernote.Evernote;
import com.evernote.common.util.AppStoreUtils;

import logging.Logger2;

/**
 * The SNote implementation of the {@link ShareHandler}.
 */
public class SNoteShareHandler extends BaseShareHandler
{
    static {
        // Creates a logger only when the class loads; nothing stores
        // them.
        new Logger2(SNoteShareHandler.class.getSimpleName(), null);
    }

    private SNoteShareHandler() {
    }

    /**
     * No SNote handler instance is provided, so this always returns null.
     */
    public static synchronized SNoteShareHandler getInstance()
    {
        return null;
    }

    @Override
    public ContentClass getContentClass() {
        return ContentClass.SNOTE;
    }

    @Override
    public int getType() {
        // The same type value as QMemoShareHandler; use isSNote() or getContentClass() to tell
        // them apart.
        return 5;
    }
}
