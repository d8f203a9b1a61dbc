/*
 * Recognizes, parses and builds note links in several forms: provider view URIs, HTTPS shard
 * links, public note URLs checked by PublicNoteUrl, and /l/ redirect permalinks. parseNoteLink
 * tries these in a fixed order and returns a NoteLinkInfo with the guid, shard, note store URL and
 * user id. For a redirect it first resolves the link through a blocking HEAD request, then parses
 * the result again. The remaining helpers convert a provider view link to a public web URL and
 * build provider view URIs for a note.
 */
package notes;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.constants.ServiceUrls;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.Global2;
import com.evernote.util.StringUtils;

import okhttp3.internal.Util;
import logging.Logger2;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.List;
import java.util.StringTokenizer;

public class NoteLinks {
    protected static final Logger2 log
            = new Logger2(NoteLinks.class.getSimpleName(), null);

    public static final int NONE = 0;

    /**
     * Holds either a parsed link or an error: the first constructor leaves error null, the second
     * leaves every link field null and userId 0.
     */
    public static class NoteLinkInfo {
        public final String error;
        public final String noteGuid;
        public final String shardId;
        public final String url;
        public final int userId;

        public NoteLinkInfo(final String noteGuid, final String shardId,
                            final String url, final int userId) {
            this.noteGuid = noteGuid;
            this.shardId = shardId;
            this.url = url;
            this.userId = userId;
            this.error = null;
        }

        public NoteLinkInfo(final String error) {
            this.error = error;
            noteGuid = null;
            shardId = null;
            url = null;
            userId = 0;
        }
    }

