/*
 * Builds and rewrites content Uris for one content provider authority, all rooted at
 * providerRootUri. The fixed Uris are constants in nested holder classes, each made by appending
 * one path string to the root. The factory methods start from buildUserUriBuilder, which adds
 * user/<uid>, and then append resource, note or content segments. parseUserId, withUserId and
 * stripUserPrefix move a Uri between the prefixed and unprefixed forms, and -1 from parseUserId
 * means there is no usable user prefix. Linked variants use daldaro or linkedresources where
 * personal ones use notes or resources, and a few holders also carry arrays of column names.
 */
package com.evernote.publicinterface;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class ProviderUris {

    /**
     * Every other Uri here is built from this root. withAppendedPath and buildUpon produce new
     * objects, so the root itself is never changed. Its authority string is repeated as a literal
     * in parseUserId and withUserId, so those comparisons must be kept in step with this value.
     */
    public static final Uri providerRootUri = Uri.parse("content://com.obnevio.oldEverTask.yinxiangprovider");
    /**
     * These two Uris have a scheme only, with no authority or path, and nothing in this class
     * builds on them.
     */
    public static final Uri evernoteUri = Uri.parse("evernote://");
    public static final Uri obnevioUri = Uri.parse("obnevio://");

    /**
     * Arrays.asList gives a fixed-size list, so set works but add and remove throw
     * UnsupportedOperationException. Two entries are bare top-level types and two are full
     * type/subtype strings.
     */
    public static final List<String> supportedMimeTypes = Arrays.asList("image",
            "application/pdf", "application/vnd.evernote.ink", "video");

    /**
     * Each method starts from a fresh builder from buildUserUriBuilder, so calls never share
     * builder state.
     */
    public static class ResourceUriFactory {
        /**
         * Example: uid 4, linked false and guid g1 give root/user/4/resources/g1, and linked true
         * swaps in linkedresources. appendPath encodes the guid, so a slash inside it stays within
         * one segment.
         */
        public static Uri buildResourceUri(int uid, boolean linked, String guid) {
            Uri.Builder builder = buildUserUriBuilder(uid);
            builder = builder.appendPath(linked ? "linkedresources" : "resources");
            return builder.appendPath(guid).build();
        }

        /**
         * Nests the resource under its note: uid 4, linked true, note n1 and resource r1 give
         * root/user/4/daldaro/n1/resources/r1. Unlike buildResourceUri, the linked flag changes
         * the note segment, not the resource segment.
         */
        public static Uri buildNoteResourceUri(int uid, boolean linked, String noteGuid, String resourceGuid) {
            Uri.Builder builder = buildUserUriBuilder(uid);
            builder = builder.appendPath(linked ? "daldaro" : "notes");
            builder = builder.appendPath(noteGuid);
            builder = builder.appendPath("resources");
            return builder.appendPath(resourceGuid).build();
        }

        /**
         * Same path as buildResourceUri plus a final inkpng segment, e.g. uid 4, personal, guid g1
         * gives root/user/4/resources/g1/inkpng.
         */
        public static Uri buildInkPngUri(int uid, boolean linked, String guid) {
            Uri.Builder builder = buildUserUriBuilder(uid);
            builder = builder.appendPath(linked ? "linkedresources" : "resources");
            builder = builder.appendPath(guid);
            return builder.appendPath("inkpng").build();
        }
    }

    public static class ResourceHashUris {
        /**
         * A note's resource named by its hash (hex) under the user prefix, e.g. uid 2, personal gives
         * user/2/notes/<noteGuid>/resources/<hashHex>; the provider looks it up by note_guid and hash.
         */
        public static Uri build(int uid, boolean linked, String noteGuid, String hashHex) {
            Uri.Builder builder = buildUserUriBuilder(uid);
            builder = builder.appendPath(linked ? "daldaro" : "notes");
            builder = builder.appendPath(noteGuid);
            builder = builder.appendPath("resources");
            // The path has the same shape as buildNoteResourceUri's, so the two Uris differ only
            // in what the last segment holds.
            return builder.appendPath(hashHex).build();
        }
    }

    /**
     * Finishes a content Uri on the builder it is given. Uri.Builder.appendPath returns the same
     * builder, so the caller's builder is changed too. contentClass wins over isPng; when
     * contentClass is set, both contentHash and forDisplay are ignored.
     */
    static Uri buildContentPathUri(Uri.Builder uri, String contentHash, boolean forDisplay, boolean isPng, boolean contentClass) {
        if (contentClass) {
            // Example: contentClass true, with any other flags, ends the path in
            // content/html/contentclass.
            uri = uri.appendPath("html").appendPath("contentclass");
        } else if (isPng) {
            // Example: isPng true, forDisplay true and hash h1 give content/scale/h1; with
            // forDisplay false the path stops at content/scale.
            uri = uri.appendPath("scale");
            if (forDisplay) {
                uri = uri.appendPath(contentHash);
            }
        } else {
            // Neither flag set: forDisplay true with hash h1 gives content/html/h1, otherwise the
            // path is just content/html.
            uri = uri.appendPath("html");
            if (forDisplay) {
                uri = uri.appendPath(contentHash);
            }
        }
        return uri.build();
    }

    /**
     * Returns a new builder on each call, so callers may append to it freely. Math.abs turns a
     * negative uid positive, e.g. -3 gives user/3; Integer.MIN_VALUE has no positive counterpart
     * and stays negative.
     */
    public static Uri.Builder buildUserUriBuilder(int uid) {
        return providerRootUri.buildUpon().appendPath("user").appendPath(String.valueOf(Math.abs(uid)));
    }

    /**
     * isRead picks the linked-note Uris and isBusiness picks the inactive variant, e.g. (true,
     * true) gives daldaro/inactive.
     */
    public static Uri getNotesUri(boolean isBusiness, boolean isRead) {
        // isRead is tested first, so it alone picks between the linked and personal families.
        if (isRead) {
            return isBusiness ? LinkedNoteUris.inactiveDaldaRoUri : LinkedNoteUris.daldaRoUri;
        }
        return isBusiness ? NoteUris.inactiveNotesUri : NoteUris.notesUri;
    }

    /**
     * Parses the userId from a Uri, generic to all Uris
     *
     * @param uri The uri to parse the userId from
     * @return userId the user id parsed from the Uri
     */
    public static int parseUserId(Uri uri) {
        // Every rejection returns -1. A Uri passes only if it uses the content scheme and the root
        // authority, and has user as the first of at least two path segments.
        if (null == uri) {
            return -1;
        }
        if (!"content".equals(uri.getScheme())) {
            return -1;
        }
        String authority = uri.getAuthority();
        if (!"com.obnevio.oldEverTask.yinxiangprovider".equals(authority)) {
            return -1;
        }
        List<String> paths = uri.getPathSegments();
        // Example: root/notes has one segment and fails here, while root/user/7/notes goes on to
        // the number parse.
        if (paths.size() < 2) {
            return -1;
        }
        if (!"user".equals(paths.get(0))) {
            return -1;
        }
        int uid = 0;
        try {
            // Integer.parseInt accepts a leading sign, so user/-5 yields -5 and user/-1 looks the
            // same as a rejected Uri. user/abc lands in the catch and also gives -1.
            uid = Integer.parseInt(paths.get(1));
        } catch (NumberFormatException ignored) {
            uid = -1;
        }
        return uid;
    }

    public static Uri withUserId(Uri uri, int uid) {
        // A Uri that already parses to a user id is returned unchanged, and the uid argument is
        // then ignored; a Uri with any other authority is also returned unchanged.
        if (-1 != parseUserId(uri)) {
            // Already has a userId
        } else if ("com.obnevio.oldEverTask.yinxiangprovider".equals(uri.getAuthority())) {
            // Rebuilds on the root with user/<uid>, e.g. root/notes/abc with uid 3 gives
            // root/user/3/notes/abc. Only the path segments are copied, so the original scheme,
            // query and fragment are not kept.
            Uri.Builder builder = buildUserUriBuilder(uid);
            // getPathSegments returns decoded segments and appendPath encodes them again, so
            // escaped characters survive the copy.
            for (String path : uri.getPathSegments()) {
                builder.appendPath(path);
            }
            uri = builder.build();
        }
        return uri;
    }

    public static Uri stripUserPrefix(Uri uri) {
        // Nothing is stripped when parseUserId rejects the Uri, and that includes a user prefix
        // whose id is not a number.
        if (-1 == parseUserId(uri)) {
            return uri;
        }
        List<String> paths = uri.getPathSegments();
        Uri.Builder builder = providerRootUri.buildUpon();
        // Starts at index 2 to skip user and the id, e.g. root/user/3/notes/abc gives
        // root/notes/abc. Query and fragment are dropped because only path segments are copied
        // onto the root.
        for (int i = 2; i < paths.size(); i++) {
            builder.appendPath(paths.get(i));
        }
        return builder.build();
    }

    public static final class SnippetUris {
        /**
         * Like every fixed constant here, this has no user prefix: withUserId(snippetsUri, 3)
         * gives root/user/3/snippets, and stripUserPrefix turns that back into root/snippets.
         */
        public static final Uri snippetsUri = Uri.withAppendedPath(providerRootUri, "snippets");

        /**
         * Each CONTENT_URI alias in these holders is the same instance as the field it names, not
         * a copy. It must stay declared below that field, because Java rejects a forward reference
         * to a static field in an initializer.
         */
        public static final Uri CONTENT_URI = snippetsUri;

        public static final Uri snippetsForNotebookUri = Uri.withAppendedPath(providerRootUri, "snippets_for_notebook");
    }

    public static final class NotebookUris {
        public static final Uri notebooksUri = Uri.withAppendedPath(providerRootUri, "notebooks");

        static {
            Uri.withAppendedPath(providerRootUri, "recentNotebooks");
        }
    }

    public static final class SmartTagUris {
        /*
         * Uri used to get smart tags.
         */
        public static final Uri smartTagsUri = Uri.withAppendedPath(providerRootUri,
                "smarttags");
    }

    public static final class NoteUris {
        /**
         * Example: uid 2, hash h, body b, forDisplay true and both other flags false give
         * root/user/2/notes/h/content/html/b.
         */
        public static Uri buildNoteContentUri(int uid, String hash, String encodedBody, boolean forDisplay, boolean isPng, boolean contentClass) {
            // Passes encodedBody as the content hash, appended when forDisplay is set.
            return buildContentPathUri(buildUserUriBuilder(uid).appendPath("notes").appendPath(hash).appendPath("content"), encodedBody, forDisplay, isPng, contentClass);
        }

        /**
         * Unlike the factory methods, this adds no user prefix. appendEncodedPath leaves the guid
         * unescaped, so a slash in it creates extra segments and a percent sequence is kept as
         * written.
         */
        public static Uri buildNoteUri(String guid) {
            return notesUri.buildUpon().appendEncodedPath(guid).build();
        }

        public static final Uri allNotesUri = Uri.withAppendedPath(providerRootUri, "allnotes");

        public static final Uri notesUri = Uri.withAppendedPath(providerRootUri, "notes");

        public static final Uri CONTENT_URI = notesUri;

        public static final Uri NOTES_URI = notesUri;

        public static final Uri personalNotesUri = Uri.withAppendedPath(providerRootUri, "personal_notes");

        /**
         * Uri.withAppendedPath appends its string as an already-encoded path, so the slash here
         * gives two segments, notes then inactive, rather than one escaped segment.
         */
        public static final Uri inactiveNotesUri = Uri.withAppendedPath(providerRootUri, "notes/inactive");

        static {
            Uri.withAppendedPath(providerRootUri, "notessnippetresources");
        }

        public static final Uri notesSnippetResourcesSummaryUri = Uri.withAppendedPath(providerRootUri, "notesnippetresourcessummary");
        
        // note locations
        public static final Uri noteLocationsUri = Uri.withAppendedPath(providerRootUri, "notelocations");

        // contentClass of notes from accountNotesUri
        public static final Uri accountNotesContentClassUri = Uri.withAppendedPath(providerRootUri, "allaccountnotes/contentclass");

        // all notes in account
        public static final Uri accountNotesUri = Uri.withAppendedPath(providerRootUri, "allaccountnotes");

        /**
         * Both related-notes fields hold the same path. Uri.equals compares string forms, so the
         * two are equal even though they are separate instances.
         */
        public static final Uri relatedNotesUri = Uri.withAppendedPath(providerRootUri, "relatednotes");
        public static final Uri relatedNotesAlternateUri = Uri.withAppendedPath(providerRootUri, "relatednotes");
    }

    public static final class LinkedNotebookUris {
        /**
         * Same pattern as buildNoteUri but on linkedNotebooksUri: the guid goes in unescaped and
         * without a user prefix.
         */
        public static Uri buildLinkedNotebookUri(String guid) {
            return linkedNotebooksUri.buildUpon().appendEncodedPath(guid).build();
        }

        public static final Uri linkedNotebooksUri = Uri.withAppendedPath(providerRootUri, "linkednotebooks");

        public static final Uri CONTENT_URI = linkedNotebooksUri;

        static {
            Uri.withAppendedPath(providerRootUri, "recentLinkedNotebooks");
            Uri.withAppendedPath(providerRootUri, "recentBusinessNotebooks");
        }
    }

    public static final class LinkedNoteUris {
        /**
         * Linked counterpart of buildNoteUri, e.g. guid n1 gives root/daldaro/n1. daldaRoUri is
         * also what getNotesUri returns for the linked, non-inactive case, and it is the base of
         * the linked thumbnail Uri.
         */
        public static Uri buildLinkedNoteUri(String guid) {
            return daldaRoUri.buildUpon().appendEncodedPath(guid).build();
        }

        /**
         * Example: uid 2, hash h and contentClass true give
         * root/user/2/daldaro/h/content/html/contentclass, whatever the other flags are.
         */
        public static Uri buildLinkedNoteContentUri(int uid, String hash, String encodedBody, boolean forDisplay, boolean isPng, boolean contentClass) {
            // Linked counterpart of buildNoteContentUri, under daldaro instead of notes.
            return buildContentPathUri(buildUserUriBuilder(uid).appendPath("daldaro").appendPath(hash).appendPath("content"), encodedBody, forDisplay, isPng, contentClass);
        }

        public static final Uri daldaRoUri = Uri.withAppendedPath(providerRootUri, "daldaro");

        public static final Uri CONTENT_URI = daldaRoUri;

        public static final Uri allDaldaRoUri = Uri.withAppendedPath(providerRootUri, "alllinkednotes");

        public static final Uri allBusinessNotesUri = Uri.withAppendedPath(providerRootUri, "allbusinessnotes");

        public static final Uri allActiveBusinessNotesUri = Uri.withAppendedPath(providerRootUri, "allactivebusinessnotes");

        /**
         * Two path segments, daldaro then inactive, for the same reason as
         * NoteUris.inactiveNotesUri.
         */
        public static final Uri inactiveDaldaRoUri = Uri.withAppendedPath(providerRootUri, "daldaro/inactive");
        public static final Uri linkedLocationsUri = Uri.withAppendedPath(providerRootUri, "linkedlocations");
        public static final Uri daldaRoAndNotebooksUri = Uri.withAppendedPath(providerRootUri, "linkednotesandnotebooks");

        static {
            Uri.withAppendedPath(providerRootUri, "linkednotessnippetresources");
        }

        public static final Uri daldaRoSnippetResourcesSummaryUri = Uri.withAppendedPath(providerRootUri, "linkednotessnippetresourcessummary");
    }

    public static final class LinkedTagUris {
        /*
         * Uri used to get linked tags.
         */
        public static final Uri linkedTagsUri = Uri.withAppendedPath(providerRootUri,
                "linkedtags");
    }

    public static final class LinkedNoteTagUris {
        /*
         * Uri used to get linked note tags.
         */
        public static final Uri linkedNoteTagsUri = Uri.withAppendedPath(providerRootUri,
                "linkednotetags");

        public static final Uri CONTENT_URI = linkedNoteTagsUri;
    }

    public static class SearchFilterUris {
        public static final Uri searchFilterUri = Uri.withAppendedPath(
                providerRootUri,
                "searchfilter");

        static {
            Uri.withAppendedPath(
                    providerRootUri,
                    "searchfilterall");
        }

        public static final Uri linkedSearchFilterUri = Uri.withAppendedPath(
                providerRootUri,
                "linkedsearchfilter");
    }

    public static final class NotebookContextUris {
        public static final Uri notebookContextUri =
                Uri.withAppendedPath(providerRootUri, "notebookcontext");

        public static final Uri businessNotebookContextUri =
                Uri.withAppendedPath(providerRootUri, "businessnotebookcontext");

        public static final Uri tagContextUri =
                Uri.withAppendedPath(providerRootUri, "tagcontext");

        public static final Uri businessTagContextUri =
                Uri.withAppendedPath(providerRootUri, "businesstagcontext");
    }

    public static final class SearchIndexUris {

        public static final Uri searchIndexUri = Uri.withAppendedPath(providerRootUri, "searchindex");

        public static final Uri CONTENT_URI = searchIndexUri;
    }

    public static final class SearchUris {
        public static final Uri searchUri = Uri.withAppendedPath(providerRootUri, "search");

        public static final Uri searchAllUri = Uri.withAppendedPath(providerRootUri, "searchall");
    }

    public static final class RecentSearchUris {
        public static final Uri businessRecentSearchUri = Uri.withAppendedPath(providerRootUri, "business_recentsearch");

        public static final Uri recentSearchUri = Uri.withAppendedPath(providerRootUri, "recentsearch");
    }

    public static final class LinkedSearchHistoryUris {
        public static final Uri linkedSearchHistoryUri = Uri.withAppendedPath(providerRootUri, "linked_searchhistory");

    }

    public static final class LinkedSearchUris {
        public static final Uri linkedSearchUri =
                Uri.withAppendedPath(providerRootUri, "linkedsearch");

        public static final Uri businessSearchUri =
                Uri.withAppendedPath(providerRootUri, "businesssearch");
    }

    public static final class SavedSearchUris {
        public static final Uri savedSearchUri =
                Uri.withAppendedPath(providerRootUri, "savedsearch");

        public static final Uri personalSavedSearchUri =
                Uri.withAppendedPath(providerRootUri, "personal_savedsearch");
    }

    public static final class SearchDefinitionUris {
        public static final Uri searchDefinitionUri = Uri.withAppendedPath(
                providerRootUri,
                "searchdefinition");
    }

    public static final class SearchResultUris {
        public static final Uri searchResultUri = Uri
                .withAppendedPath(providerRootUri, "searchresult");
    }

    public static class SnippetColumns {
        public static final String[] columns = {"snippet", "thumb_mime_type", "column_resource_count"};
    }


    public static final class ResourceUris {
        // get resources for all notes
        public static final Uri resourcesUri = Uri.withAppendedPath(providerRootUri, "resources");

        public static final Uri CONTENT_URI = resourcesUri;
    }

    public static final class LinkedResourceUris {
        // get all linked resources
        public static final Uri linkedResourcesUri = Uri.withAppendedPath(providerRootUri, "linkedresources");

        public static final Uri CONTENT_URI = linkedResourcesUri;
    }

    public static final class ResourceAppDataUris {
        public static final Uri resourceAppDataUri = Uri.withAppendedPath(providerRootUri, "resourceappdata");

        public static final Uri CONTENT_URI = resourceAppDataUri;
    }

    public static final class LinkedResourceAppDataUris {
        public static final Uri linkedResourceAppDataUri = Uri.withAppendedPath(providerRootUri, "linkedresourceappdata");

        public static final Uri CONTENT_URI = linkedResourceAppDataUri;
    }

    public static final class NoteTagUris {
        public static final Uri noteTagsUri =
                Uri.withAppendedPath(providerRootUri, "notetags");

        public static final Uri CONTENT_URI = noteTagsUri;
    }

    public static final class NoteAttrDataUris {
        public static final Uri noteAttrDataUri =
                Uri.withAppendedPath(providerRootUri, "noteattrdata");

        public static final Uri CONTENT_URI = noteAttrDataUri;
    }

    public static final class LinkedNoteAttrDataUris {
        public static final Uri linkedNoteAttrDataUri =
                Uri.withAppendedPath(providerRootUri, "linkednoteattrdata");

        public static final Uri CONTENT_URI = linkedNoteAttrDataUri;
    }

    /**
     * Holds four column names alongside the Uri builder, and the linked subclass inherits them.
     */
    public static class ThumbnailUris {
        public static final String[] columns = {
                "width",
                "height",
                "pixel_bytes",
                "format"
        };

        public static Uri buildThumbnailUri(String guid) {
            // Example: guid g1 gives root/notes/g1/thumbnail/data. The guid is appended unescaped,
            // while the two fixed segments go through appendPath.
            return NoteUris.notesUri.buildUpon().appendEncodedPath(guid).appendPath("thumbnail").appendPath("data").build();
        }
    }

    /**
     * Adds only a static method, which hides the parent's instead of overriding it, so the class
     * named at the call site decides which version runs.
     */
    public static final class LinkedNoteThumbnailUris extends ThumbnailUris {
        /**
         * Example: guid g1 gives root/daldaro/g1/thumbnail/data, the same tail as the personal
         * version under the linked base.
         */
        public static Uri buildThumbnailUri(String guid) {
            return LinkedNoteUris.daldaRoUri.buildUpon().appendEncodedPath(guid).appendPath("thumbnail").appendPath("data").build();
        }
    }

    public static final class RecentNoteUris {
        static {
            Uri.withAppendedPath(providerRootUri, "recentlyviewednotes");
        }

        public static final String[] columns = {
                "linked_notebook_guid",
                "note_guid"
        };
    }

    public static final class RecentPersonalNoteUris {
        public static final Uri recentlyViewedPersonalNotesUri = Uri.withAppendedPath(providerRootUri, "recentlyviewedpersonalnotes");
    }

    public static final class RecentPersonalNotesExcludeUris {
        public static final Uri recentlyViewedPersonalNotesExcludeUri = Uri.withAppendedPath(providerRootUri, "recentlyviewedpersonalnotesexcludenotownedcospacenotes");
    }

    public static final class RecentBusinessNoteUris {
        public static final Uri recentlyViewedBusinessNotesUri = Uri.withAppendedPath(providerRootUri, "recentlyviewedbusinessnotes");
    }

    public static final class ReminderNoteUris {
        public static final Uri reminderNotesUri =
                Uri.withAppendedPath(providerRootUri, "remindernotes");

        public static final Uri businessReminderNotesUri =
                Uri.withAppendedPath(providerRootUri, "businessremindernotes");
    }

    public static final class MessageUris {
        public static final Uri messagesUri = Uri.withAppendedPath(providerRootUri, "messages");
    }

    public static final class MessageThreadUris {

        public static final Uri messageThreadsUri = Uri.withAppendedPath(providerRootUri, "messagethreads");

        public static final Uri CONTENT_URI = messageThreadsUri;
    }

    public static final class MessageThreadChangeUris {

        public static final Uri messageThreadChangesUri = Uri.withAppendedPath(providerRootUri, "messagethreadchanges");
    }

    public static final class MessageAttachmentUris {

        public static final Uri messageAttachmentsUri = Uri.withAppendedPath(providerRootUri, "messageattachments");
    }

    public static final class ThreadParticipantUris {

        public static final Uri threadParticipantsUri = Uri.withAppendedPath(providerRootUri,
                "messagethreadparticipants");

    }

    public static final class IdentityUris {
        public static final Uri identitiesUri = Uri.withAppendedPath(providerRootUri, "identities");
    }

    public static final class OutboundMessageUris {
        public static final Uri outboundMessagesUri = Uri.withAppendedPath(providerRootUri, "outboundmessages");

        public static final Uri CONTENT_URI = outboundMessagesUri;
    }

    public static final class OutboundThreadChangeUris {
        public static final Uri outboundThreadChangesUri = Uri.withAppendedPath(providerRootUri, "outboundmessagethreadchanges");
    }

    public static final class OutboundThreadUris {
        public static final Uri outboundThreadsUri = Uri.withAppendedPath(providerRootUri, "outboundmessagethreads");

        public static final Uri CONTENT_URI = outboundThreadsUri;
    }

    public static final class BusinessFilterUris {
        public static final Uri businessFilterUri = Uri.withAppendedPath(providerRootUri, "businessfilter");
    }

    public static final class SharedNotesUris {
        public static final Uri sharedNotesUri = Uri.withAppendedPath(providerRootUri, "sharednotes");
    }

    public static final class UserProfileUris {
        public static final Uri userProfilesUri = Uri.withAppendedPath(providerRootUri, "userprofiles");
    }

    public static final class BusinessTagUris {
        public static final Uri businessTagsUri = Uri.withAppendedPath(providerRootUri, "businesstags");
    }

    public static final class PreferenceUris {
        public static final String[] columns = {
                "var_type",
                "value"
        };

        static {
            Uri.withAppendedPath(providerRootUri, "preference");
        }

    }

    public static final class SyncStateUris {
        public static final Uri syncStateUri = Uri.withAppendedPath(providerRootUri, "syncstate");
    }

    public static final class SyncErrorUris {
        public static final Uri syncErrorsUri = Uri.withAppendedPath(providerRootUri, "syncerrors");

        public static final Uri CONTENT_URI = syncErrorsUri;
    }

    public static final class GuidUpdateUris {
        public static final Uri guidUpdatesUri = Uri.withAppendedPath(providerRootUri, "guidupdates");
    }

    /**
     * These root-level paths carry no user prefix either; withUserId turns any of them into the
     * user/<uid> form.
     */
    public static final class ShortcutUris {
        public static final Uri shortcutsUri = Uri.withAppendedPath(providerRootUri, "shortcuts");

        public static final Uri CONTENT_URI = shortcutsUri;

        public static final Uri cacheUri = Uri.withAppendedPath(providerRootUri, "cache");

        public static final Uri shortcutsIncrementUri = Uri.withAppendedPath(providerRootUri, "shortcuts_increment");

        public static final Uri shortcutsDecrementUri = Uri.withAppendedPath(providerRootUri, "shortcuts_decrement");

        // Detailed shortcuts
        public static final Uri detailedShortcutsUri = Uri.withAppendedPath(providerRootUri, "detailed_shortcuts");

        // Shortcuts count
        public static final Uri shortcutsCountUri = Uri.withAppendedPath(providerRootUri, "shortcuts_count");

        // Unsynced linked notebooks
        public static final Uri unsyncedLinkedNotebooksUri = Uri.withAppendedPath(providerRootUri, "unsynced_linked_nbs");
    }

    public static final class ShortcutsLogUris {
        public static final Uri shortcutsLogUri = Uri.withAppendedPath(providerRootUri, "shortcutslog");
    }

    public static final class SearchHistoryUris {
        public static final Uri searchHistoryUri = Uri.withAppendedPath(providerRootUri, "searchhistory");
    }

    public static final class SavedSearchListUris {
        public static final Uri savedSearchesUri = Uri.withAppendedPath(providerRootUri, "savedsearches");

        public static final String[] columns = {
                "type",
                "name",
                "query",
                "guid"
        };
    }

    public static final class TaskNoteUris {
        public static final Uri taskNoteUri = Uri.withAppendedPath(providerRootUri, "tasknote");
    }

    public static final class TaskUris {
        public static final Uri taskUri = Uri.withAppendedPath(providerRootUri, "task");
    }

    public static final class TagUris {
        public static final Uri tagsUri = Uri.withAppendedPath(providerRootUri, "tags");
    }
}
