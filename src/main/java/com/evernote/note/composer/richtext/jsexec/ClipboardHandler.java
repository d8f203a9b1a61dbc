/*
 * Pastes the system clipboard into the JavaScript note editor by sending a PASTE command with html
 * through the bridge of the callback's request handler. Plain text is used when html is disabled
 * or absent; it goes through link conversion and is reshaped into html separated by <br>.
 * Clipboard html goes through a sanitize task, and its attachments are sent along as resources.
 * Both paths run asynchronously behind a progress dialog. The callback must be a
 * PasteResultCallback, because it is cast to one to reach the selection and the bridge.
 */
package com.evernote.note.composer.richtext.jsexec;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.evernote.PreferenceRegistry;
import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.asynctask.EvernoteLinkConversionAsyncTask;
import com.evernote.asynctask.SanitizeClipboardTask;
import com.evernote.note.composer.Attachment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.JsonBuilder;
import com.evernote.util.SystemServices;
import com.obnevio.supernote.note.SuperNoteFragment;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClipboardHandler {
    private final Context context;
    protected static final Logger2 log = Logger2.forClass(ClipboardHandler.class);
    protected final NewNoteFragment fragment;

    /**
     * Declares no methods; pasteClipboardContent casts it to PasteResultCallback.
     */
    public interface ClipboardCallback {
    }

    public ClipboardHandler(Context context, NewNoteFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @SuppressLint({"StaticFieldLeak"})
    public void pasteClipboardContent(boolean disableHtml, final ClipboardCallback callback) {
        ClipboardManager clipboard = SystemServices.getClipboardManager(this.context);
        ClipboardContent clipboardContent = null;
        // An empty clipboard is treated as empty text with no html, which ends without any paste.
        if (!clipboard.hasPrimaryClip()) {
            clipboardContent = new ClipboardContent("", null);
        } else {
            ClipData clip = clipboard.getPrimaryClip();
            // Only the first item of the clip is read.
            ClipData.Item clipItem = clip.getItemAt(0);
            // A test preference can stand in for the clipboard's html
            if (Global2.features().isTestBuild() && !PreferenceRegistry.TestPrefs.CLIPBOARD_HTML.valueEquals("x")) {
                clipboardContent = new ClipboardContent(clipItem.getText(), PreferenceRegistry.TestPrefs.CLIPBOARD_HTML.getValue());
            } else {
                clipboardContent = new ClipboardContent(clipItem.getText(), clipItem.getHtmlText());
            }
        }
        if (Global2.features().isDebugLoggingEnabled()) {
            log.debug(clipboardContent, null);
        }
        // With empty plain text on this path, the method returns without showing progress or
        // pasting.
        if (disableHtml || TextUtils.isEmpty(clipboardContent.html)) {
            if (!TextUtils.isEmpty(clipboardContent.plainText)) {
                this.fragment.showProgressDialog(3386);
                new EvernoteLinkConversionAsyncTask(this.fragment.getAccount(), this.context, new AsyncTaskListener() {
                    @Override
                    public void onStarted() {
                        ClipboardHandler.this.fragment.dismissProgressDialog();
                    }

                    @Override
                    public void onCompleted(Exception ere, Object result) {
                        // Html.toHtml wraps the linked text in paragraph tags, which the patterns
                        // below then reshape.
                        SpannableStringBuilder linkedText = (SpannableStringBuilder) result;
                        String body = Html.toHtml(linkedText);
                        // Turn paragraphs into lines separated by <br>
                        String html = body.replaceAll("(?s)((?:<p[^>]*>|\\G(?!\\A))(?:(?!<\\/p[^>]*>).)*?)[\\n\\r]+", "$1").replaceAll("(?:<p[^>]*>)|\n", "<br>").replaceAll("</p[^>]*>", "").trim();
                        if (html.startsWith("<br>")) {
                            html = html.replaceFirst("<br>", "");
                        }
                        if (html.endsWith("<br>")) {
                            html = html.substring(0, html.length() - 4);
                        }
                        PasteResultCallback pasteCallback = (PasteResultCallback) callback;
                        try {
                            JsonBuilder params = JsonBuilder.create();
                            params.put("value", html);
                            // The selection from the original paste request is passed back with
                            // the pasted value.
                            params.putOpt("selection", pasteCallback.object.optString("selection", null));
                            JSONObject data = params.getJson();
                            NoteEditorBridge noteEditorBridge = pasteCallback.requestHandler.bridge;
                            JavascriptCommand.Builder command = new JavascriptCommand.Builder(JavascriptCommand.CeCommand.PASTE);
                            command.setData(data);
                            noteEditorBridge.execCommand2(command, true, null);
                        } catch (Exception e) {
                            NoteEditorBridge.LOG.error("Couldn't parse CE notification", e);
                            ErrorReporter.report(e);
                        }
                        ClipboardHandler.this.fragment.dismissProgressDialog();
                    }
                }).convert(clipboardContent.plainText);
                return;
            }
            return;
        }
        this.fragment.showProgressDialog(3386);
        // On the html path, the sanitize task runs on the thread pool and its result arrives in
        // onPostExecute. Cancelling only dismisses the progress dialog.
        new SanitizeClipboardTask(this.fragment.getAccount(), clipboardContent.html.toString()) {
            @Override
            protected void onCancelled() {
                ClipboardHandler.this.fragment.dismissProgressDialog();
            }

            @Override
            protected void onPostExecute(SanitizeClipboardTask.SanitizeResult result) {
                JsonBuilder attachment;
                String sanitizedHtml = result.getHtml();
                JSONArray attachmentsJsonArray = null;
                // A resources array is built only when the result has attachments. Null entries
                // and attachments without a source are logged and skipped.
                if (result.getAttachments() != null && !result.getAttachments().isEmpty()) {
                    attachmentsJsonArray = new JSONArray();
                    for (Attachment att : result.getAttachments()) {
                        if (att == null) {
                            SanitizeClipboardTask.LOG.warn("pasteClipboardContent/onPostExecute - attachment is null", null);
                        } else {
                            // Each attachment is mapped with its remote url, as local and not
                            // embeddable. The last flag is true only when the fragment is a
                            // SuperNoteFragment.
                            boolean viewOnly = Boolean.valueOf(ClipboardHandler.this.fragment instanceof SuperNoteFragment);
                            if (att.source == null) {
                                attachment = null;
                            } else {
                                attachment = att.toMap(att.getRemoteUrl(), false, true, viewOnly);
                            }
                            if (attachment != null) {
                                attachmentsJsonArray.put(attachment.getJson());
                            } else {
                                SanitizeClipboardTask.LOG.warn("pasteClipboardContent/onPostExecute - jsonBuilder is null", null);
                            }
                        }
                    }
                }
                PasteResultCallback pasteCallback = (PasteResultCallback) callback;
                try {
                    JsonBuilder params = JsonBuilder.create();
                    params.put("value", sanitizedHtml);
                    params.putOpt("selection", pasteCallback.object.optString("selection", null));
                    if (attachmentsJsonArray != null) {
                        params.putOpt("resources", attachmentsJsonArray);
                    }
                    JSONObject data = params.getJson();
                    NoteEditorBridge noteEditorBridge = pasteCallback.requestHandler.bridge;
                    JavascriptCommand.Builder command = new JavascriptCommand.Builder(JavascriptCommand.CeCommand.PASTE);
                    command.setData(data);
                    noteEditorBridge.execCommand2(command, true, null);
                } catch (Exception e) {
                    NoteEditorBridge.LOG.error("Couldn't parse CE notification", e);
                    ErrorReporter.report(e);
                }
                ClipboardHandler.this.fragment.dismissProgressDialog();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Holds the clipboard text and html as captured; either may be null. toString prints both for
     * debug logging.
     */
    private static class ClipboardContent {
        public final CharSequence html;
        public final CharSequence plainText;

        protected ClipboardContent(CharSequence plainText, CharSequence html) {
            this.plainText = plainText;
            this.html = html;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("ClipboardContent{plainText=");
            sb.append((Object) this.plainText);
            sb.append(", html=");
            sb.append((Object) this.html);
            sb.append('}');
            return sb.toString();
        }
    }
}
