/*
 * Resolves a sync conflict between a note fetched from the server and the same note as stored in
 * the account. performMerge loads the stored note into a NoteSnapshot and picks a strategy from
 * the content class and the draft editor state. It then does one of four things: lets an open
 * draft absorb the server note, keeps whichever copy is newer, runs mergeThreeWay, or saves the
 * server note when nothing local is pending. mergeThreeWay uses the snapshot in draft/n1.json as
 * the base; writeNoteJson writes that file only while the note is not dirty. computeChanges diffs
 * the base against both sides, and per-field rules decide which value goes into the server Note
 * before it is saved.
 */
package weltanix;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.account.Note;
import app.account.NoteAttributes;
import app.model.NotebookRestrictions;

import app.content.ContentClass;
import app.content.ShareHandler;

import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.BusinessSession;
import com.evernote.client.LinkedNoteSyncHelper;
import com.evernote.client.SyncConnection;
import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.draft.BaseDraft;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.util.ErrorReporter;

import app.draft.DraftLockManager;

import logging.Logger2;

import richtext.RichTextPolicy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NoteMerger{
    /**
     * Shared logger named after the class; every info, warning and error message in this class
     * goes through it.
     */
    protected static final Logger2 log = new Logger2(NoteMerger.class.getSimpleName(), null);


    /**
     * Result of computeChanges. changedFields holds the snapshot column names whose values differ,
     * in the fixed order computeChanges checks them. addedTags holds tag GUIDs present in the
     * latest snapshot but not in the compared version; removed tags are never recorded.
     */
    public static class MergePlan{
        public ArrayList<String> changedFields = new ArrayList<String>();
        public ArrayList<String> addedTags = new ArrayList<String>();
    }
    /**
     * Reads numeric columns from a snapshot map whose boxed type can vary, converting to the type
     * the caller needs. A missing key gives null, which matches no instanceof test, so building
     * the message with value.getClass() throws NullPointerException instead of the
     * RuntimeException. Any other boxed type throws a RuntimeException naming its class.
     */
    private static class ValueReader{
        /**
         * Long comes back as is; Integer and Short widen to long without loss.
         */
        public static long readLong(HashMap<String,Object> snapshot, String key){
            Object value = snapshot.get(key);
            if ( value instanceof Long){
                return (Long)value;
            }
            if ( value instanceof Integer){
                return ((Integer)value).longValue();
            }
            if ( value instanceof Short){
                return ((Short)value).longValue();
            }
            throw new RuntimeException("bad param"+value.getClass().toString());
        }

        /**
         * A Long is narrowed with intValue, which keeps only the low 32 bits: 4294967297L reads as
         * 1, and 2147483648L reads as -2147483648.
         */
        public static int readInt(HashMap<String,Object> snapshot, String key){
            Object value = snapshot.get(key);
            if ( value instanceof Integer){
                return ((Integer)value).intValue();
            }
            if ( value instanceof Long){
                return ((Long)value).intValue();
            }
            if ( value instanceof Short){
                return ((Short)value).intValue();
            }
            throw new RuntimeException("bad param"+value.getClass().toString());
        } 

        /**
         * Accepts every box the other readers accept, plus Float and Double. Float widens exactly,
         * but a Long above 2^53 can round to the nearest representable double.
         */
        public static double readDouble(HashMap<String,Object> snapshot, String key){
            Object value = snapshot.get(key);
            if ( value instanceof Double){
                return ((Double)value).doubleValue();
            }
            if ( value instanceof Float){
                return ((Float)value).doubleValue();
            }
            if ( value instanceof Long){
                return ((Long)value).doubleValue();
            }
            if ( value instanceof Short){
                return ((Short)value).doubleValue();
            }
            if ( value instanceof Integer){
                return ((Integer)value).doubleValue();
            }

            throw new RuntimeException("bad param"+value.getClass().toString());
        }
    }

    /*
     * OVERWRITE_WITH_SERVER: compare the latest snapshot against the server snapshot
     * OVERWRITE_WITH_LATEST: compare the latest snapshot against the server note
     */
    protected static final int OVERWRITE_WITH_SERVER = 2;
    /**
     * Any other policy value makes computeChanges throw a bare RuntimeException at its first
     * field, the title, before anything is recorded.
     */
    protected static final int OVERWRITE_WITH_LATEST = 1;

    /**
     * Builds a MergePlan by comparing each column of latest with the same value from the side the
     * policy selects. With OVERWRITE_WITH_SERVER only server_snapshot is read, so server may be
     * null; with OVERWRITE_WITH_LATEST only server and its attributes are read, so server_snapshot
     * may be null. It checks 22 columns, plus creator_id and last_editor_id when linked_notes is
     * true. Strings compare with TextUtils.equals, so two nulls count as equal.
     */
    private static MergePlan computeChanges(int overWrite_policy, Note server, NoteSnapshot server_snapshot, NoteSnapshot latest, boolean linked_notes){

        MergePlan plan = new MergePlan();

        NoteAttributes attr = null;

        // Column names for the two editor-id fields. They stay null for non-linked notes, and the
        // block near the end that reads them runs only when linked_notes is true.
        String create_id = null;
        String last_editor_id = null;
        if ( linked_notes){
            create_id = "creator_id";
            last_editor_id = "last_editor_id";
        }

        ArrayList<String> changes = new ArrayList<String>();
        //only mark changed attributes as fields that need updating.

        String overWrite_title;
        // Every field repeats this shape: read latest's value, read the comparison value from the
        // policy's side, and append the column name on a mismatch. Example: latest title "Plan"
        // against server title "Plans" adds "title", while null against null adds nothing.
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_title =(String)server_snapshot.values.get("title");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_title = server.getTitle();
        }else{
            throw new RuntimeException(); 
        }
        if ( ! TextUtils.equals((String)latest.values.get("title"),overWrite_title)){
            changes.add("title");
        }

        long overWrite_created;
        // Timestamps and flags go through ValueReader because the snapshot may box them as
        // Integer, Long or Short. A missing column throws here rather than comparing as zero.
        long snapshot_created = ValueReader.readLong(latest.values,"created");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_created =ValueReader.readLong(server_snapshot.values,"created");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_created = server.getCreated();
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_created != overWrite_created){
            changes.add("created");
        }

        long overWrite_updated;
        long snapshot_updated = ValueReader.readLong(latest.values,"updated");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_updated =ValueReader.readLong(server_snapshot.values,"updated");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_updated = server.getUpdated();
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_updated != overWrite_updated){
            changes.add("updated");
        }

        long overWrite_deleted;
        long snapshot_deleted = ValueReader.readLong(latest.values,"deleted");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_deleted =ValueReader.readLong(server_snapshot.values,"deleted");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_deleted = server.getDeleted();
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_deleted != overWrite_deleted){
            changes.add("deleted");
        }

        boolean overWrite_is_active;
        // is_active is stored as a number and counts as true above zero, so a stored 2 against a
        // server value of true records no change.
        boolean snapshot_is_active = ValueReader.readInt(latest.values,"is_active")>0;
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_is_active = ValueReader.readInt(server_snapshot.values,"is_active") > 0;
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_is_active = server.isActive();
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_is_active != overWrite_is_active){
            changes.add("is_active");
        }

        String overWrite_notebook_guid;
        String snapshot_notebook_guid = (String)latest.values.get("notebook_guid");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_notebook_guid =(String)server_snapshot.values.get("notebook_guid");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_notebook_guid = server.getNotebookGuid();
        }else{
            throw new RuntimeException(); 
        }
        if ( ! TextUtils.equals(snapshot_notebook_guid,overWrite_notebook_guid)){
            changes.add("notebook_guid");
        }

        // Every attribute getter below sits in an OVERWRITE_WITH_LATEST branch, and that policy
        // has already dereferenced server for the title, so attr is set whenever it is read.
        if ( server != null){
            attr = server.getAttributes();
        }


        long overWrite_task_date;
        long snapshot_task_date = ValueReader.readLong(latest.values,"task_date");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_task_date =ValueReader.readLong(server_snapshot.values,"task_date");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            // The task_date column pairs with the reminder order attribute. These
            // column-to-attribute pairings must match the ones mergeThreeWay uses when it writes
            // values back.
            overWrite_task_date = attr.getReminderOrder();
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_task_date != overWrite_task_date){
            changes.add("task_date");
        }


        int overWrite_title_quality;
        int snapshot_title_quality = ValueReader.readInt(latest.values,"titleQuality");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_title_quality =ValueReader.readInt(server_snapshot.values,"titleQuality");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            // An unset server title quality becomes -1, the same sentinel mergeThreeWay uses, so a
            // snapshot holding -1 matches a server note with no quality set.
            overWrite_title_quality= (attr.isSetNoteTitleQuality())?(attr.getNoteTitleQuality()):(-1);
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_title_quality != overWrite_title_quality){
            changes.add("titleQuality");
        }

        long overWrite_task_due;
        long snapshot_task_due = ValueReader.readLong(latest.values,"task_due_date");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_task_due =ValueReader.readLong(server_snapshot.values,"task_due_date");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            // task_due_date pairs with the reminder time, and further down task_complete_date
            // pairs with the reminder done time.
            overWrite_task_due = attr.getReminderTime();
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_task_due != overWrite_task_due){
            changes.add("task_due_date");
        }

        long overWrite_task_complete;
        long snapshot_task_complete= ValueReader.readLong(latest.values,"task_complete_date");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_task_complete =ValueReader.readLong(server_snapshot.values,"task_complete_date");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_task_complete = attr.getReminderDoneTime();
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_task_complete != overWrite_task_complete){
            changes.add("task_complete_date");
        }

        double overWrite_latitude;
        double snapshot_latitude = ValueReader.readDouble(latest.values,"latitude");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_latitude =ValueReader.readDouble(server_snapshot.values,"latitude");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_latitude = attr.getLatitude();
        }else{
            throw new RuntimeException(); 
        }
        // Coordinates compare exactly with !=, so a difference in the last bit of a double counts
        // as a change.
        if ( snapshot_latitude != overWrite_latitude){
            changes.add("latitude");
        }

        double overWrite_longitude;
        double snapshot_longitude = ValueReader.readDouble(latest.values,"longitude");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_longitude =ValueReader.readDouble(server_snapshot.values,"longitude");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_longitude = attr.getLongitude();
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_longitude != overWrite_longitude){
            changes.add("longitude");
        }

        double overWrite_alt;
        double snapshot_alt= ValueReader.readDouble(latest.values,"altitude");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_alt =ValueReader.readDouble(server_snapshot.values,"altitude");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_alt = attr.getAltitude();
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_alt != overWrite_alt){
            changes.add("altitude");
        }


        String overWrite_author;
        String snapshot_author = (String)latest.values.get("author");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_author =(String)server_snapshot.values.get("author");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_author = attr.getAuthor();
        }else{
            throw new RuntimeException(); 
        }
        if ( ! TextUtils.equals(snapshot_author,overWrite_author)){
            changes.add("author");
        }

        String overWrite_source;
        String snapshot_source = (String)latest.values.get("source");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_source =(String)server_snapshot.values.get("source");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_source = attr.getSource();
        }else{
            throw new RuntimeException(); 
        }
        if ( ! TextUtils.equals(snapshot_source,overWrite_source)){
            changes.add("source");
        }

        String overWrite_source_app;
        String snapshot_source_app = (String)latest.values.get("source_app");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_source_app =(String)server_snapshot.values.get("source_app");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_source_app = attr.getSourceApplication();
        }else{
            throw new RuntimeException(); 
        }
        if ( ! TextUtils.equals(snapshot_source_app,overWrite_source_app)){
            changes.add("source_app");
        }

        String overWrite_source_url;
        String snapshot_source_url = (String)latest.values.get("source_url");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_source_url =(String)server_snapshot.values.get("source_url");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_source_url = attr.getSourceURL();
        }else{
            throw new RuntimeException(); 
        }
        if ( ! TextUtils.equals(snapshot_source_url,overWrite_source_url)){
            changes.add("source_url");
        }

        long overWrite_subject_date;
        long snapshot_subject_date= ValueReader.readLong(latest.values,"subject_date");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_subject_date =ValueReader.readLong(server_snapshot.values,"subject_date");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_subject_date = attr.getSubjectDate();
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_subject_date != overWrite_subject_date){
            changes.add("subject_date");
        }


        long overWrite_share_date;
        long snapshot_share_date= ValueReader.readLong(latest.values,"note_share_date");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_share_date =ValueReader.readLong(server_snapshot.values,"note_share_date");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_share_date = attr.getShareDate();
        }else{
            throw new RuntimeException(); 
        }
        if ( snapshot_share_date != overWrite_share_date){
            changes.add("note_share_date");
        }



        String overWrite_content_class;
        String snapshot_content_class = (String)latest.values.get("content_class");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_content_class =(String)server_snapshot.values.get("content_class");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_content_class = attr.getContentClass();
        }else{
            throw new RuntimeException(); 
        }
        if ( ! TextUtils.equals(snapshot_content_class,overWrite_content_class)){
            changes.add("content_class");
        }


        String overWrite_place_name;
        String snapshot_place_name = (String)latest.values.get("place_name");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_place_name =(String)server_snapshot.values.get("place_name");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_place_name = attr.getPlaceName();
        }else{
            throw new RuntimeException(); 
        }
        if ( ! TextUtils.equals(snapshot_place_name,overWrite_place_name)){
            changes.add("place_name");
        }

        String overWrite_conflict;
        String snapshot_conflict = (String)latest.values.get("conflict_guid");
        if(overWrite_policy == OVERWRITE_WITH_SERVER){
            overWrite_conflict =(String)server_snapshot.values.get("conflict_guid");
        }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
            overWrite_conflict = attr.getConflictSourceNoteGuid();
        }else{
            throw new RuntimeException(); 
        }
        if ( ! TextUtils.equals(snapshot_conflict,overWrite_conflict)){
            changes.add("conflict_guid");
        }

        // Only linked notes compare creator and last-editor ids; for other notes these columns are
        // neither read nor reported.
        if (linked_notes){
            int overWrite_create_id;
            int snapshot_create_id= ValueReader.readInt(latest.values,create_id);
            if(overWrite_policy == OVERWRITE_WITH_SERVER){
                overWrite_create_id =ValueReader.readInt(server_snapshot.values,create_id);
            }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
                overWrite_create_id = attr.getCreatorId();
            }else{
                throw new RuntimeException(); 
            }
            if ( snapshot_create_id != overWrite_create_id){
                changes.add(create_id);
            }

            int overWrite_editor_id;
            int snapshot_editor_id= ValueReader.readInt(latest.values,last_editor_id);
            if(overWrite_policy == OVERWRITE_WITH_SERVER){
                overWrite_editor_id =ValueReader.readInt(server_snapshot.values,last_editor_id);
            }else if(overWrite_policy == OVERWRITE_WITH_LATEST){
                overWrite_editor_id = attr.getLastEditorId();
            }else{
                throw new RuntimeException(); 
            }
            if ( snapshot_editor_id != overWrite_editor_id){
                changes.add(last_editor_id);
            }
        }

        // The list built above replaces the plan's initial empty list.
        plan.changedFields  = changes;
        //
        //tags present in the latest snapshot but missing from the compared version
        //
        if (overWrite_policy == OVERWRITE_WITH_SERVER){
            // Tag comparison runs one way only. Example: latest {a, b} against {b, c} yields [a],
            // and c, present only on the other side, is not reported.
            for(String tag : latest.tags){
                if(!server_snapshot.tags.contains(tag)){
                    plan.addedTags.add(tag);
                }
            }
        }else{
            // A null tag list from the server counts as empty, so every latest tag is reported as
            // added.
            List<String> good_tag_list = server.getTagGuids();
            for(String tag : latest.tags){
                if( (good_tag_list == null) || !good_tag_list.contains(tag)){
                    plan.addedTags.add(tag);
                }
            }
        }

        return plan;


    }

    /**
     * Merges field by field with latest_snapshot (the n1.json state) as the base. Fields that
     * differ between the base and server_snapshot (the account's stored note) are written into
     * server. When the server changed the same field, the stored value wins only if user_wins. If
     * content changed on both sides it copies the draft to a new note and saves the server version
     * instead. performMerge passes the same contentsEqual value as localOnlyContentUpdate.
     */
    private static void mergeThreeWay(Context context, Account account, String noteGuid, boolean isLinked, boolean localOnlyContentUpdate, Note server,NoteSnapshot latest_snapshot,NoteSnapshot server_snapshot,BaseSession businessSession, SyncConnection noteSyncConnection, BaseSession linked_session, NotebookRestrictions linked_restrictions, String old_linked_notebookGuid, boolean isLocationUpdated, boolean contentsEqual,boolean isManagedNote) throws Exception{
        // set when only the local content changed and the stored content is kept
        boolean contentUnchangedOnServer = false;

        // The content check runs only when the caller found the server content different from the
        // stored content. If the server content still equals the base, only the stored side
        // changed content and it is kept. If not, both sides changed it and the note is forked.
        if (!localOnlyContentUpdate){
            byte[] server_content_hash = server.getContentHash();
            int server_content_length = server.getContentLength();
            boolean dirty = true;

            // Length and hash must both match the base. The base hash is kept as a hex string and
            // converted to bytes before Arrays.equals compares it with the server's raw hash.
            if ( ValueReader.readInt(latest_snapshot.values,"content_length") == server_content_length && Arrays.equals(server_content_hash, NoteStoreClientFactory.hexToBytes((String)latest_snapshot.values.get("content_hash")))){
                dirty = false;
            }

            if ( dirty ){

                // Fork order: the draft goes to a new note first, then the server version is saved
                // under this GUID with false as the last argument, where the merged save below
                // passes true.
                NoteDraft.copyDraftToNewNote(context,account, noteGuid, old_linked_notebookGuid,isLinked);
                if(isLinked) {
                    LinkedNoteSyncHelper.saveLinkedNote(context, account, noteGuid, server, contentsEqual, isLocationUpdated, old_linked_notebookGuid, linked_session, linked_restrictions, 0, false);
                } else {
                    LinkedNoteSyncHelper.updateNote(context,account,noteGuid, server, contentsEqual, isLocationUpdated, isManagedNote, businessSession, noteSyncConnection, 0, false);

                }
                Tracker2.trackEvent("internal_android", "note_forked","",0);

  
                // Returning here skips the field merge, so no stored field values are carried into
                // the saved server note.
                return;
            }else{
                log.info("performMerge: content has not changed on server, local only",null);
                contentUnchangedOnServer = true;
            }
        }


        /*
         * compute deltas against server and snapshot
         */
        MergePlan server_changes= computeChanges(OVERWRITE_WITH_LATEST,server,null,latest_snapshot,isLinked);
        // server_changes lists the fields the server changed since the base, and snapshot_changes
        // the fields the stored note changed since the base. Only fields in snapshot_changes are
        // written in the loop below.
        MergePlan snapshot_changes = computeChanges(OVERWRITE_WITH_SERVER,null,server_snapshot,latest_snapshot,isLinked);


        // These are null when not linked, so the equals(create_id) and equals(last_editor_id)
        // tests below are false for every field name.
        String create_id = null;
        String last_editor_id = null;
        if ( isLinked){
            create_id = "creator_id";
            last_editor_id = "last_editor_id";
        }

        // Ties go to the stored note. Example: stored updated 2000 against server 1500 sets
        // user_wins and sets the server note's updated time to 2000. Stored 1500 against server
        // 2000 leaves both times unchanged and user_wins false.
        long server_latest_version = server.getUpdated();
        long my_time = ValueReader.readLong(server_snapshot.values,"updated");

        boolean user_wins = false; //controls if the latest overwrites server
        if ( my_time >= server_latest_version){
            server.setUpdated( my_time );
            user_wins = true;
        }


        // Attribute changes are made on attr and written back to the note with setAttributes after
        // both loops.
        NoteAttributes attr = server.getAttributes();
        //only mark changed attributes as fields that need updating.
        //a field changed on both sides takes the snapshot value only if user_wins

        for ( String changed_field: snapshot_changes.changedFields){
            // Changed fields with no branch here, such as updated and titleQuality, get no write:
            // updated is settled by the user_wins step above, and title quality only through the
            // title rule. Unlike the other fields, the title rule does not consult server_changes.
            if ( changed_field.equals("title")){

                boolean good_title = true;
                // Four cases decide the title. Equal qualities leave it to user_wins. A stored
                // quality of -1 takes the stored title, and a server quality of -1 keeps the
                // server title. Two different set qualities fall back to user_wins. Example:
                // stored 3 against server -1 keeps the server title.
                int cached_title_client_quality = ValueReader.readInt(server_snapshot.values,"titleQuality");
                int server_latest_quality= (attr.isSetNoteTitleQuality())?(attr.getNoteTitleQuality()):(-1);
                if ( cached_title_client_quality != server_latest_quality){
                    if(cached_title_client_quality == -1){
                        good_title=true;
                    }else if ( server_latest_quality == -1){
                        good_title=false;
                    }else{
                        good_title = user_wins;
                    }

                }else{

                    good_title = user_wins;
                }

                if (good_title){
                    server.setTitle((String)server_snapshot.values.get("title"));
                    // Taking the stored title clears the server's title-quality flag rather than
                    // copying a quality value across.
                    attr.setNoteTitleQualityIsSet(false);
                }

            }else if ( changed_field.equals("created")){
                // Most fields follow this rule. If the server also changed the field, the stored
                // value wins only when user_wins. If only the stored note changed it, the stored
                // value is always taken.
                if ( server_changes.changedFields.contains("created")){
                    if ( user_wins){
                        server.setCreated( ValueReader.readLong(server_snapshot.values,"created"));
                    }
                }else{
                    server.setCreated( ValueReader.readLong(server_snapshot.values,"created"));
                }
            }else if (changed_field.equals("notebook_guid")){
                if ( server_changes.changedFields.contains("notebook_guid")){
                    if ( user_wins){
                        server.setNotebookGuid( (String)server_snapshot.values.get("notebook_guid"));
                    }
                }else{
                    server.setNotebookGuid( (String)server_snapshot.values.get("notebook_guid"));
                }
            }else if (changed_field.equals("deleted")){
                //keep the earlier deletion time
                long server_del_time = server.getDeleted();
                // Deletion time ignores user_wins and keeps the smaller value. Example: stored 100
                // against server 200 gives 100, and a server value of 0 stays 0 unless the stored
                // time is negative.
                long my_del_time = ValueReader.readLong(server_snapshot.values,"deleted");
                if ( my_del_time < server_del_time){
                    server.setDeleted(my_del_time);
                }
            }else if (changed_field.equals("is_active")){


                if ( server_changes.changedFields.contains("is_active")){
                    if ( user_wins){
                        // Any stored value above zero sets the note active.
                        server.setActive( ValueReader.readInt(server_snapshot.values,"is_active") > 0);
                    }
                }else{
                    server.setActive( ValueReader.readInt(server_snapshot.values,"is_active") > 0);
                }




            }else if (changed_field.equals("task_date")){
                if ( server_changes.changedFields.contains("task_date")){
                    if ( user_wins){
                        attr.setReminderOrder( ValueReader.readLong(server_snapshot.values,"task_date"));
                    }
                }else{
                    attr.setReminderOrder( ValueReader.readLong(server_snapshot.values,"task_date"));
                }


            }else if (changed_field.equals("task_complete_date")){
                long newer_task_date = ValueReader.readLong(server_snapshot.values,"task_complete_date");

                // When both sides changed the completion time, the later one wins regardless of
                // user_wins. Example: stored 500 against server 400 sets 500, while stored 300
                // against server 400 keeps 400.
                if ( server_changes.changedFields.contains("task_complete_date")){
                    long server_complete = attr.getReminderDoneTime();

                    //merge-policy: the later completed one wins
                    if ( newer_task_date > server_complete){
                        attr.setReminderDoneTime( newer_task_date );
                    }


                }else{
                    attr.setReminderDoneTime( newer_task_date);
                }


            }else if (changed_field.equals("task_due_date")){

                   if ( server_changes.changedFields.contains("task_due_date")){
                        if ( user_wins){
                            long absolute_time = ValueReader.readLong(server_snapshot.values,"task_due_date");
                            attr.setReminderTime( absolute_time);
                        }
                    }else{
                        long absolute_time = ValueReader.readLong(server_snapshot.values,"task_due_date");

                        attr.setReminderTime( absolute_time);
                    }


            }else if (changed_field.equals("subject_date")){

                   if ( server_changes.changedFields.contains("subject_date")){
                        if ( user_wins){
                            attr.setSubjectDate( ValueReader.readLong(server_snapshot.values,"subject_date"));
                        }
                    }else{
                        attr.setSubjectDate( ValueReader.readLong(server_snapshot.values,"subject_date"));
                    }

            }else if (changed_field.equals("latitude")){

                   if ( server_changes.changedFields.contains("latitude")){
                        if ( user_wins){
                            attr.setLatitude( ValueReader.readDouble(server_snapshot.values,"latitude"));
                        }
                    }else{
                        attr.setLatitude( ValueReader.readDouble(server_snapshot.values,"latitude"));
                    }
            }else if (changed_field.equals("longitude")){
                if ( server_changes.changedFields.contains("longitude")){
                        if ( user_wins){
                            attr.setLongitude(ValueReader.readDouble(server_snapshot.values,"longitude"));
                        }
                    }else{
                        attr.setLongitude( ValueReader.readDouble(server_snapshot.values,"longitude"));
                    }



            }else if (changed_field.equals("altitude")){
                   if ( server_changes.changedFields.contains("altitude")){
                        if ( user_wins){
                            attr.setAltitude( ValueReader.readDouble(server_snapshot.values,"altitude"));
                        }
                    }else{
                        attr.setAltitude( ValueReader.readDouble(server_snapshot.values,"altitude"));
                    }
            }else if (changed_field.equals("author")){


                   if ( server_changes.changedFields.contains("author")){
                        if ( user_wins){
                            attr.setAuthor( (String)server_snapshot.values.get("author"));
                        }
                    }else{
                        attr.setAuthor( (String)server_snapshot.values.get("author"));
                    }


            }else if (changed_field.equals("source")){
                if ( server_changes.changedFields.contains("source")){
                        if ( user_wins){
                            attr.setSource( (String)server_snapshot.values.get("source"));
                        }
                    }else{
                        attr.setSource( (String)server_snapshot.values.get("source"));
                    }

            }else if (changed_field.equals("source_url")){
                if ( server_changes.changedFields.contains("source_url")){
                        if ( user_wins){
                            attr.setSourceURL( (String)server_snapshot.values.get("source_url"));
                        }
                    }else{
                        attr.setSourceURL( (String)server_snapshot.values.get("source_url"));
                    }

            }else if (changed_field.equals("source_app")){
                if ( server_changes.changedFields.contains("source_app")){
                        if ( user_wins){
                            attr.setSourceApplication( (String)server_snapshot.values.get("source_app"));
                        }
                    }else{
                        attr.setSourceApplication( (String)server_snapshot.values.get("source_app"));
                    }

            }else if (changed_field.equals("note_share_date")){
                if ( server_changes.changedFields.contains("note_share_date")){
                        if ( user_wins){
                            attr.setShareDate( ValueReader.readLong(server_snapshot.values,"note_share_date"));
                        }
                    }else{
                        attr.setShareDate( ValueReader.readLong(server_snapshot.values,"note_share_date"));
                    }
            }else if (changed_field.equals("place_name")){
                    if ( server_changes.changedFields.contains("place_name")){
                        if ( user_wins){
                            attr.setPlaceName( (String)server_snapshot.values.get("place_name"));
                        }
                    }else{
                        attr.setPlaceName( (String)server_snapshot.values.get("place_name"));
                    }
            }else if (changed_field.equals("content_class")){
                if ( server_changes.changedFields.contains("content_class")){

                        if ( user_wins){
                            attr.setContentClass( (String)server_snapshot.values.get("content_class"));
                        }
                    }else{
                        attr.setContentClass( (String)server_snapshot.values.get("content_class"));
                    }

            }else if (changed_field.equals(create_id)){
                if ( server_changes.changedFields.contains(create_id)){
                        if ( user_wins){
                            attr.setCreatorId( ValueReader.readInt(server_snapshot.values,create_id));
                        }
                    }else{
                        attr.setCreatorId( ValueReader.readInt(server_snapshot.values,create_id));
                    }

            }else if (changed_field.equals(last_editor_id)){
                if ( server_changes.changedFields.contains(last_editor_id)){
                        if ( user_wins){
                            attr.setLastEditorId( ValueReader.readInt(server_snapshot.values,last_editor_id));
                        }
                    }else{
                        attr.setLastEditorId( ValueReader.readInt(server_snapshot.values,last_editor_id));
                    }

            }else if (changed_field.equals("conflict_guid")){

                if ( server_changes.changedFields.contains("conflict_guid")){
                        if ( user_wins){
                            attr.setConflictSourceNoteGuid( (String)server_snapshot.values.get("conflict_guid"));
                        }
                    }else{
                        attr.setConflictSourceNoteGuid( (String)server_snapshot.values.get("conflict_guid"));
                    }

            }
        }

        //if only the server changed the active state and the local version is newer, reactivate the note
        for ( String changed_field: server_changes.changedFields){
            // This pass runs after the first loop, so it overrides any deletion time that loop
            // set. It acts whichever value the server gave is_active, and the result is always
            // active.
            if (changed_field.equals("is_active")){
                if ( ! snapshot_changes.changedFields.contains("is_active")){
                     if ( user_wins){
                         server.setActive(true);
                         //clear the deletion time
                         server.setDeleted(0);
                         server.setDeletedIsSet(false);
                     }
                }
            }
        }

        //tag additions
        //
        HashSet<String> tagGuids = new HashSet<String>();
        // The stored and server tag lists are combined in a HashSet, so duplicates collapse and
        // order is not kept. Every tag either plan lists in addedTags is then removed before the
        // list is written back.
        tagGuids.addAll ( server_snapshot.tags);
        List<String> tag_server = server.getTagGuids();
        if ( tag_server != null){
            tagGuids.addAll ( tag_server);
        }
        for(String tag : server_changes.addedTags){
            tagGuids.remove(tag);
        }
        for(String tag : snapshot_changes.addedTags){
            tagGuids.remove(tag);
        }
        ArrayList<String> new_tags = new ArrayList<String>();
        new_tags.addAll(tagGuids);
        server.setTagGuids(new_tags);

    
        //write back updated attributes
        server.setAttributes(attr);

        // When only the stored note changed content, its length and hash replace the server's and
        // contentsEqual is forced true. The saved note then carries the stored content's length
        // and hash, and the save is told the contents match.
        if ( contentUnchangedOnServer ){
            server.setContentLength(ValueReader.readInt(server_snapshot.values,"content_length"));
            server.setContentHash( NoteStoreClientFactory.hexToBytes((String)server_snapshot.values.get("content_hash")));
            contentsEqual = true;
        }

        /* save the merged server copy */
        if(isLinked) {
            LinkedNoteSyncHelper.saveLinkedNote(context, account, noteGuid, server, contentsEqual, isLocationUpdated, old_linked_notebookGuid, linked_session, linked_restrictions, 0, true);
        } else {
            LinkedNoteSyncHelper.updateNote(context,account,noteGuid, server, contentsEqual, isLocationUpdated, isManagedNote, businessSession, noteSyncConnection, 0, true);
            // Only non-linked notes whose stored content was kept get their enml part marked for
            // re-indexing here.
            if ( contentUnchangedOnServer ){
                OfflineSearchIndex.markDirty(account, noteGuid,"enml",null);
            }

        }
        // This event is recorded only on a completed merge; the fork path inside this method
        // records note_forked instead.
        Tracker2.trackEvent("internal_android","note_merged","",0);

    }


    /**
     * Entry point for a conflict between the server note and the stored note with the same GUID.
     * It loads the stored snapshot and derives the content-class strategy and the location flag,
     * then takes the first path that applies. An open non-rich-text draft under strategy 2 may
     * absorb the server note. A dirty note is overwritten by the newer side under strategy 5, or
     * three-way merged otherwise. A clean note is saved from the server version. The server Note
     * may be modified before it is saved.
     */
    public static void performMerge(Account account, String noteGuid, boolean isLinked, Note server,BaseSession businessSession, SyncConnection noteSyncConnection,BaseSession linked_session, NotebookRestrictions linked_restrictions,String old_linked_notebookGuid, String localLinkedNotebookGuid)
            throws Exception
    {
        Context context = Evernote.getAppContext();

        byte[] server_content_hash;
        long server_content_length;
        boolean server_cached;
        long server_updated;
        double latitude;
        double longitude;

        /*
         * load the stored snapshot of the note
         */
        NoteSnapshot server_snapshot = new NoteSnapshot(account,noteGuid,isLinked);
        // Stays null unless the editing path loads it. The dirty path reads n1.json only if it is
        // still null, so a snapshot loaded while editing is reused.
        NoteSnapshot latest_snapshot = null;
        boolean dirty;
        String local_content_class;


        if ( !isLinked ){
            // cached and dirty are stored as numbers and count as true above zero. A missing
            // column throws through ValueReader before any merge work starts.
            server_cached = ((Integer)ValueReader.readInt(server_snapshot.values,"cached")) > 0;
            // The stored hash and length are later compared with the server's to decide whether
            // the contents are equal.
            server_content_hash = NoteStoreClientFactory.hexToBytes((String)server_snapshot.values.get("content_hash"));
            server_content_length = ValueReader.readLong(server_snapshot.values,"content_length");
            latitude = ValueReader.readDouble(server_snapshot.values,"latitude");
            longitude = ValueReader.readDouble(server_snapshot.values,"longitude");
            local_content_class = (String)server_snapshot.values.get("content_class");
            server_updated = ValueReader.readLong(server_snapshot.values,"updated");
            dirty = ((Integer)ValueReader.readInt(server_snapshot.values,"dirty")) > 0;
            String notebookGuid = (String)server_snapshot.values.get("notebook_guid");

        } else {
            server_cached = ((Integer)ValueReader.readInt(server_snapshot.values,"cached")) > 0;
            server_content_hash = NoteStoreClientFactory.hexToBytes((String)server_snapshot.values.get("content_hash"));
            server_content_length = ValueReader.readLong(server_snapshot.values,"content_length");
            latitude = ValueReader.readDouble(server_snapshot.values,"latitude");
            longitude = ValueReader.readDouble(server_snapshot.values,"longitude");
            local_content_class = (String)server_snapshot.values.get("content_class");
            server_updated = ValueReader.readLong(server_snapshot.values,"updated");
            dirty = ((Integer)ValueReader.readInt(server_snapshot.values,"dirty")) > 0;
            String notebookGuid = (String)server_snapshot.values.get("notebook_guid");

        }

        ShareHandler sh = ShareHandler.getHandlerFor(local_content_class);
        // Strategy 2 is used when no share handler exists for the stored class. Only 2 enters the
        // draft path. When the note is dirty, 5 means whole-note overwrite by the newer side, and
        // every other value means a three-way merge.
        int content_class_strategy = ( (sh != null)?(sh.getType()):(2));

        // Rich text is judged from the server note's content class, while the share handler comes
        // from the stored class, so a rich-text server class overrides whatever the stored class
        // chose.
        boolean content_class_type_isRichText = RichTextPolicy.isRichText(ContentClass.forName(server.getAttributes().getContentClass()));
        content_class_strategy = content_class_type_isRichText ? 5 : content_class_strategy;

        NoteAttributes server_attrs= server.getAttributes();
        // Both stored coordinates must be non-zero, and at least one must differ from the
        // server's. Example: stored (0.0, 10.5) never counts as an update, while stored (48.1,
        // 11.6) against server (48.1, 11.5) does.
        boolean isLocationUpdated = (latitude != 0.0d) && (longitude != 0.0d)
                && ((server_attrs.getLatitude() != latitude) || (server_attrs.getLongitude() != longitude));

        // Read once from the draft lock manager; the draft path below relies on this value rather
        // than a fresh check.
        boolean editing = DraftLockManager.getInstance().isEditing(noteGuid);

        log.info("performMerge:Note conflict...policy=" + content_class_strategy + "::editing=" + editing + "::dirty=" + dirty,null);


        /*
         * path of the latest snapshot file
         */
        String notePath = account.getLocalStore().getNotePath2(noteGuid,isLinked,false);
        // draft/n1.json is the snapshot writeNoteJson writes while the note is clean. It serves as
        // the merge base and is read only when a path needs it.
        notePath = notePath + "/draft/" + "n1.json";

        File file_new_server_version = new File(notePath);

        /*
         * the note is open in the editor: let the draft handle the server version
         */
        if (!content_class_type_isRichText && editing){
            // block may be null even while editing. In that case no draft merge happens and
            // control falls through to the dirty or clean handling below.
            BaseDraft block = DraftLockManager.getInstance().getDraft(noteGuid);


            boolean do_update = false;
            boolean do_clean = false;
            if (content_class_strategy == 2){
                if ( editing){

                    try {

                        // With no pending local changes, the stored snapshot serves as its own
                        // base.
                        if ( dirty){
                            latest_snapshot = new NoteSnapshot(file_new_server_version);
                        } else {
                            latest_snapshot = server_snapshot;
                        }
                        if ( block != null){
                            // The base is compared with the server note, and the draft is asked to
                            // merge only when some field or tag differs. Otherwise nothing is
                            // saved here and control falls through.
                            MergePlan local_changes = computeChanges(OVERWRITE_WITH_LATEST, server, server_snapshot, latest_snapshot, isLinked );
                            if ( !local_changes.changedFields.isEmpty() || !local_changes.addedTags.isEmpty()){

                                // Result codes from the draft: 3 stops the whole merge, 2 and 4
                                // save the server note, and 6 saves it and then discards the draft
                                // and its cached ENML. Any other code saves nothing and falls
                                // through.
                                int code = block.mergeServerNote(context, server);

                                switch ( code ){
                                    case 3:
                                        return;
                                    //persist the server note
                                    case 4:
                                    case 2:
                                        do_update = true;
                                        do_clean = false;
                                        break;
                                    //persist the server note and clean up the draft
                                    case 6:
                                        do_update = true;
                                        do_clean = true;
                                        break;
                                    default:
                                        do_update = false;
                                        do_clean = false;
                                        break;
                                }

                            }

                        }

                    } catch ( Exception e){
                        // Any failure in the draft path, including reading n1.json, is logged and
                        // treated as no update, so the note still goes through the dirty or clean
                        // handling below.
                        do_update = false;
                        do_clean = false;
                        log.error("performMerge:Error in handing merge for in-editing note",e);
                    }

                }       
            }

            if ( do_update || do_clean){
                if (isLinked) {
                    // contentsEqual is passed as false here, and the cached HTML is cleared after
                    // the save.
                    LinkedNoteSyncHelper.saveLinkedNote(context, account, noteGuid, server, false,isLocationUpdated, old_linked_notebookGuid, linked_session, linked_restrictions, 0, false);
                } else {
                    LinkedNoteSyncHelper.updateNote(context,account,noteGuid, server, false, isLocationUpdated, true,businessSession, noteSyncConnection, 0, false);
                }

                ProviderCacheUtils.clearHtml(account,noteGuid,isLinked);
                // Only code 6 reaches this. The draft's ENML is cleared and the draft discarded
                // after the server note has been saved.
                if ( do_clean){
                    ProviderCacheUtils.clearNoteEnml(account, noteGuid,isLinked);
                    block.discard();
                }
                // Returning skips the dirty and clean handling, including the snippet clearing and
                // search-index marking.
                return;
            }

        }

        /*
         *
         * do the three way merge
         */
        if ( dirty){

            // True when the server content's hash and length match the stored ones. It feeds both
            // the overwrite path and mergeThreeWay.
            boolean contentsEqual = LinkedNoteSyncHelper.matchesContentHash(server,server_content_hash,server_content_length);

            /*
             * overwrite policy: the newer version replaces the other
             */

            if (content_class_strategy  == 5){

                log.info("performMerge:content class policy is to overwrite",null);
                // Ties keep the stored note. Example: server updated 1000 against stored 1000
                // returns without saving, while server 1200 replaces the stored note. The early
                // return also skips the cache clearing and index marking below.
                if ( server.getUpdated() <= server_updated){
                    log.info("performMerge::OVERWRITE_WITH_LATEST::client wins::skip the update",null);
                    return;
                }
                log.info("performMerge::OVERWRITE_WITH_LATEST::server wins",null);

                if ( isLinked){
                    LinkedNoteSyncHelper.replaceLinkedNote(context,account, noteGuid, server,contentsEqual, isLocationUpdated, old_linked_notebookGuid, linked_session);
                } else {
                    LinkedNoteSyncHelper.replaceNote(account,noteGuid, server, contentsEqual, isLocationUpdated, businessSession, noteSyncConnection);
                }

            }else{


                // Keeps the merge failure so the report sent after a failed fork can still name
                // it.
                Throwable old = null;
                try {
                    if ( latest_snapshot == null){
                        latest_snapshot = new NoteSnapshot(file_new_server_version);
                    }
                    // contentsEqual is passed twice. As localOnlyContentUpdate, it makes the
                    // base-versus-server content check run only when server and stored contents
                    // differ; it is also the contents-equal flag for the save. The managed flag is
                    // always true from here.
                    mergeThreeWay(context, account, noteGuid, isLinked, contentsEqual, server, latest_snapshot, server_snapshot, businessSession, noteSyncConnection, linked_session, linked_restrictions, old_linked_notebookGuid, isLocationUpdated, contentsEqual, true);
                } catch ( Throwable e){
                    // Any Throwable from the merge leads to a fork: the draft is copied to a new
                    // note, then the server note is saved with false as the last argument.
                    old = e;
                    log.error("3way merge failed, forking",e);
                    ErrorReporter.report(new Exception("3way fail:" + e.toString()));
                    try {
                        // If copying the draft fails, control returns before the server note is
                        // saved and before any cache is cleared.
                        NoteDraft.copyDraftToNewNote(context,account, noteGuid, old_linked_notebookGuid,isLinked);
                    } catch ( Throwable err){
                        log.error("3way merge forking failed:",err);
                        // This report carries the merge failure, not the fork error; only the log
                        // line above records the fork error.
                        ErrorReporter.report(new Exception("3 way merge forking failed,err:" + old.toString()));
                        // no copy holds the local changes: the note keeps them, and they go up with this sync
                        return;
                    }
                    if (isLinked) {
                        LinkedNoteSyncHelper.saveLinkedNote(context, account, noteGuid, server, contentsEqual, isLocationUpdated, old_linked_notebookGuid, linked_session, linked_restrictions, 0, false);
                    } else {
                        LinkedNoteSyncHelper.updateNote(context,account,noteGuid, server, contentsEqual, isLocationUpdated, true,businessSession, noteSyncConnection, 0, false);
                    }
                    Tracker2.trackEvent("internal_android","note_forked_err",old.toString(),0);

                }
            }
            // Every dirty-path outcome that gets this far runs these steps: overwrite, merge or
            // fork. The snippet and HTML caches are cleared, and both the enml and meta parts are
            // marked for re-indexing.
            LinkedNoteSyncHelper.clearNoteSnippet(account, noteGuid);
            ProviderCacheUtils.clearHtml(account,noteGuid,isLinked);


            OfflineSearchIndex.markDirty(account, noteGuid,"enml",null);
            OfflineSearchIndex.markDirty(account, noteGuid,"meta",null);



        }else{
            /*
             * if the content is cached and its hash matches, content and preview are not rewritten
             * else do a complete write
             */
            boolean contentsEqual =  (server_cached && LinkedNoteSyncHelper.matchesContentHash(server,server_content_hash,server_content_length));
            // For a clean note, content counts as equal only if it is also cached locally, so an
            // uncached note is always saved with contentsEqual false.
            log.info( "performMerge:Cached & contentsEqual = " + contentsEqual,null);
            if (isLinked) {
                LinkedNoteSyncHelper.saveLinkedNote(context, account, noteGuid, server, contentsEqual, isLocationUpdated, old_linked_notebookGuid, linked_session, linked_restrictions, 0, false);
            } else {
                LinkedNoteSyncHelper.updateNote(context,account,noteGuid, server, contentsEqual, isLocationUpdated, true,businessSession, noteSyncConnection, 0, false);
            }
            // The HTML cache is kept when content is unchanged; unlike the dirty path, this path
            // marks nothing in the search index.
            if ( ! contentsEqual ){
                ProviderCacheUtils.clearHtml(account,noteGuid,isLinked);
            }
        }
    }

    /**
     * Drops the n1.json merge base once a merged note is saved dirty: the base no longer matches
     * the note, and writeNoteJson writes a new one after the next clean save.
     */
    public static void clearMergeState(@NonNull Account account, String noteGuid, boolean isLinked) {
        // Failures never propagate. A failed delete only logs a warning, and any Throwable, such
        // as one raised while building the path, is logged.
        try {
            File base = new File(account.getLocalStore().getNotePath2(noteGuid, isLinked, false) + "/draft/n1.json");
            if (base.exists() && !base.delete()) {
                log.warn("clearMergeState: could not delete " + base, null);
            }
        } catch (Throwable error) {
            log.error(error, null);
        }
    }

    /**
     * Writes the note's current account snapshot to draft/n1.json while holding the draft lock for
     * the GUID, and only when the note is not dirty. The file therefore keeps the last clean state
     * that performMerge later uses as its base. Errors are logged and swallowed.
     */
    public static void writeNoteJson(@NonNull Account account,final  String noteGuid,final boolean isLinked){

        try{
            DraftLockManager.getInstance().lock(noteGuid);
            // A dirty note leaves any existing n1.json untouched, so the base from the last clean
            // save survives while local edits are pending.
            if (!account.notes().isNoteDirty(noteGuid, isLinked)) {
                String notePath = account.getLocalStore().getNotePath2(noteGuid, isLinked, false);

                File dir = new File(notePath + "/draft");
                if (!dir.exists()) {
                    // Creates the draft directory with any missing parents before the snapshot
                    // file is written into it.
                    dir.mkdirs();
                }

                log.info("writing n2c json",null);
                String notePath_n2c_json = notePath + "/draft/n1.json";
                NoteSnapshot ns = new NoteSnapshot(account, noteGuid, isLinked);
                ns.writeToFile(new File(notePath_n2c_json));
                log.info("written n2c json",null);
            }
        }catch(Throwable error ){
            log.error(error,null);
        }finally{
            try{
                // Unlocking sits in finally, so it runs even when the write throws; an IOException
                // from unlock is ignored.
                DraftLockManager.getInstance().unlock(noteGuid);
            }catch(IOException er){
            }
        }

    }

}
