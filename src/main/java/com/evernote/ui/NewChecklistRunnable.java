/*
 * Turns a new note into an empty checklist. It gives the note a to-do title for tomorrow's date
 * and a body with one unchecked to-do, then focuses the last editable field and opens the
 * keyboard. It does nothing if the fragment is detached or if the composer's toolbar views aren't
 * built yet.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.EditText;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Runnable that creates an empty checklist.
 */
class NewChecklistRunnable implements Runnable {

	final NewNoteFragment fragment;
	
	NewChecklistRunnable(NewNoteFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// A detached fragment has no activity to read strings from, so the run stops here.
		if (!fragment.isAttachedToActivity()) {
			return;
		}

		if (fragment.richTextComposer.getToolbarController().checkboxButton == null) {
		    // show() is running before the views are initialized
		    NewNoteFragment.LOG.error("show() views not initialized, bailing", null);
		    return;
		}

        fragment.richTextComposer.getToolbarController().onSelectionChanged2(true);
		// create a title
		if (fragment.noteDraft!=null) {
            fragment.titleField.setText(String.format(
            		((EvernoteFragmentActivity)fragment.mActivity).getString(R.string.todo_for_date),
            		DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1L)))));

            String rawEnml = RichTextComposer.wrapEnml("<div><en-todo/></div>");
            NewNoteFragment.LOG.debug("startNewChecklist(): setRichText", null);
            fragment.richTextComposer.setRichText(rawEnml, null, fragment.noteDraft.getMetaInfo(), null);
            
            //Force new note focus on new note or show checkbox call
            fragment.richTextComposer.focusLastRvg();
            
            View requestFocusMaybe = fragment.richTextComposer.findFocus();
            // The instanceof check also rules out null, so only an EditText gets the keyboard,
            // after a 50 ms delay.
            if (requestFocusMaybe != null && requestFocusMaybe instanceof EditText) {
                // A keyboard failure is only logged, so the checklist still appears.
                try {
                    EditText rv = (EditText) requestFocusMaybe;
                    NetworkUtils.showKeyboard(rv, 50);
                } catch (Exception ex) {
                    NewNoteFragment.LOG.error("Failed to show the keyboard", ex);
                }
            }

		}
	}
}
