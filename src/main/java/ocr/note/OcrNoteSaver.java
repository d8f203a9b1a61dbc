/*
 * Turns OCR results into a new note. The constructor turns each image file into an attachment plus
 * a reference holding its hash and MIME type. buildEnml lays these out as en-note markup, putting
 * each image before its recognized text, or uses the escaped plain text when there are no images.
 * saveNote builds a DraftNewNote whose DraftSaveCallback reads that markup and the attachments.
 * saveAndOpen runs the save inside a Single, receives the guid through an EmitterHandler, and then
 * opens the note or shows a failure toast.
 */
package ocr.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.BaseDraft;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.util.AppServices;
import com.evernote.util.MimeUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;
import com.obnevio.oldEverTask.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.evernote.android.edam.NoteStoreClientFactory;
import enml.EnmlUtil;
import io.reactivex.functions.Consumer;
import logging.Logger2;
import app.prilator.TaskNavigation;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class OcrNoteSaver {
    protected static final Logger2 LOG = Logger2.forClass(OcrNoteSaver.class);
    /**
     * Same order as resourceRefs; buildEnml reads both lists by the same index.
     */
    private List<OcrImage> images = null;
    private String noteTitle;
    private String notebookGuid;
    /**
     * Set only when no images are given, otherwise it stays null.
     */
    private String plainText;
    List<DraftResource> resources = null;
    private List<EnmlUtil.ResourceRef> resourceRefs = null;

    public OcrNoteSaver(String notebookGuid, List<OcrImage> list, String plainText, String noteTitle, String linkedNoteGuid) {
        try {
            this.noteTitle = noteTitle;
            this.notebookGuid = notebookGuid;
            // For a null or empty list, only the text is stored and all three lists stay null,
            // which sends buildEnml down the plain-text branch.
            if (list == null || list.size() <= 0) {
                this.plainText = plainText;
                return;
            }
            // The fields are still null in a new object, so each list is created here and the
            // clear calls act on empty lists.
            if (this.images == null) {
                this.images = new ArrayList();
            }
            this.images.clear();
            // All images are copied before any attachment is built, so images is never shorter
            // than resourceRefs and buildEnml's lookup by index stays in range.
            this.images.addAll(list);
            if (this.resources == null) {
                this.resources = new ArrayList();
            }
            this.resources.clear();
            if (this.resourceRefs == null) {
                this.resourceRefs = new ArrayList();
            }
            this.resourceRefs.clear();
            Context appContext = Evernote.getAppContext();
            for (OcrImage ocrImage : list) {
                // The MIME type comes from the path parsed as a Uri, while the attachment is built
                // from a file Uri of the same path.
                String mimeTypeForUri = MimeUtil.getMimeTypeForUri(Uri.parse(ocrImage.getImagePath()), appContext);
                String imagePath = ocrImage.getImagePath();
                File file = new File(imagePath);
                Attachment attachment = new Attachment(appContext, Uri.fromFile(file), null);
                this.resources.add(attachment);
                this.resourceRefs.add(new EnmlUtil.ResourceRef(attachment.hash, mimeTypeForUri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs inside the Single's subscribe, so an exception thrown here reaches saveAndOpen's error
     * consumer. A successful guid comes later through onSaveFinished.
     */
    static void saveNote(OcrNoteSaver ocrNoteSaver, CardHandler cardHandler) throws Exception {
        Objects.requireNonNull(ocrNoteSaver);
        Context appContext = Evernote.getAppContext();
        Account account = AppServices.accountManager().getAccount();
        String notebookGuid = ocrNoteSaver.notebookGuid;
        // A null or empty notebook guid falls back to the account's default notebook.
        if (StringUtils.isEmpty(notebookGuid)) {
            notebookGuid = account.getInfo().getDefaultNotebookGuid();
        }
        BaseDraft draft = new DraftNewNote(appContext, null, notebookGuid, false, true, new DraftSaveCallback(ocrNoteSaver, appContext, cardHandler, account), account, ocrNoteSaver.noteTitle);
        TextUtils.isEmpty(ocrNoteSaver.noteTitle);
        draft.save();
    }

    /**
     * Builds the body in one of three ways. With image references, each image gets an en-media
     * block followed by its escaped text. With no references and empty plain text, the result is
     * an empty string. Otherwise the escaped plain text goes in one div.
     */
    static String buildEnml(OcrNoteSaver ocrNoteSaver) {
        StringBuilder sb = new StringBuilder();
        List<EnmlUtil.ResourceRef> list = ocrNoteSaver.resourceRefs;
        if (list != null && list.size() > 0) {
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            for (int i = 0; i < ocrNoteSaver.resourceRefs.size(); i++) {
                EnmlUtil.ResourceRef ref = ocrNoteSaver.resourceRefs.get(i);
                OcrImage ocrImage = ocrNoteSaver.images.get(i);
                String text = null;
                if (ocrImage != null) {
                    text = ocrImage.getText();
                }
                sb.append("<div><br/></div>").append("<").append("en-media").append(" type=\"");
                sb.append(ref.mimeType);
                sb.append("\" hash=\"");
                sb.append(NoteStoreClientFactory.bytesToHex(ref.hash));
                sb.append("\"/>");
                // Text divs are added only for non-empty text, and the trailing empty line only
                // after the last image and only when it has text. For two images where only the
                // first has text, the output is br, media 1, text, br, media 2, with no trailing
                // br.
                if (!StringUtils.isEmpty(text)) {
                    sb.append("<div>");
                    sb.append(EnmlUtil.escape(text, true));
                    sb.append("</div>");
                    if (i == ocrNoteSaver.resourceRefs.size() - 1) {
                        sb.append("<div><br/></div>");
                    }
                }
            }
            sb.append("</en-note>");
            return sb.toString();
        } else if (StringUtils.isEmpty(ocrNoteSaver.plainText)) {
            return "";
        } else {
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            sb.append("<div>");
            sb.append(EnmlUtil.escape(ocrNoteSaver.plainText, true));
            sb.append("</div>");
            sb.append("</en-note>");
            return sb.toString();
        }
    }

    /**
     * Saves on a background scheduler and handles the result on the main thread. An empty guid or
     * any error shows the failure toast. When openNote is set, the new note is opened in the current
     * activity, and the OCR list screen is closed afterwards.
     */
    public void saveAndOpen(final boolean openNote) {
        // Each call builds and subscribes a new Single, so each call starts its own save. The
        // subscription is not kept, so nothing here can cancel it.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> singleEmitter) throws Exception {
                OcrNoteSaver.saveNote(OcrNoteSaver.this, new EmitterHandler(singleEmitter));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String noteGuid) throws Exception {
                if (!StringUtils.isEmpty(noteGuid)) {
                    if (openNote) {
                        // With no visible activity, the guid is dropped and nothing opens.
                        Activity activity = AppServices.visibility().getActivity();
                        if (activity != null) {
                            // The notes helper's intent is preferred. If it is null, a VIEW_NOTE
                            // intent is built for the standalone note activity, with the guid
                            // under note_guid.
                            Intent intent = AppServices.accountManager().getAccount().getNotesHelper().getViewNoteIntent(noteGuid, true);
                            if (intent == null) {
                                intent = new Intent();
                                intent.setAction("com.obnevio.action.VIEW_NOTE");
                                intent.setClass(activity, TaskNavigation.NoteRouter.INSTANCE.aloneNoteActivityClass());
                                intent.putExtra("note_guid", noteGuid);
                            }
                            activity.startActivity(intent);
                            if (activity instanceof OcrIdentifyListActivity) {
                                activity.finish();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                ToastUtils.showShortResource(R.string.ocr_toast_save_note_fail);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Exception {
                ToastUtils.showShortResource(R.string.ocr_toast_save_note_fail);
            }
        });
    }

    /** Hands the saved note's guid to the subscriber waiting on the save. */
    static final class EmitterHandler implements CardHandler {
        /**
         * Receives the guid or an error from DraftSaveCallback.onSaveFinished.
         */
        final SingleEmitter<String> emitter;

        EmitterHandler(SingleEmitter<String> emitter) {
            this.emitter = emitter;
        }
    }
}
