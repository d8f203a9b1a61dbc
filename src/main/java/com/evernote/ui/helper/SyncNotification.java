/*
 * Broadcast receiver that handles sync, note-save and storage actions by moving all work onto one
 * shared background HandlerThread, created when the class loads. For each broadcast it builds an
 * intent for EvernoteService that carries the same account, then branches on the action. When
 * offline search is enabled, sync start stops search indexing and sync done or error restarts it
 * delayed. A saved note has its index entry updated, dirtied or deleted depending on note_type,
 * and storage or database problems open SDCardChangedActivity. Sync actions and any unlisted
 * action then pass the original intent to SyncStatusHelper.updateSyncStatus.
 */
package com.evernote.ui.helper;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.SDCardChangedActivity;
import com.evernote.util.Global2;
import com.evernote.util.OfflineSearchUtil;

import logging.Logger2;

public class SyncNotification extends BroadcastReceiver {
  protected static final Logger2 logger = new Logger2("SyncNotification", null);

  /**
   * Static, so every receiver instance posts to the same single thread, and broadcasts are
   * processed one at a time in arrival order.
   */
  private static final Handler handler;
  
  static {
    HandlerThread thread = new HandlerThread("SyncNotification", 10);
    
    thread.start();
    
    handler = new Handler(thread.getLooper());
  }
  
