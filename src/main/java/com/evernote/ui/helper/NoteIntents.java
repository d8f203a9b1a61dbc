package com.evernote.ui.helper;

import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.util.AppServices;

/**
 * Intents that note lists start for one of their notes.
 */
public final class NoteIntents {

    private NoteIntents() {
    }

    /**
     * The new-task screen of the account, opened from the note at the position of the list
     * ("from" tells the task screen where it was started).
     */
    public static Intent createTaskIntent(Account account, NoteCursorList notes, int position, String linkedNotebookGuid) {
        Intent intent = new Intent(Evernote.getAppContext(), TaskInputActivity.class);
        intent.putExtra("from", "from_note_list");
        return AppServices.accountManager().putAccountInIntent(intent, account);
    }
}
