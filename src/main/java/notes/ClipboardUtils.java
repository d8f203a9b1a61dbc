/*
 * Reads and writes the system clipboard through the application context and catches every
 * exception, so callers never see one. A failed read is logged and gives null; a failed write
 * shows a failure toast.
 */
package notes;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;

import com.evernote.Evernote;
import com.evernote.util.SystemServices;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class ClipboardUtils {
    protected static final Logger2 log = new Logger2(ClipboardUtils.class.getSimpleName(), null);

    /**
     * Returns the text of the first item of the primary clip. It gives null when there is no clip,
     * when the clip has no items, when any step throws, or when the item has no text.
     */
    public static CharSequence getClipboardText() {
        final Context context = Evernote.getAppContext();
        ClipboardManager cm = null;
        try {
            cm = SystemServices.getClipboardManager(context);
            if (cm.hasPrimaryClip()) {
                final ClipData clipData = cm.getPrimaryClip();
                if(clipData != null && clipData.getItemCount()>0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    return item.getText();
                }
            }

        } catch (Exception e) {
            log.error("getClipBoard", e);
        }
        return null;
    }

    public static void copyToClipboard(CharSequence text, boolean showToast) {
        final Context context = Evernote.getAppContext();
        try {
            ClipboardManager cm = SystemServices.getClipboardManager(context);

            // The clip is plain text with a null label; the success toast appears only when
            // showToast is true.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
            log.debug("copied to clipboard", null);
            if (showToast) {
                ToastUtils.showResourceAtGravity(R.string.clipboard_copy_success, Gravity.NO_GRAVITY,0);
            }
        } catch (Exception e) {
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Gravity.NO_GRAVITY,0);
        }
    }

}