    public static boolean containsPublicNoteLink(final CharSequence text) {
        String stringText = text.toString();
        StringTokenizer tokenizer = new StringTokenizer(stringText, "\n\t ", false);
        while (tokenizer.hasMoreElements()) {
            String nextToken = (String)tokenizer.nextElement();
            int start = nextToken.indexOf("https://");
            if (start == -1) {
                continue;
            }

            String httpToken = nextToken.substring(start);
            Uri uri = Uri.parse(httpToken);

            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() == 5 &&
                "shard".equalsIgnoreCase(pathSegments.get(0)) &&
                "nl".equalsIgnoreCase(pathSegments.get(2))) {
                return true;
            }
        }
        return false;
    }

    public static String convertEvernoteNoteLinkToPublicUrl(Account account, String url) {
        try {
            Uri syncedContentUri = Uri.parse(url);
            if (url.startsWith("evernote:///view")) {
                List<String> segments = syncedContentUri.getPathSegments();
                if (segments.size() > 4) {
                    String userId  = segments.get(1);
                    String shardId = segments.get(2);
                    String noteGuid    = segments.get(3);

                    if (!StringUtils.isEmpty(noteGuid) &&
                        !StringUtils.isEmpty(userId) &&
                        !StringUtils.isEmpty(shardId)) {
                        String evernoteHost = account.info().getWebPrefixUrl();

                        String publicServiceUrl;
                        int shardIdIndex = evernoteHost.indexOf("shard");
                        if (shardIdIndex != -1) {
                            publicServiceUrl = evernoteHost.substring(0, shardIdIndex);
                            publicServiceUrl = publicServiceUrl + "shard" + "/" + shardId + "/";
                        } else {
                            publicServiceUrl = evernoteHost;
                        }

                        String noteUrl = buildPublicUrl(noteGuid, userId, publicServiceUrl);
                        return noteUrl;
                    } else {
                        log.error("cannot convert evernote link, invalid url", null);
                    }
                } else {
                    log.error("cannot convert evernote link too few segments:" + url, null);
                }
            }
        } catch (Throwable e) {
            log.error("convertEvernoteNoteLinkToPublicUrl", e);
        }
        return null;
    }

    public static String buildPublicUrl(String noteGuid, String userId, String publicServiceUrl) {
        StringBuilder noteUrl = new StringBuilder()
                .append(publicServiceUrl)
                .append("nl/")
                .append(userId)
                .append("/")
                .append(noteGuid);
        noteUrl.append("/");
        return noteUrl.toString();
    }

    @NonNull
    public static Uri buildPublicNoteUri(Account account, String noteGuid, String linkedNotebookGuid) {
        return buildPublicUri(noteGuid,
                linkedNotebookGuid,
                Integer.toString(account.getUserId()),
                account.info().getShardId());
    }

    @NonNull
    public static Uri buildPublicUri(String noteGuid,
                                     String linkedNotebookGuid,
                                     String shareUserId,
                                     String shardId){

        // appendPath encodes the user and shard ids, while appendEncodedPath leaves the guids as
        // given. The guid is written twice, and getNoteGuid and parseNoteLink read it back at
        // segment 3, counting view as 0.
        Uri uri = ProviderUris.evernoteUri.buildUpon()        //provider/
                .appendEncodedPath("view")                              //provider/view
                .appendPath(shareUserId)                                        //provider/view/<shareUserId>
                .appendPath(shardId)                                            //provider/view/<shareUserId>/<shardId>
                .appendEncodedPath(noteGuid)                            //provider/view/<shareUserId>/<shardId>/<noteGuid>
                .appendEncodedPath(noteGuid)                            //provider/view/<shareUserId>/<shardId>/<noteGuid>/<noteGuid>
                .build();
        if(!StringUtils.isEmpty(linkedNotebookGuid)){
            uri = uri.buildUpon()
                    .appendEncodedPath(linkedNotebookGuid)              //provider/view/<shareUserId>/<shardId>/<noteGuid>/<noteGuid>/<linkedNotebookGuid>
                    .build();
        }
        uri = uri.buildUpon()
                .appendPath("")                                 //add trailing slash
                .build();
        return uri;
    }

    /**
     * @param uri the uri to parse
     * @return the noteGuid parsed from either an evernote or HTTPS type note link
     */
    @Nullable
    public static String getNoteGuid(Uri uri) {
        // Checks run in the order provider view link, public URL, shard link, and the first match
        // wins; unlike parseNoteLink, redirect links are not followed and give null.
        if (isEvernoteNoteLinkingUri(uri)) {
            return uri.getPathSegments().get(3);        // provider / view / userId / <shardId> / noteGuid
        }

        if (PublicNoteUrl.isValidUrl(uri)) {
            PublicNoteUrl pnu = PublicNoteUrl.fromUri(uri);
            return pnu.getNoteGuid();
        }

        if(isShardNoteLink(uri)){
            return uri.getPathSegments().get(4);        // https://<host>/shard/<shardId>/nl/userId/noteGuid/
        }

        return null;
    }

    /**
     * Parses a note link into its note guid, shard id, note store url and user id.
     *
     * @param account
     * @param originalUri
     * @return null if the uri is not a recognized note link
     */
    @Nullable
    public static NoteLinkInfo parseNoteLink(final Account account, Uri originalUri) {
        // account.info() runs before any check, so account must not be null even for links that
        // will not parse.
        final AccountInfo2 info = account.info();
        if (isEvernoteNoteLinkingUri(originalUri)) {
            // provider / view / userId / <shardId> / noteGuid
            final List<String> pathSegments = originalUri.getPathSegments();
            // A non-numeric user segment makes parseInt throw NumberFormatException to the caller.
            int userId = Integer.parseInt(pathSegments.get(1));
            String url;
            if(info.getType() == userId)
                url = info.getNoteStoreUrl();
            else{
                Uri storeUri = Uri.parse(info.getServiceUrl());
                String shardId = pathSegments.get(2);

                storeUri = storeUri.buildUpon().appendPath("shard").appendPath(shardId).appendPath("notestore").build();
                url = storeUri.toString();
            }

            return new NoteLinkInfo(pathSegments.get(3), pathSegments.get(2), url, userId);
        }

        if (isShardNoteLink(originalUri)) {
            // https://<host>/shard/<shardId>/nl/userId/noteGuid/
            final List<String> pathSegments = originalUri.getPathSegments();
            String url = originalUri.buildUpon().path(pathSegments.get(0)).appendPath(pathSegments.get(1)).appendPath("notestore").build().toString();
            return new NoteLinkInfo(pathSegments.get(4), pathSegments.get(1), url, Integer.parseInt(pathSegments.get(3)));
        }

        if (PublicNoteUrl.isValidUrl(originalUri)) {
            PublicNoteUrl pnu = PublicNoteUrl.fromUri(originalUri);
            return new NoteLinkInfo(pnu.getNoteGuid(), pnu.getUserId(),
                    pnu.getNotestoreUri().toString(), info.getType());
        }

        // Follows the redirect once and parses the result again only when it is a valid public
        // note URL; any other target gives null. This makes a network call, so parseNoteLink can
        // block.
        if (isRedirectLink(originalUri)) {
            Uri resolvedUri = resolveRedirect(originalUri);
            if (PublicNoteUrl.isValidUrl(resolvedUri)) {
                return parseNoteLink(account, resolvedUri);
            }
        }
        return null;
    }

    @Nullable
    @WorkerThread
    public static Uri resolveRedirect(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (!ServiceUrls.isTrustedHost(uri.getHost()))
            return uri;

        Request.Builder requestBuilder = new Request.Builder()
                .url(uri.toString())
                .method("HEAD",null);
        Request request = requestBuilder.build();

        Response response = null;
        ResponseBody body = null;
        try {
            response = Global2.httpClient().newCall(request).execute();
            body = response.body();
            if (!response.isSuccessful()) {
                throw new TTransportException("HTTP Response code: " + response.code());
            }
            return Uri.parse(response.request().url().toString());
        } catch (Exception e) {
            log.warn("Failure trying to request url: " + request.url() + " : " + e.getMessage(), e);
        }finally {
            Util.closeQuietly(body);
        }
        return null;
    }

    public static boolean isEvernoteNoteLinkingUri(@Nullable final Uri u2) {
        if (u2 != null) {
            log.warn("isEvernoteNoteLinkingUri()::uri=" + u2 + "\n EvernoteContract.AUTHORITY_URI:" + ProviderUris.providerRootUri, null);
            if (u2.toString().startsWith(ProviderUris.evernoteUri.toString())
                    || u2.toString().startsWith(ProviderUris.obnevioUri.toString())
                    || u2.toString().startsWith("https://")) {                  // provider / view / userId / <shardId> / noteGuid
                final List<String> pathSegments = u2.getPathSegments();
                return pathSegments.size() > 3
                        && "view".equalsIgnoreCase(pathSegments.get(0));
            }

        }
        return false;
    }

    /**
     * @param uri
     * @return true if uri is a note link in either evernote or https format or is http permanent link
     */
    public static boolean isNoteLink(final Uri uri) {
        // Redirect links count without being resolved, so true does not promise that parseNoteLink
        // returns a result.
        return isEvernoteNoteLinkingUri(uri)
                || PublicNoteUrl.isValidUrl(uri)
                || isRedirectLink(uri)
                || isShardNoteLink(uri);
    }

    /**
     * @param uri the uri to test
     * @return true if url matches the http permalink format "<host>/l/relative_uri"
     */
    public static boolean isRedirectLink(Uri uri){
        return uri != null && uri.toString().matches(".+//[^/]+/l/.*");
    }

    /**
     * @param uri the uri to test
     * @return true if url matches the shard link format
     */
    public static boolean isShardNoteLink(Uri uri){
        return uri != null && uri.toString().matches(".+//[^/]+/shard/s.*/nl/\\d+/.*");
    }
}
