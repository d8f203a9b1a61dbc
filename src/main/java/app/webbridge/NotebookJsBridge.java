/*
 * Exposes methods that page JavaScript in a web view can call to read user credentials and to
 * drive the activity passed in. getUserInfo returns a JSON string holding an exchanged token and
 * the consumer key. Each setter follows the same path: ignore empty input, parse the JSON argument
 * with Gson into a model type, and pass the result or one of its fields to the activity. Parse
 * errors and exceptions thrown by the activity are caught and logged only at debug level, so the
 * page receives no error.
 */
package app.webbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import logging.Logger2;
import app.webbridge.model.NavigationIconType;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.officialnotebook.model.ResourceAmount;
import com.evernote.officialnotebook.model.ShareIconVisibility;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.AppServices;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import org.json.JSONObject;

public class NotebookJsBridge {
    private static final Logger2 log = Logger2.forClass(NotebookJsBridge.class);
    private Gson gson = new Gson();
    private OfficialNotebookWebActivity activity;

    public NotebookJsBridge(OfficialNotebookWebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getUserInfo() {
        JSONObject json = new JSONObject();
        try {
            // The account's session is looked up twice: once for its token and once for the client
            // that exchanges that token.
            String token = EvernoteService.getSessionForAccount(AppServices.accountManager().getAccount()).getAuthenticationToken();
            String userStoreToken = EvernoteService.getSessionForAccount(AppServices.accountManager().getAccount()).getUserStoreClient().exchangeToken(token);
            String consumerKey = EvernoteSession.getConsumerKey();
            json.put("token", userStoreToken);
            json.put("consumerKey", consumerKey);
            json.put("deviceIdentifier", "");
        } catch (Exception ex) {
            log.debug("getUserInfo::exception: " + ex, null);
        }
        return json.toString();
    }

    /**
     * Input is checked for emptiness and then parsed; a JSON null literal yields null and is
     * ignored.
     */
    @JavascriptInterface
    public void saveNote(String params) {
        if (TextUtils.isEmpty(params)) {
            log.debug("saveNote:: params is empty.", null);
            return;
        }
        try {
            // Primitives.wrap leaves non-primitive types as they are, so this is a plain checked
            // cast of the Gson result.
            NoteInfo noteInfo = Primitives.wrap(NoteInfo.class).cast(gson.fromJson(params, NoteInfo.class));
            if (noteInfo != null) {
                // A bridge built with a null activity parses the input but then drops it.
                if (activity != null) {
                    activity.saveNote(noteInfo);
                }
            }
        } catch (Exception e) {
            log.debug("saveNote::exception: " + e, null);
        }
    }

    @JavascriptInterface
    public void setNavigationIconType(String params) {
        if (StringUtils.isEmpty(params)) {
            log.debug("setNavigationIconType:: params is empty.", null);
            return;
        }
        try {
            // Only whether the parse result is non-null matters; its contents are not read before
            // initCloseButton is called.
            NavigationIconType navigationIconType = Primitives.wrap(NavigationIconType.class).cast(gson.fromJson(params, NavigationIconType.class));
            if (navigationIconType != null) {
                if (activity != null) {
                    activity.initCloseButton();
                }
            }
        } catch (Exception e) {
            log.debug("setNavigationIconType::exception: " + e, null);
        }
    }

    @JavascriptInterface
    public void setNoteResource(String params) {
        if (StringUtils.isEmpty(params)) {
            log.debug("setNoteResource:: params is empty.", null);
            return;
        }
        try {
            Resource resource = Primitives.wrap(Resource.class).cast(gson.fromJson(params, Resource.class));
            if (resource != null) {
                if (activity != null) {
                    activity.sendResource(resource);
                }
            }
        } catch (Exception e) {
            log.debug("setNoteResource::exception: " + e, null);
        }
    }

    @JavascriptInterface
    public void setNoteResourceAmount(String params) {
        if (StringUtils.isEmpty(params)) {
            log.debug("setNoteResourceAmount:: params is empty.", null);
            return;
        }
        try {
            ResourceAmount resourceAmount = Primitives.wrap(ResourceAmount.class).cast(gson.fromJson(params, ResourceAmount.class));
            if (resourceAmount != null) {
                if (activity != null) {
                    // Only the resourceAmount field of the parsed object is passed on.
                    activity.sendResources(resourceAmount.resourceAmount);
                }
            }
        } catch (Exception e) {
            log.debug("setNoteResourceAmount::exception: " + e, null);
        }
    }

    @JavascriptInterface
    public void setShareIconVisibility(String params) {
        if (StringUtils.isEmpty(params)) {
            log.debug("setShareIconVisibility:: params is empty.", null);
            return;
        }
        try {
            ShareIconVisibility shareIconVisibility = Primitives.wrap(ShareIconVisibility.class).cast(gson.fromJson(params, ShareIconVisibility.class));
            if (shareIconVisibility != null) {
                if (activity != null) {
                    // Only the visibility field is passed; how it is interpreted is up to
                    // setShareButtonVisible.
                    activity.setShareButtonVisible(shareIconVisibility.visibility);
                }
            }
        } catch (Exception e) {
            log.debug("setShareIconVisibility::exception: " + e, null);
        }
    }

    @JavascriptInterface
    public void setShareInfo(String params) {
        if (StringUtils.isEmpty(params)) {
            log.debug("setShareInfo:: params is empty.", null);
            return;
        }
        try {
            ShareInfo shareInfo = Primitives.wrap(ShareInfo.class).cast(gson.fromJson(params, ShareInfo.class));
            if (shareInfo != null) {
                if (activity != null) {
                    // The parsed ShareInfo is passed whole to open the share dialog.
                    activity.showShareDialog(shareInfo);
                }
            }
        } catch (Exception e) {
            log.debug("setShareInfo::exception: " + e, null);
        }
    }
}
