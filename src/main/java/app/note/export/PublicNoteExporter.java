/*
 * Builds a new draft note from web content and base64 resources. start stores title, content,
 * target notebook and view, then shows a dialog; empty content leaves everything unset. Each
 * resource passed to onResourceReady is written to a temp file, wrapped as an attachment, and its
 * hash in the content is replaced by the attachment's hash. When the processed count equals the
 * count given to setExpectedCount, saveDraft creates a DraftNewNote with a NoteDraftCallback and
 * reports 1 or 0 to the view. cancelCreateNote sets a flag that makes a later save report 0.
 */
package app.note.export;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;
import com.evernote.util.TextHighlightUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PublicNoteExporter {
    protected static final Logger2 LOG = new Logger2(PublicNoteExporter.class.getSimpleName(), null);

    /**
     * Assigned only when a save runs, so a cancel before that has no draft to discard.
     */
    private DraftNewNote draft;
    /**
     * Never reset once set.
     */
    private boolean cancelled;

    /**
     * Compared after each resource; processedCount rises whether or not the resource succeeded.
     */
    private int processedCount;
    private int expectedCount;

    /**
     * Package-private so NoteDraftCallback can pass this list to the draft.
     */
    List<DraftResource> resources = new ArrayList<>();

    public String notebookGuid;
    /**
     * title and content are read by NoteDraftCallback; content is rewritten as resources arrive.
     */
    String title;
    String content;

    private ExportView view;

    /**
     * The view passed in is cast to OfficialNotebookWebActivity wherever a result is reported.
     */
    public interface ExportView {

    }

    /**
     * Builds a temp file named after the last path segment of src with its extension; with no "/"
     * in src, or a name under three characters, the name is padded with "_" to three or more.
     */
    private File createTempFileFor(String src, boolean isOfficial) throws IOException {
        // For official sources the query is cut before finding the extension; "img/pic.png?v=2"
        // gives ".png", the name "/pic" and then "_pic".
        String imgExtension = isOfficial ? stripQueryString(src) : src;
        int extensionPos = imgExtension.lastIndexOf(".");
        // With no dot, ext is null and createTempFile uses ".tmp".
        String ext = extensionPos != -1 ? imgExtension.substring(extensionPos) : null;
        String imgName = stripQueryString(src);
        int namePos = imgName.lastIndexOf("/");

        String name = null;

        if (namePos != -1) {
            // The substring keeps the leading "/", which the next replacement turns into "_".
            name = imgName.substring(namePos);

            extensionPos = name.lastIndexOf(".");
            if (extensionPos != -1) {
                name = name.substring(0, extensionPos);
            }
        }

        if (name != null) {
            // Anything but letters, digits, '.' and '-' becomes '_'.
            name = name.replaceAll("[^a-zA-Z0-9.-]", "_");
        }

        Runnable handler = NetworkUtils.callback;

        // createTempFile rejects prefixes under three characters; "_a" becomes "_a___", and null
        // becomes "___".
        if (name == null || name.length() < 3) {
            name = (name == null ? "" : name) + "___";
        }

        // createTempFile adds a random part to the name, so equal names do not collide.
        return File.createTempFile(name, ext, new File(Global2.file().getItemPath(0)));
    }

    private void writeBase64File(String base64, String fileName) {
        FileOutputStream file = null;
        try {
            // Decode or write errors are logged and rethrown, so the caller does not add the
            // empty or partial file as a resource.
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            file = new FileOutputStream(fileName);
            file.write(data);
        } catch (Exception e) {
            LOG.error("" + e.getMessage(), null);
            throw new IllegalStateException(e);
        } finally {
            if (file != null) {
                try {
                    // Close failures are only logged, not rethrown.
                    file.close();
                } catch (IOException e) {
                    LOG.error("" + e.getMessage(), null);
                }
            }
        }
    }

    private String stripQueryString(String src) {
        // When isEmpty reports the string empty, "" is returned; "a/b.jpg?w=10" becomes "a/b.jpg".
        if (TextHighlightUtil.isEmpty(src)) {
            return "";
        }

        int position = src.indexOf("?");
        if (position != -1) {
            src = src.substring(0, position);
        }

        return src;
    }

    private void saveDraft() {
        try {
            if (!cancelled) {
                android.content.Context ctx = Evernote.getAppContext();
                Account account = Global2.accountManager().getAccount();
                // The callback supplies this exporter's title, content and resource list to the
                // draft.
                draft = new DraftNewNote(ctx, null, notebookGuid, false, false, new NoteDraftCallback(this), account);
                draft.save(ctx, false);
                if (view != null) {
                    ((OfficialNotebookWebActivity) view).reportSaveResult(1);
                }
            } else {
                if (view != null) {
                    ((OfficialNotebookWebActivity) view).reportSaveResult(0);
                }
            }
        } catch (Exception e) {
            LOG.error("saveDraft:: exception: " + e.getMessage(), null);
            if (view != null) {
                ((OfficialNotebookWebActivity) view).reportSaveResult(0);
            }
        }
    }

    private void addResource(File file, String src) {
        try {
            // The attachment's hash replaces every match of src; replaceAll treats src as a
            // regular expression.
            Resource resource = new Attachment(Evernote.getAppContext(), Uri.fromFile(file), null);

            String resHash = resource.getHashHex();
            if (!TextUtils.isEmpty(content)) {
                content = content.replaceAll(src, resHash);
            }

            ((List) resources).add(resource);
        } catch (IOException e) {
            // On IOException the resource is left out, but onResourceReady still counts it.
            LOG.error("updateResources:: exception: " + e.getMessage(), null);
        }
    }

    public void cancelCreateNote() {
        // Set before discarding, so a save triggered afterwards reports 0; discard failures are
        // only logged.
        cancelled = true;
        try {
            if (draft != null) {
                draft.discard();
            }
            if (view != null) {
                ((OfficialNotebookWebActivity) view).reportSaveResult(0);
            }
        } catch (IOException e) {
            LOG.error("cancelCreateNote:: exception: " + e.getMessage(), null);
        }
    }

    public void start(String title, String folder, String content, ExportView view) {
        Account account = Global2.accountManager().getAccount();

        if (!TextHighlightUtil.isEmpty(content)) {
            if (TextHighlightUtil.isEmpty(folder)) {
                // An empty folder falls back to the account's default notebook.
                folder = account.getInfo().getDefaultNotebookGuid();
            }
            this.title = title;
            this.content = content;
            this.notebookGuid = folder;
            this.view = view;
            ((OfficialNotebookWebActivity) view).betterShowDialog(830);
        }
    }

    public void onResourceReady(com.evernote.officialnotebook.model.Resource resource) {
        try {
            String fileName = resource.src;
            File file = createTempFileFor(fileName, true);
            if (file != null) {
                writeBase64File(resource.value, file.getAbsolutePath());
            }
            // A write failure throws to the catch below, so addResource is skipped for that
            // resource.
            addResource(file, resource.hash);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ++processedCount;
            // Every resource, failed or not, increments the counter; the draft is saved when the
            // count matches exactly.
            if (processedCount == expectedCount) {
                saveDraft();
            }
        }
    }

    public void setExpectedCount(int size) {
        this.expectedCount = size;
        // With no resources, onResourceReady is never called, so the draft is saved right away.
        if (size == 0) {
            saveDraft();
        }
    }
}
