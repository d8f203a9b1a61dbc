package app.content;

import com.evernote.Evernote;
import com.evernote.common.util.AppStoreUtils;

/**
 * The generic share handler for the intent util content class.
 */
public abstract class GenericShareHandler extends BaseShareHandler
{
    /**
     * No generic handler instance is provided, so this always returns null.
     */
    public static synchronized GenericShareHandler getInstance()
    {
        // The method returns null regardless of build or
        // store type.
        return null;
    }
}