  @Override
  public void onReceive(final Context context, final Intent intent) {
    // onReceive returns at once; provider queries and index writes run in this runnable, off the
    // main thread.
    handler.post(new Runnable() {
      @Override
      public void run() {
        logger.debug( "::::::::SyncNotification::" + intent.getAction() + "::::::::::::::::", null);
        
        String action = intent.getAction();
        
        boolean updateOptionsMenu = false;
        
        final Intent serviceIntent = new Intent();
        
        serviceIntent.setClass(context, EvernoteService.class);
        
        // The account is copied into serviceIntent before branching, so any enqueued job runs for
        // the account named in the broadcast.
        Account account = Global2.accountManager().getAccountFromIntent(intent);
        
        Global2.accountManager().putAccountInIntent(serviceIntent, account);
        
        // With offline search disabled, the sync actions skip this branch and the next one and
        // reach the final else, so sync status is still updated.
        if ("com.obnevio.action.SYNC_STARTED".equals(action) && OfflineSearchUtil.isOfflineSearchEnabled()) {
          serviceIntent.setAction("com.obnevio.action.STOP_SEARCH_INDEXING");
          
          EvernoteJobIntentService.enqueue(EvernoteService.class, serviceIntent);
          updateOptionsMenu = true;
        } else if (("com.obnevio.action.SYNC_DONE".equals(action) || "com.obnevio.action.SYNC_ERROR".equals(action)) && OfflineSearchUtil.isOfflineSearchEnabled()) {
          // EXTRA_FORCED_RUN copies the broadcast's EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES flag,
          // which is false when absent.
          serviceIntent.setAction("com.obnevio.action.START_SEARCH_INDEXING").putExtra("EXTRA_DELAY", true).putExtra("EXTRA_FORCED_RUN", intent.getBooleanExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", false));
          
          EvernoteJobIntentService.enqueue(EvernoteService.class, serviceIntent);
          updateOptionsMenu = true;
        } else if ("com.obnevio.action.SAVE_NOTE_DONE".equals(action)) {
          // Runs for every save, whether or not offline search is enabled.
          OfflineSearchIndex.removeOutdatedSearches(account, 4, null);
          if (OfflineSearchUtil.isOfflineSearchEnabled()) {
            String noteGUID = intent.getStringExtra("note_guid");
            
            // A missing note_type counts as 1, so such saves take the mark-dirty branch.
            int noteType = intent.getIntExtra("note_type", 1);
            
            Cursor cursor = null;
            
            if (noteType == 2) {
              if (OfflineSearchUtil.isOfflineSearchEnabled()) {
                try {
                  // Only cached notes are indexed. The title in the first row feeds the meta
                  // keywords and the note's ENML gives the content keywords, each written with
                  // dirty set to 0 under content_id "meta" or "enml".
                  cursor = account.provider().query(ProviderUris.NoteUris.notesUri, new String[] { "title" }, "guid =? AND cached =?", new String[] { noteGUID, "1" }, null);
                  if (cursor != null && cursor.moveToFirst()) {
                    StringBuilder metaKeywords = OfflineSearchIndex.buildKeywords(account, cursor.getString(0), noteGUID, false);
                    
                    ContentValues metaContentValues = new ContentValues();
                    metaContentValues.put("dirty", 0);
                    metaContentValues.put("keywords", metaKeywords.toString());
                    OfflineSearchIndex.updateIndex(account, noteGUID, metaContentValues, "note_guid =? AND content_id =?", new String[] { noteGUID, "meta" });
                    
                    ContentValues enmlContentValues = new ContentValues();
                    enmlContentValues.put("dirty", 0);
                    
                    StringBuilder enmlKeywords = OfflineSearchIndex.getKeywordsFromEnml(account, noteGUID, false);
                    
                    enmlContentValues.put("keywords", enmlKeywords.toString());
                    
                    OfflineSearchIndex.updateIndex(account, noteGUID, enmlContentValues, "note_guid =? AND content_id =?", new String[] { noteGUID, "enml" });
                  }
                } catch (Exception e) { logger.error( "Exception updating search index", e); } catch (Error e) { logger.error( "Error updating search index", e); } finally {
                  // Errors as well as exceptions are caught and logged above, so an index failure
                  // still reaches the cursor close and the status step below.
                  if (cursor != null)
                    cursor.close();
                }
              }
            } else if (noteType == 1) {
              if (OfflineSearchUtil.isOfflineSearchEnabled())
                try {
                  cursor = account.provider().query(ProviderUris.NoteUris.notesUri, new String[] { "title" }, "guid =? AND cached = 1", new String[] { noteGUID }, null);
                  // Unlike the type 2 branch, this only flags the index entry dirty, passing the
                  // title, instead of rewriting keywords here.
                  if (cursor != null && cursor.moveToFirst())
                    OfflineSearchIndex.dirtySearchIndex(account, cursor.getString(0), noteGUID, true, false);
                } catch (Exception e) { logger.error( "Exception marking search index dirty", e); } catch (Error e) { logger.error( "Error marking search index dirty", e); } finally {
                  if (cursor != null)
                    cursor.close();
                }
            } else if (noteType == 3) {
              // Removes the note's index entry without querying the provider.
              OfflineSearchIndex.deleteNoteIndex(account, noteGUID);
            }
          }
        } else if ("com.obnevio.action.SDCARD_CHANGED".equals(action)) {
          logger.debug( "++++++++++++++++++++++++++++++++++++++++++++++++++SDCARD_CHANGED", null);
          // Each storage or database action opens SDCardChangedActivity with its own action
          // string; only DB_OPEN_CREATION_FAILED passes a message, taken from EXTRA_TEXT. These
          // branches leave updateOptionsMenu false.
          SDCardChangedActivity.show2(context, account, "com.obnevio.action.SDCARD_CHANGED", null);
        } else if ("com.obnevio.action.DB_READ_ONLY".equals(action)) {
          logger.debug( "++++++++++++++++++++++++++++++++++++++++++++++++++DB_READ_ONLY", null);
          SDCardChangedActivity.show2(context, account, "com.obnevio.action.DB_READ_ONLY", null);
        } else if ("com.obnevio.action.DB_OPEN_CREATION_FAILED".equals(action)) {
          logger.debug( "++++++++++++++++++++++++++++++++++++++++++++++++++DB_OPEN_CREATION_FAILED", null);
          
          String localizedMessage = intent.getStringExtra("android.intent.extra.TEXT");
          SDCardChangedActivity.show2(context, account, "com.obnevio.action.DB_OPEN_CREATION_FAILED", localizedMessage);
        } else if ("com.obnevio.action.DB_CORRUPTED".equals(action)) {
          logger.debug( "++++++++++++++++++++++++++++++++++++++++++++++++++DB_CORRUPTED", null);
          SDCardChangedActivity.show2(context, account, "com.obnevio.action.DB_CORRUPTED", null);
        } else {
          updateOptionsMenu = true;
        }
        
        // Status parsing failures are logged rather than thrown on the shared handler thread.
        if (updateOptionsMenu)
          try {
            SyncStatusHelper.updateSyncStatus(intent);
          } catch (Exception e) {
            logger.error( "Exception parsing sync status", e);
          }
      }
    });
  }
}
