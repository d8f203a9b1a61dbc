/*
 * Lists linked tags with their note counts from the provider, filtered by a business-notebook
 * condition and by any tag GUIDs set on the list. setBusinessFilter only stores the filter, and
 * buildSelection turns it into a SQL WHERE clause at query time, so the filter must be set before
 * createList or buildTagFilterSql runs. createList queries the notecount sub-path of the base URI
 * and, if the tag-filtered query finds no rows, retries without the tag clauses.
 * loadByLinkedNotebook instead reads name, guid and parent_guid for one linked notebook. Both
 * loads close the previous cursor and keep the new one in the inherited cursor field.
 */
package com.evernote.ui.helper;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.ProviderUris;

import logging.Logger2;

/**
 * An implementation of the <code>CursorListBase</code> class for
 * linked tag note counts.
 */
public class LinkedNoteCountList extends TagNoteCountList {
    protected static final Logger2 LOGGER = Logger2.forClass(LinkedNoteCountList.class);
    /**
     * isBusiness picks which side of the business split buildSelection keeps; a businessId of 0 or
     * less names no specific business.
     */
    private boolean isBusiness = false;
    private int businessId = 0;

    public LinkedNoteCountList(@NonNull Account account) {
        super(account);
        // Replaces the parent's base URI, so every query in this class reads the linked-tag data.
        baseUri = ProviderUris.LinkedTagUris.linkedTagsUri;
    }

    @Override
    protected String buildTagFilterSql() {
        // Passes true, so tag-GUID clauses are included whenever tagGuids is non-empty.
        return buildSelection(true);
    }

    public boolean loadByLinkedNotebook(int sortType, String nbguid) {
        // Sort types 3 and 4 and a null notebook GUID return false before the current cursor is
        // touched.
        if (sortType == 3 || sortType == 4 || nbguid == null) {
            return false;
        }
        boolean ret = false;
        try {

            String[] projection = {
                    "name",
                    "guid",
                    "parent_guid"};
            // The old cursor is closed before it is replaced, so it is not leaked.
            closeCursor();
            this.cursor = account.provider().query(baseUri, projection, "linked_notebook_guid=?", new String[]{nbguid},
                    TagNoteCountList.SortOrder.sortOrderFor(sortType));
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    LOGGER.info("mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount(), null);
                }
                // Returns true for any non-null cursor, even one with zero rows; the row count is
                // only logged.
                ret = true;
            }
        } catch (Exception e) {
            // On failure the cursor is closed and set to null so callers never see a half-loaded
            // list, and false is returned.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            LOGGER.error("createList()::error=" + e.toString(), null);
        }
        return ret;
    }

    /**
     * Builds the sync-mode selection AND a business condition. For example, isBusiness true with
     * businessId 5 gives "remote_notebooks.business_id = 5", and businessId 0 gives "IS NOT NULL".
     * With isBusiness false, 5 gives "(remote_notebooks.business_id IS NULL OR
     * remote_notebooks.business_id != 5)" and 0 gives "(remote_notebooks.business_id IS NULL)".
     */
    protected String buildSelection(boolean isNotFiltered) {
        StringBuilder sb = new StringBuilder();
        sb.append(EvernoteProvider.syncModeSelection);
        sb.append(" AND ");
        if(isBusiness){
            sb.append("remote_notebooks.business_id");
            if(businessId>0){
                sb.append(" = ");
                sb.append(businessId);
            }else{
                sb.append(" IS NOT NULL");
            }
        }else{
            sb.append("(remote_notebooks.business_id IS NULL");
            if(businessId>0){
                sb.append(" OR remote_notebooks.business_id != ");
                
                sb.append(businessId);
            }
            sb.append(")");
        }

        // Each tag adds its own EXISTS clause joined by AND, so a row must match every tag. Single
        // quotes are doubled to keep the value a SQL literal, so O'x becomes 'O''x'.
        if (isNotFiltered && tagGuids != null && !tagGuids.isEmpty()) {
            for (String tag : tagGuids) {
                sb.append(" AND ")
                        .append("EXISTS ")
                        .append("(SELECT * FROM ")
                        .append("linked_notes").append(" as notesub ")
                        .append("WHERE ")
                        .append("EXISTS ")
                        .append("(SELECT * from ")
                        .append("linked_note_tag").append(" as nt ")
                        .append("WHERE nt.").append("note_guid").append("=").append("guid")
                        .append(" and nt.").append("tag_guid").append("=")
                        .append("\'").append(tag == null ? null : tag.replace("'", "''")).append("\'")
                        .append(" AND nt.").append("note_guid").append("=").append("notesub.").append("guid").append(")")
                        .append(" AND notesub.").append("guid").append("=").append("linked_note_tag").append(".").append("note_guid").append(") ");
            }
        }
        return sb.toString();
    }
    @Override
    public boolean createList(int sortType, ListFilter rootNode){
    	closeCursor();
    	if (sortType < 1 && sortType > 6) {
            return false;
        }
        boolean ret = false;
        
        Uri counturi = baseUri.buildUpon().appendEncodedPath("notecount").build(); 
    	
        try {
        	long st = System.currentTimeMillis();
            // The first attempt applies the tag clauses.
            this.cursor = account.provider().query(counturi, null, buildSelection(true), null, 
                    TagNoteCountList.SortOrder.sortOrderFor(sortType));
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    LOGGER.info("mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount(), null);
                }else{
                	// The retry happens only when tags were set; with no tags, a second query
                	// would just repeat the first one.
                	if (tagGuids!=null && tagGuids.size() > 0) {
            			// fall back to the selection without the tag filter
                		cursor.close();
            			this.cursor = account.provider().query(counturi, null, buildSelection(false), null, 
                                TagNoteCountList.SortOrder.sortOrderFor(sortType));
                        if (cursor != null) {
                        	if (cursor.moveToFirst() && cursor.getCount() > 0) {
                                LOGGER.info("backup query mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount(), null);
                            }
                        }
            		}
                }
                
                // Set once the first query has returned a non-null cursor.
                ret = true;
            } 
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            LOGGER.error("createList()::error=" + e.toString(), null);
        }
        return ret;
    }

    /**
     * Only stores the values; they take effect when buildSelection next runs.
     */
    public void setBusinessFilter(boolean isBuisness, int bId){
        isBusiness = isBuisness;
        businessId = bId;
    }
}
