/*
 * Captures one note from the account's local SQLite database as an in-memory snapshot that can be
 * written to a JSON file and restored from it. The database constructor reads the note row, its
 * tag guids, its attribute rows and its resources, each with its app-data rows, into values, tags,
 * noteAttributes and resources. When linked is true it reads the linked_ tables and the extra
 * linked-notebook columns instead. writeToFile serialises those four fields into one JSON object
 * under the keys note, tags, note_attrib_data and resources, and the File constructor parses that
 * same layout back into the same fields.
 */
package weltanix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteSnapshot {
    /**
     * One logger shared by all instances; writeToFile and the loading constructor report caught
     * failures through it.
     */
    protected static final Logger2 logger = new Logger2(NoteSnapshot.class.getSimpleName(), null);
    
    /**
     * LinkedHashMap keeps insertion order, so writeToFile visits note values in the order they
     * were read.
     */
    public HashMap<String, Object> values = new LinkedHashMap<String, Object>();
    /**
     * Tag guids in cursor order; when reading from the database, null or empty guids are skipped.
     */
    public ArrayList<String> tags = new ArrayList<String>();
    /**
     * One JSONObject per attribute row with key, value and map_type, plus linked_notebook_guid for
     * linked notes.
     */
    public ArrayList<JSONObject> noteAttributes = new ArrayList<JSONObject>();
    /**
     * One JSONObject per resource row, each holding its app-data rows in a res_app_data array.
     */
    public ArrayList<JSONObject> resources = new ArrayList<JSONObject>();
    
    /**
     * Loads the note with this guid. It throws RuntimeException when no row matches, and cursor or
     * JSON exceptions propagate to the caller. Every cursor is closed in a finally block, even on
     * failure.
     */
    public NoteSnapshot(Account account, String guid, boolean linked) throws Exception
    {
        // The helper supplies a writable handle, but this constructor only runs queries on it.
        SQLiteDatabase db = account.getDatabaseHelperInstance().getWritableDatabase();
        
        String lnGuid = null;
        String creatorId = null;
        String lastEditId = null;
        // These column names stay null for unlinked notes and are read only inside the linked
        // branches below.
        if (linked) {
            lnGuid = "linked_notebook_guid";
            creatorId = "creator_id";
            lastEditId = "last_editor_id";
        }// if linked
        
        Cursor noteCursor = null;
        try
        {
            // Linked notes are kept in a parallel table with the same guid key, so only the table
            // name changes.
            if (!linked)
                noteCursor = db.query("notes", null, "guid=?", new String[]{guid}, null, null, null);
            else
                noteCursor = db.query("linked_notes", null, "guid=?", new String[]{guid}, null, null, null);
            
            // An empty result means the guid is not in the chosen table, and nothing further is
            // read.
            if (noteCursor == null || !noteCursor.moveToFirst())
            {
                throw new RuntimeException("note guid not found:" + guid + " isLinked =" + linked);
            }
            //extract note.
            values.put("guid", noteCursor.getString(noteCursor.getColumnIndex("guid")));
            values.put("notebook_guid",
                    noteCursor.getString(noteCursor.getColumnIndex("notebook_guid")));
            values.put("title", noteCursor.getString(noteCursor.getColumnIndex("title")));
            values.put("titleQuality",
                    noteCursor.getInt(noteCursor.getColumnIndex("titleQuality")));
            values.put("content_length",
                    noteCursor.getLong(noteCursor.getColumnIndex("content_length")));
            
            // The hash blob goes through bytesToHex, so values holds a String that JSON can carry;
            // resource hashes are handled the same way.
            String contentHash = NoteStoreClientFactory.bytesToHex(noteCursor.getBlob(noteCursor.getColumnIndex("content_hash")));
            values.put("content_hash", contentHash);
            
            values.put("created", noteCursor.getLong(noteCursor.getColumnIndex("created")));
            values.put("updated", noteCursor.getLong(noteCursor.getColumnIndex("updated")));
            values.put("deleted", noteCursor.getLong(noteCursor.getColumnIndex("deleted")));
            values.put("is_active", noteCursor.getInt(noteCursor.getColumnIndex("is_active")));
            values.put("usn", noteCursor.getInt(noteCursor.getColumnIndex("usn")));
            values.put("cached", noteCursor.getInt(noteCursor.getColumnIndex("cached")));
            values.put("dirty", noteCursor.getInt(noteCursor.getColumnIndex("dirty")));
            // Location
            values.put("city", noteCursor.getString(noteCursor.getColumnIndex("city")));
            values.put("state", noteCursor.getString(noteCursor.getColumnIndex("state")));
            values.put("country",
                    noteCursor.getString(noteCursor.getColumnIndex("country")));
            values.put("subject_date",
                    noteCursor.getLong(noteCursor.getColumnIndex("subject_date")));
            values.put("latitude", noteCursor.getDouble(noteCursor.getColumnIndex("latitude")));
            values.put("longitude", noteCursor.getDouble(noteCursor.getColumnIndex("longitude")));
            values.put("altitude", noteCursor.getDouble(noteCursor.getColumnIndex("altitude")));
            // Note attributes
            values.put("author", noteCursor.getString(noteCursor.getColumnIndex("author")));
            values.put("source", noteCursor.getString(noteCursor.getColumnIndex("source")));
            values.put("source_url",
                    noteCursor.getString(noteCursor.getColumnIndex("source_url")));
            values.put("source_app",
                    noteCursor.getString(noteCursor.getColumnIndex("source_app")));
            values.put("note_share_date",
                    noteCursor.getLong(noteCursor.getColumnIndex("note_share_date")));
            values.put("note_share_key",
                    noteCursor.getString(noteCursor.getColumnIndex("note_share_key")));
            values.put("task_date",
                    noteCursor.getLong(noteCursor.getColumnIndex("task_date")));
            values.put("task_due_date",
                    noteCursor.getLong(noteCursor.getColumnIndex("task_due_date")));
            values.put("task_complete_date",
                    noteCursor.getLong(noteCursor.getColumnIndex("task_complete_date")));
            values.put("place_name",
                    noteCursor.getString(noteCursor.getColumnIndex("place_name")));
            values.put("content_class",
                    noteCursor.getString(noteCursor.getColumnIndex("content_class")));
            
            // if using create and last editor
            if (linked)
            {
                // Read only for linked notes, using the column names set at the start of the
                // constructor.
                values.put(lnGuid, noteCursor.getString(noteCursor.getColumnIndex(lnGuid)));
                values.put(creatorId, noteCursor.getInt(noteCursor.getColumnIndex(creatorId)));
                values.put(lastEditId, noteCursor.getInt(noteCursor.getColumnIndex(lastEditId)));
            }
            values.put("state_mask", noteCursor.getInt(noteCursor.getColumnIndex("state_mask")));
            values.put("conflict_guid",
                    noteCursor.getString(noteCursor.getColumnIndex("conflict_guid")));
            
        }
        finally
        {
            // The note cursor is closed before any tag query runs, so the two are never open
            // together.
            if (noteCursor != null)
                noteCursor.close();
            noteCursor = null;
        }
        
        // One variable is reused for tags, attributes and resources. Each stage closes it and sets
        // it to null before reassigning, so the finally block at the end closes only a cursor that
        // is still open.
        Cursor tagCursor = null;
        try
        {
            //get tags
            if (!linked)
            {
                tagCursor = db.query("note_tag",
                        new String[]{"tag_guid"},
                        "note_guid=?",
                        new String[]{guid},
                        null,
                        null,
                        null);
            }
            else
            {
                tagCursor = db.query("linked_note_tag",
                        new String[]{"tag_guid"},
                        "note_guid=?",
                        new String[]{guid},
                        null,
                        null,
                        null);
            }
            
            // When moveToFirst returns false there are no tags, and the do-while is skipped, so it
            // never runs on an empty cursor.
            if (tagCursor != null && tagCursor.moveToFirst())
            {
                do
                {
                    // Column 0 is tag_guid, the only column requested.
                    String tagGuid = tagCursor.getString(0);
                    if (!TextUtils.isEmpty(tagGuid))
                        tags.add(tagGuid);
                }
                while (tagCursor.moveToNext());
            }
            
            if (tagCursor != null)
                tagCursor.close();
            tagCursor = null;
            
            // get note attributes
            String lnGuidAttr = null;
            if (!linked)
                tagCursor = db.query("note_attribs_map_data", null, "guid=?", new String[]{guid}, null, null, null);
            else
            {// dealing linked note
                tagCursor = db.query("linked_note_attribs_map_data", null,
                        "guid=?",
                        new String[]{guid},
                        null,
                        null,
                        null);
                // Set only for linked notes, so the loop below reads the extra linked-notebook
                // column only when it is present.
                lnGuidAttr = "linked_notebook_guid";
            }
            if (tagCursor != null && tagCursor.moveToFirst())
            {
                do
                {
                    JSONObject noteAttrData = new JSONObject();
                    // A null column value leaves its key out of the object, because org.json's put
                    // with a null value removes the key.
                    noteAttrData.put("key", tagCursor.getString(tagCursor
                            .getColumnIndex("key")));
                    noteAttrData.put("value", tagCursor.getString(tagCursor
                            .getColumnIndex("value")));
                    noteAttrData.put("map_type", tagCursor.getString(tagCursor
                            .getColumnIndex("map_type")));
                    if (linked)
                    {
                        noteAttrData.put(lnGuidAttr, tagCursor.getString(tagCursor
                                .getColumnIndex(lnGuidAttr)));
                    }
                    noteAttributes.add(noteAttrData);
                }
                while (tagCursor.moveToNext());
            }
            if (tagCursor != null)
                tagCursor.close();
            tagCursor = null;
            
            //Extract resources
            String lnGuidResource = null;
            if (!linked)
            {
                tagCursor = db.query("resources", null, "note_guid=?", new String[]{guid}, null, null, null);
            }
            else
            {
                tagCursor = db.query("linked_resources", null,
                        "note_guid=?",
                        new String[]{guid},
                        null,
                        null,
                        null);
                lnGuidResource = "linked_notebook_guid";
            }
            if (tagCursor != null && tagCursor.moveToFirst())
            {
                do
                {
                    JSONObject resourceData = new JSONObject();
                    // The guid is kept in a local because it is also the key for the app-data
                    // lookup below.
                    String resourceGuid = tagCursor.getString(tagCursor.getColumnIndex("guid"));
                    resourceData.put("guid", resourceGuid);
                    
                    resourceData.put("resource_file", tagCursor.getString(tagCursor.getColumnIndex("resource_file")));
                    resourceData.put("mime", tagCursor.getString(tagCursor.getColumnIndex("mime")));
                    // Width and height are read with getString, so they are stored as JSON strings
                    // rather than numbers.
                    resourceData.put("width", tagCursor.getString(tagCursor.getColumnIndex("width")));
                    resourceData.put("height", tagCursor.getString(tagCursor.getColumnIndex("height")));
                    resourceData.put("usn", tagCursor.getInt(tagCursor.getColumnIndex("usn")));
                    
                    // When the hash column is null, whatever bytesToHex returns for it is stored;
                    // a null result leaves the key out.
                    String hashData = NoteStoreClientFactory.bytesToHex(tagCursor.getBlob(tagCursor.getColumnIndex("hash")));
                    resourceData.put("hash", hashData);
                    resourceData.put("cached", tagCursor.getInt(tagCursor.getColumnIndex("cached")));
                    resourceData.put("length", tagCursor.getInt(tagCursor.getColumnIndex("length")));
                    resourceData.put("dirty", tagCursor.getInt(tagCursor.getColumnIndex("dirty")));
                    resourceData.put("has_recognition", tagCursor.getInt(tagCursor.getColumnIndex("has_recognition")));
                    resourceData.put("source_url", tagCursor.getString(tagCursor.getColumnIndex("source_url")));
                    resourceData.put("timestamp", tagCursor.getLong(tagCursor.getColumnIndex("timestamp")));
                    resourceData.put("latitude", tagCursor.getDouble(tagCursor.getColumnIndex("latitude")));
                    resourceData.put("longitude", tagCursor.getDouble(tagCursor.getColumnIndex("longitude")));
                    resourceData.put("altitude", tagCursor.getDouble(tagCursor.getColumnIndex("altitude")));
                    resourceData.put("camera_make", tagCursor.getString(tagCursor.getColumnIndex("camera_make")));
                    resourceData.put("camera_model", tagCursor.getString(tagCursor.getColumnIndex("camera_model")));
                    resourceData.put("filename", tagCursor.getString(tagCursor.getColumnIndex("filename")));
                    resourceData.put("attachment", tagCursor.getInt(tagCursor.getColumnIndex("attachment")));
                    if (linked)
                    {
                        resourceData.put(lnGuidResource, tagCursor.getString(tagCursor.getColumnIndex(lnGuidResource)));
                    }
                    resourceData.put("reco_cached", tagCursor.getInt(tagCursor.getColumnIndex("reco_cached")));
                    resourceData.put("ink_signature", tagCursor.getString(tagCursor.getColumnIndex("ink_signature")));
                    
                    //getting res_app_data for single resource
                    JSONArray resAppDataArray = new JSONArray();
                    // The app-data cursor has its own try/finally, so it is closed after each
                    // resource even if that read fails, while the resource cursor stays open.
                    Cursor appDataCursor = null;
                    
                    try
                    {
                        if (!linked) {
                            String where = "guid=?";
                            // Both branches look up app data by the resource guid and differ only
                            // in the table name.
                            appDataCursor = db.query("resource_app_data", null, where, new String[]{resourceGuid}, null, null, null);
                        }
                        else {
                            String where = "guid=?";
                            appDataCursor = db.query("linked_resource_app_data", null, where, new String[]{resourceGuid}, null, null, null);
                        }
                        
                        if (appDataCursor != null && appDataCursor.moveToFirst())
                        {
                            do
                            {
                                JSONObject resAppData = new JSONObject();
                                resAppData.put("key", appDataCursor.getString(
                                        appDataCursor.getColumnIndex("key")));
                                resAppData.put("value", appDataCursor.getString(
                                        appDataCursor.getColumnIndex("value")));
                                
                                if (linked)
                                {
                                    resAppData.put(lnGuidResource, appDataCursor.getString(
                                            appDataCursor.getColumnIndex(lnGuidResource)));
                                }
                                resAppDataArray.put(resAppData);
                            }
                            while (appDataCursor.moveToNext());
                        }
                    }
                    finally
                    {
                        if (appDataCursor != null)
                            appDataCursor.close();
                        appDataCursor = null;
                    }
                    // Attached on every path, so a resource with no app-data rows gets an empty
                    // array.
                    resourceData.put("res_app_data", resAppDataArray);
                    resources.add(resourceData);
                }
                while (tagCursor.moveToNext());
            }
            
            
        }
        finally
        {
            // Closes whichever stage cursor is still open, including when an exception interrupted
            // the reads.
            if (tagCursor != null)
                tagCursor.close();
            tagCursor = null;
        }
        
        
    }// ctor
    
    /**
     * Writes the snapshot as one JSON object to f and replaces its contents. Failures are only
     * logged, never thrown, so the caller gets no sign of whether the file was written.
     */
    public void writeToFile(File f)
    {
        FileOutputStream fos = null;
        try
        {
            JSONObject noteSnapShot = new JSONObject();
            //write note
            Set<Map.Entry<String, Object>> noteSet = values.entrySet();
            JSONObject noteSnapShotContent = new JSONObject();
            for (Map.Entry<String, Object> e : noteSet)
            {
                // A null value removes the key instead of storing JSON null, so null columns are
                // left out of the file.
                noteSnapShotContent.put(e.getKey(), e.getValue());
            }
            noteSnapShot.put("note", noteSnapShotContent);
            
            //write note tags
            JSONArray arrTags = new JSONArray();
            int size = tags.size();
            for (int i = 0; i < size; i++)
            {
                arrTags.put(tags.get(i));
            }
            noteSnapShot.put("tags", arrTags);
            
            //write note attributes
            JSONArray arrNoteAttr = new JSONArray();
            size = noteAttributes.size();
            for (int i = 0; i < size; i++)
            {
                arrNoteAttr.put(noteAttributes.get(i));
            }
            noteSnapShot.put("note_attrib_data", arrNoteAttr);
            
            //write resources
            JSONArray arrResources = new JSONArray();
            size = resources.size();
            for (int i = 0; i < size; i++)
            {
                arrResources.put(resources.get(i));
            }
            noteSnapShot.put("resources", arrResources);
            
            //Perform write
            fos = new FileOutputStream(f.getAbsolutePath());
            // getBytes uses the platform default charset, and the loading constructor decodes with
            // new String(b), which uses the same default.
            fos.write(noteSnapShot.toString().getBytes());
            
            // sync pushes the bytes to the storage device before close, so a call that finishes
            // leaves the snapshot on disk.
            fos.getFD().sync();
            fos.close();
        }
        catch (Throwable e)
        {
            logger.error(e, null);
        }
        finally
        {
            // On success fos is still set here, so close runs a second time; FileOutputStream
            // treats a repeated close as a no-op.
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Throwable e)
                {
                    logger.error(e, null);
                }
            }
        }
    }// method
    
    /**
     * Constructor
     *
     * @param f : file to read note snap shot from
     */
    public NoteSnapshot(File f) throws Exception
    {
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(f.getAbsolutePath());
            // The buffer is sized from available() and filled by a single read before parsing.
            byte[] b = new byte[fis.available()];
            fis.read(b);
            fis.close();
            // Set to null after the explicit close so the finally block does not close the stream
            // again.
            fis = null;
            
            JSONObject noteSnapShot = new JSONObject(new String(b));
            
            //Load note.
            JSONObject note = (JSONObject) noteSnapShot.get("note");
            // Values are copied as parsed, so numbers come back as whatever number type the JSON
            // parser picks, not necessarily the Long or Integer the database constructor stored.
            Iterator<String> keys = note.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                values.put(key, note.get(key));
            }// all note keys added to field
            
            //load tags
            JSONArray storedTags = (JSONArray) noteSnapShot.get("tags");
            int size = storedTags.length();
            for (int i = 0; i < size; i++)
            {
                // Each entry is cast to its expected type; an entry of another type throws
                // ClassCastException and the constructor fails.
                tags.add((String) storedTags.get(i));
            }
            
            //Load note attributes
            JSONArray noteAttributes_ = (JSONArray) noteSnapShot.get("note_attrib_data");
            size = noteAttributes_.length();
            for (int i = 0; i < size; i++)
            {
                noteAttributes.add((JSONObject) noteAttributes_.get(i));
            }
            
            //Load resources
            JSONArray allResources = (JSONArray) noteSnapShot.get("resources");
            size = allResources.length();
            for (int i = 0; i < size; i++)
            {
                // Resources come back with their res_app_data arrays still nested, in the same
                // form writeToFile stored them.
                resources.add((JSONObject) allResources.get(i));
            }
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (Throwable e)
                {
                    logger.error(e, null);
                }
            }
        }
    }// loading ctor
    
}// class
