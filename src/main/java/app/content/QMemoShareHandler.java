/*
 * Gives BaseShareHandler the QMemo specifics: the QMEMO content class, handler type 5, and an
 * intent sent straight to the QMemo Plus editor. All queuing, broadcasting and app-data parsing
 * are inherited unchanged.
 */
package app.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.common.util.AppStoreUtils;

import logging.Logger2;

import java.util.ArrayList;

/**
 * The QMemo implementation of the {@link ShareHandler}.
 */
public class QMemoShareHandler extends BaseShareHandler
{
    /**
     * This field hides BaseShareHandler.LOG for code in this class.
     */
    protected static final Logger2 LOG =
        new Logger2(QMemoShareHandler.class.getSimpleName(), null);

    private QMemoShareHandler()
    {}

    /**
     * No QMemo handler instance is provided, so this always returns null.
     */
    public static synchronized QMemoShareHandler getInstance()
    {
        return null;
    }

    @Override
    public ContentClass getContentClass()
    {
        return ContentClass.QMEMO;
    }

    @Override
    public Intent createIntent(
        Context context,
        ArrayList<Uri> imageUri,
        Uri audioUri,
        String appdata)
    {
        // Only the package and action are replaced. The type stays "application/lg.qmemo", and the
        // flags and extras come from the parent methods.
        return super.createIntent(context, imageUri, audioUri, appdata)
                    .setPackage("com.lge.qmemoplus")
                    .setAction("com.lge.qmemoplus.action.OPEN_EDITOR");
    }

    @Override
    public int getType()
    {
        return 5;
    }
}
