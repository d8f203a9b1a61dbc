/*
 * A note is saved through ReminderTest's helper, and its notebook's name is read straight from the
 * account database by joining notes to notebooks on the note's title. Then the note screen's info
 * button is clicked, the next started activity is checked to be the right-drawer note info screen,
 * and that screen is built from the captured intent. The test waits until the screen's notebook
 * field shows the same name.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.reminder.ReminderTest;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Note info: the open note's header opens it in the right-hand drawer, which names the note's notebook. */
@RunWith(AppTestRunner.class)
public class NoteInfoTest {

    @Test
    public void noteInfoOpensFromTheNotesHeaderAndShowsItsNotebook() throws Exception {
        // The timestamp keeps this title apart from other notes, so the title query below finds
        // this note's row.
        String title = "Info " + System.currentTimeMillis();
        NewNoteActivity screen = ReminderTest.openSavedNote(title);
        String book;
        try (Cursor c = Global2.accountManager().getAccount().getDatabaseHelper().getReadableDatabase().rawQuery(
                "select notebooks.name from notes join notebooks on notes.notebook_guid=notebooks.guid where notes.title=?",
                new String[]{title})) {
            // The first row is read without checking that it exists; with no match, getString
            // throws and the test fails.
            c.moveToFirst();
            book = c.getString(0);
        }

        screen.findViewById(R.id.note_info_button).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(RightDrawerNoteInfoActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started activities, so the screen is built from the recorded
        // intent and gets the same extras the click put in it.
        RightDrawerNoteInfoActivity info = Robolectric.buildActivity(RightDrawerNoteInfoActivity.class, started).setup().get();
        TextView notebook = info.findViewById(R.id.notebook_name);
        // contentEquals compares the String with the view's CharSequence; the text may be filled
        // in later than setup, so it is polled.
        SignedIn.runUntil(() -> book.contentEquals(notebook.getText()));
        assertEquals(book, notebook.getText().toString());
    }
}
