/*
 * Maintains the links between a task and its notes in the task_note table. replaceTaskNotes first
 * removes a task's links through deleteTaskNotes and then bulk-inserts the new set, so the stored
 * links follow the given list. queryTaskNotes reads a task's links joined with the notes table.
 * Each method returns a stream that does its database work when subscribed, and none of them sets
 * a scheduler, so the work runs on the subscribing thread.
 */
package com.evernote.task.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.task.model.TaskNote;
import com.evernote.util.CollectionUtil;
import com.evernote.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class TaskNoteHelper extends LoggedTaskHelper<TaskNote>{

    private static final Logger2 logger = Logger2.getLogger(TaskNoteHelper.class);

    /**
     * An empty task id emits false without touching the database.
     */
    public Observable<Boolean> replaceTaskNotes(final String taskId, final List<TaskNote> taskNotes) {
        if (StringUtils.isEmpty(taskId)) {
            return Observable.just(false);
        }
        // The delete result is ignored, so the insert runs even when the task had no links to
        // remove.
        return deleteTaskNotes(taskId).map(new io.reactivex.functions.Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                int count = 0;
                try {
                    List<ContentValues> cvs = null;
                    if (!CollectionUtil.isEmpty(taskNotes)) {
                        cvs = new ArrayList<>();
                        for (TaskNote taskNote : taskNotes) {
                            // Null entries are skipped, but the success check below still compares
                            // against the full list size including them.
                            if (null == taskNote) {
                                continue;
                            }
                            ContentValues cv = new ContentValues();
                            cv.put("task_guid", taskNote.taskId);
                            cv.put("note_guid", taskNote.noteGuid);
                            cv.put("note_share_id", taskNote.noteShareId);
                            cv.put("note_title", taskNote.noteTitle);
                            cvs.add(cv);
                        }
                        // The returned row count is what the success check compares with the input
                        // size.
                        count = account.getContentWriter().bulkInsert(ProviderUris.TaskNoteUris.taskNoteUri, cvs.toArray(new ContentValues[0]));
                    }
                } catch (Exception e) {
                    logger.log("TaskNoteHelper::bulkInsert got an exception: " + e, null);
                }

                // Success means the insert count equals the list size. Example: 3 notes and
                // bulkInsert returns 2, so false. If no insert runs, count stays 0 and the result
                // is true only for a null or empty list.
                return count == (null == taskNotes ? 0 : taskNotes.size());
            }
        }).onErrorReturnItem(false);
    }

    public Observable<Boolean> deleteTaskNotes(final String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return Observable.just(false);
        }
        ObservableOnSubscribe<Boolean> subscriber = new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                int count = 0;
                try {
                    count = account.deleter().delete(ProviderUris.TaskNoteUris.taskNoteUri,
                            "task_guid=?", new String[]{taskId});
                } catch (Exception e) {
                    logger.log("TaskNoteHelper::bulkInsert got an exception: " + e, null);
                }
                // Emits true only when at least one link row was removed. A task with no links, or
                // a caught delete failure, emits false.
                emitter.onNext(count > 0);
                emitter.onComplete();
            }
        };
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(subscriber)).onErrorReturnItem(false);
    }

    public Observable<List<TaskNote>> queryTaskNotes(final String taskId) {
        ObservableOnSubscribe<List<TaskNote>> subscriber = new ObservableOnSubscribe<List<TaskNote>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TaskNote>> emitter) throws Exception {
                List<TaskNote> taskNotes = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // An empty id emits an empty list rather than an error.
                    if (StringUtils.isEmpty(taskId)) {
                        emitter.onNext(taskNotes);
                        emitter.onComplete();
                        return;
                    }

                    // The alias gives the note title from the notes table its own column name
                    // beside task_note's columns. LEFT JOIN keeps links whose note row is absent.
                    String query = "SELECT *, notes.title AS task_note_title FROM task_note" +
                            " LEFT JOIN notes ON task_note.note_guid=notes.guid" +
                            " WHERE task_note.task_guid=?;";

                    cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(query, new String[]{taskId});

                    if (null != cursor && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            taskNotes.add(TaskNote.fromCursor(cursor, true));
                        }
                    }
                } catch (Exception e) {
                    // The failure is logged and the notes read before it are still emitted below.
                    logger.log(TaskNoteHelper.class.getSimpleName() + "::queryByTaskGuid got an exception " + e, null);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                emitter.onNext(taskNotes);
                emitter.onComplete();
            }
        };
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(subscriber));
    }
}
