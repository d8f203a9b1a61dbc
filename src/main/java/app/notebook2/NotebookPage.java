/*
 * Describes one notebook page: its pad id, name, paper, MIME type, position, blank flag and
 * optional source resource. One constructor builds a page from a page model; the other reads the
 * keys that Notebook.toJson writes for each page.
 */
package app.notebook2;

import android.net.Uri;

import bplist.JsonElement;
import bplist.PlistDictionary;

import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.ModelDefaults;

public class NotebookPage extends PageBase {
    boolean blank;
    int pageNo;
    String paper;
    String mime;
    String name;
    OriginalResource originalResource = null;
    long padId;
    String resName;
    int type;

    public NotebookPage(long index, Document2 md, String paper, int pageNo) {
        // The default paper is overwritten by the paper argument a few lines below.
        this.paper = ModelDefaults.getInstance().getDefaultPaper();
        this.padId = index;
        this.type = 1;
        this.name = md.getName();
        this.mime = "image/png";
        this.paper = paper;
        this.pageNo = pageNo;
        // blank is set from whether the model reports itself saved.
        this.blank = md.isSaved();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getPageNo() {
        return this.pageNo;
    }

    @Override
    public String getPaper() {
        return this.paper;
    }

    @Override
    public boolean isBlank() {
        return this.blank;
    }

    public NotebookPage(PlistDictionary dictionary) {
        // The default paper is replaced by the stored paper value below.
        this.paper = ModelDefaults.getInstance().getDefaultPaper();
        this.originalResource = null;
        this.padId = dictionary.getLong("padId");
        this.type = dictionary.getInt("type");
        this.name = dictionary.getString("name");
        this.mime = dictionary.getString("mime");
        this.paper = dictionary.getString("paper");
        this.pageNo = dictionary.getInt("pageNo");
        this.resName = dictionary.getString("resName");
        this.blank = dictionary.getBoolean("blank");
        // origRes is optional. Inside it, name and hash may be absent, while uri and mime are read
        // unconditionally.
        JsonElement origRes = dictionary.getDictionary("origRes", null);
        if (origRes != null) {
            PlistDictionary resource = (PlistDictionary) origRes;
            Uri uri = Uri.parse(resource.getString("uri"));
            this.originalResource = new OriginalResource(resource.getStringOrDefault("name", null), uri, resource.getString("mime"), resource.getData("hash", null));
            return;
        }
        this.originalResource = null;
    }
}
