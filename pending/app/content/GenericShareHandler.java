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
        // These reads have no effect on the result; the method returns null regardless of build or
        // store type.
        int storeType = AppStoreUtils.storeType;
        return null;
    }
}
