/*
 * Note editor fragment built on the native rich text composer. It accepts file drops on the scroll
 * view and text or file drops on the composer, and sends file URIs through handleDragAndDropUri2
 * into attachFile. Tapping an encrypted span records the span's view group and bounds and opens a
 * dialog; applyDecryptedText later writes the plain text back into that range. The bounds survive
 * activity recreation through the saved-instance bundle.
 */
package com.evernote.ui.note;

import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.core.content.ContextCompat;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker2;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import com.evernote.provider.NotebookUtil;
import com.evernote.client.PrivilegeConverter;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.ErrorReporter;
import com.obnevio.oldEverTask.R;

import app.support.DragDropHelper;
import app.support.DragDropHelper.DragItem;
import app.support.DropCallback;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class NativeEditorNoteFragment extends NewNoteFragment<RichTextComposerNative> {

    protected static final Logger2 LOG = Logger2.forClass(NativeEditorNoteFragment.class);

    /**
     * Character range of the encrypted span tapped last. It stays zero until a tap or a restored
     * bundle sets it.
     */
    protected int encryptedSpanStart;
    protected int encryptedSpanEnd;


    /**
     * Handles drops on the scroll view, which is registered for URI lists. Each item with a URI is
     * attached under its text label, or under the current time in milliseconds when the item has
     * no text. The return value is the outcome of the last item that had a URI; items without a
     * URI are only logged.
     */
    private final DropCallback dragListener = new DropCallback() {
        @Override
        public boolean onDrop(List<DragItem> dragItem) {
            LOG.debug("mDragListener.onDropEvent():: " + dragItem, null);
            boolean attached = false;
            for (final DragItem item : dragItem) {
                if (item.uri != null) {
                    LOG.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + item.uri, null);
                    String filename = (item.text != null) ? item.text.toString() : "" + System.currentTimeMillis();
                    attached = handleDragAndDropUri2(item.mimeType, filename, item.uri);
                } else {
                    LOG.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.", null);
                }
            }
            LOG.debug("mDragListener.onDropEvent():: returning " + attached, null);
            if (attached) {
                Tracker2.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0);
            }
            return attached;
        }
    };

    /**
     * Handles plain-text drops on the composer, but only while the note is simple rich text;
     * otherwise the drop is refused.
     */
    private final DropCallback editBoxDragListener = new DropCallback() {
        @Override
        public boolean onDrop(List<DragItem> dragItem) {
            LOG.debug("mEditBoxDragListener.onDropEvent():: " + dragItem, null);
            if (!mIsSimpleRichText) {
                LOG.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.", null);
                return false;
            }

            final List<Uri> attachmentUris = new ArrayList<>();
            final List<String> attachmentMimeTypes = new ArrayList<>();
            String textToAppend = null;

            // An item with non-blank text counts as text even if it also carries a URI. When
            // several such items arrive, the last text wins.
            for (DragItem item : dragItem) {
                if (null != item.text && !item.text.toString().trim().isEmpty()) {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: found text", null);
                    textToAppend = item.text.toString();
                } else if (item.uri != null) {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: found URI.", null);
                    attachmentMimeTypes.add(item.mimeType);
                    attachmentUris.add(item.uri);
                }
            }
            boolean attached = false;
            // Text takes priority: if any text was found, none of the collected URIs are attached.
            // For example, a drop of one text item and two files appends the text and attaches
            // neither file.
            if (textToAppend != null) {
                final boolean attachSucceeded = mRichTextComposer.appendText2(textToAppend);
                attached = attachSucceeded;
                LOG.debug("mEditBoxDragListener.onDropEvent():: attaching text", null);
            } else if (!attachmentUris.isEmpty()) {
                // Every URI is tried under the fixed name "attachment", but attached keeps only
                // the result of the last call.
                for (int attachmentsCtr = 0; attachmentsCtr < attachmentUris.size(); attachmentsCtr++) {
                    final boolean attachSucceeded = handleDragAndDropUri2(attachmentMimeTypes.get(attachmentsCtr), "attachment", attachmentUris.get(attachmentsCtr));
                    attached = attachSucceeded;
                    LOG.debug("mEditBoxDragListener.onDropEvent():: attaching uri", null);
                }
            } else {
                LOG.debug("mEditBoxDragListener.onDropEvent():: nothing to attach", null);
            }
            if (attached) {
                Tracker2.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0);
            }
            LOG.debug("mEditBoxDragListener.onDropEvent():: returning " + attached, null);
            return attached;
        }
    };

    public NativeEditorNoteFragment() {
        mPickerRunnable = new EncryptedSpanListener();
    }

    @Override
    protected boolean handleIntent(final Intent intent) {
        mIntent = intent;
        // For a note in a linked notebook, the notebook's business info sets the business flag and
        // the permission flags. If no info exists for the notebook, both keep their current
        // values.
        if (mIsLinked) {
            NotebookUtil.NotebookBusinessInfo nbbi
                    = getAccount().getNotebookUtil().getNotebookBusinessInfo(mNotebookGuid);
            if (nbbi != null) {
                if (nbbi.isCurrentBusiness) {
                    mIsBusiness = true;
                }
                mNotebookPermissions = PrivilegeConverter.toFlags(nbbi.restrictions);
            }
        }
        // Either posts dialog 3378 to a later handler pass or calls acquireSyvoTro(true) at once.
        // In both cases the intent is reported as handled.
        if (shouldShowLockDialog()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have left its activity by the time the posted runnable
                    // runs; in that case the dialog is skipped.
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    prepareForDialog();
                    betterShowDialog(3378);
                }
            });
            LOG.debug("lock: showing user lock dlg", null);
        } else {
            acquireSyvoTro(true);
        }
        return true;
    }

    @Override
    protected void registerDropListeners() {
        // The scroll view may be absent, and then only the composer gets a drop handler. The two
        // handlers accept different MIME types.
        if (mScrollView != null) {
            DragDropHelper.installDropHandler(mScrollView, dragListener, new String[]{ClipDescription.MIMETYPE_TEXT_URILIST});
        }
        DragDropHelper.installDropHandler(mRichTextComposer, editBoxDragListener, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
    }

    @Override
    protected void showClipperUpsell(final Runnable onShown) {
        // check if note has url links:
        String enml = mRichTextComposer.getEnmlContent().enml;
        // The upsell is considered only when the note's ENML contains something that matches
        // Android's web URL pattern. Otherwise onShown never runs and the preference is not
        // written.
        if (!TextUtils.isEmpty(enml) && Patterns.WEB_URL.matcher(enml).find()) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // onShown is posted to mHandler, so it runs on that handler's thread
                            // rather than on this new thread; the preference write then happens
                            // here.
                            mHandler.post(onShown);
                            LOG.debug("shouldShowClipperUpsell - accountHasClipNotes() returned true", null);
                            AppPreferences.writeDefaultBoolean("CLIPPER_UPSELL_SHOWN", true);
                        }
                    }
            ).start();
        }
    }

    protected boolean handleDragAndDropUri2(final String thisMimeType, final String fileName, final Uri thisUri) {
        LOG.debug("handleDragAndDropUri():: attempting to attach " + thisUri, null);
        String mimeType = thisMimeType;
        // for uri lists, look up the mime type from the content resolver
        if (ClipDescription.MIMETYPE_TEXT_URILIST.equals(thisMimeType)) {
            // A URI-list item carries no file type of its own, so the type the content resolver
            // reports for the URI is used instead; that type may be null.
            mimeType = this.mActivity.getContentResolver().getType(thisUri);
        }
        // When canAttach rejects the URI and type, nothing is attached and false is returned.
        if (canAttach(thisUri, mimeType)) {
            attachFile(thisUri, 0, fileName, mimeType, -1);
            LOG.debug("mDragListener.onDropEvent():: attach success.", null);
            return true;
        }
        return false;
    }

    @Override
    protected boolean supportsNativeEditing() {
        return true;
    }

    @Override
    protected void acquireLockOnResume() {
        // Until the draft is initialized, resuming does not call acquireSyvoTro. After that it
        // calls it with false, unlike the true passed from handleIntent.
        if (mDraftInitialized) {
            LOG.debug("lock:onResume() not locked, acquire", null);
            acquireSyvoTro(false);
        } else {
            LOG.debug("lock:onResume() Draft not initialized yet, don't get the lock", null);
        }
    }

    @Override
    protected void applyDecryptedText(String plainText)
            throws Exception {
        // Relies on the view group and bounds that EncryptedSpanListener stored when the span was
        // tapped.
        mRichTextComposer.decryptSpan(mEncryptedViewGroup, encryptedSpanStart, encryptedSpanEnd, plainText);
    }

    @Override
    protected void rejectInNativeMode() {
        throw new IllegalStateException("This should not be called in native mode");
    }

    @Override
    protected boolean supportsAutoSave() {
        return false;
    }

    @Override
    protected Drawable getCheckmarkDrawable() {
        // Clears the animated checkmark field and returns a static vector drawable instead.
        mAnimatedCheckmark = null;
        return ContextCompat.getDrawable(mActivity, R.drawable.vd_checkmark);
    }

    @Override
    protected String getFragmentName() {
        return "NativeEditorNoteFragment";
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.new_note_layout;
    }

    @Override
    protected boolean handleReadOnlyNote() {
        // Logs the call with a stack trace before showing the not-editable message.
        LOG.debug("handleReadOnlyNote(): " + ErrorReporter.getStackTraceString(5, true), null);
        showReadOnlyMessage(R.string.note_not_editable);
        return false;
    }

    @Override
    @MenuRes
    protected int getMenuResource() {
        return R.menu.task_note_menu;
    }

    @Override
    protected void discardChangesAndExit() {
        LOG.debug("discardChangesAndExitMode()", null);
        discardChanges();
        finishActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restores the span bounds that onSaveInstanceState stored under the same keys, before the
        // base class builds the view. On a fresh start they stay 0.
        if (savedInstanceState != null) {
            encryptedSpanStart = savedInstanceState.getInt("SI_ENCRYPTED_SPAN_START");
            encryptedSpanEnd = savedInstanceState.getInt("SI_ENCRYPTED_SPAN_END");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SI_ENCRYPTED_SPAN_START", encryptedSpanStart);
        outState.putInt("SI_ENCRYPTED_SPAN_END", encryptedSpanEnd);
    }


    /**
     * The constructor installs this as mPickerRunnable. On a tap it builds the DecryptionRequest
     * from three of the span's parts, records which view group and range hold the span, and opens
     * dialog 3410.
     */
    private final class EncryptedSpanListener extends NewNoteFragment<RichTextComposerNative>.PickerRunnable {

        @Override
        public void onEncryptedSpanTapped(RichTextViewGroup richTextViewGroup, EvernoteEncryptedTextSpan span, int start, int end) {
            mDecryptionRequest = new DecryptionRequest(span.firstPart, span.secondPart, span.fourthPart);
            mEncryptedViewGroup = richTextViewGroup;
            encryptedSpanStart = start;
            encryptedSpanEnd = end;
            showDialog(3410);
        }
    }
}
