/*
 * Hosts the tag editing dialog fragment and fills it with values passed in the launching Intent.
 * On recreation it reuses the fragment the fragment manager kept under "TAG_DIALOG_FRAGMENT", so a
 * second dialog is not shown. Otherwise it copies selected extras into the arguments of a new
 * fragment. It also builds dialog id 1, a discard confirmation that sets result code 1001 and
 * closes the activity.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evernote.util.ErrorReporter;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;

import logging.Logger2;

public class TagEditActivity extends EvernoteFragmentActivity {
    protected static final Logger2 logger = Logger2.forClass(TagEditActivity.class);

    @Override
    public String getGAName() {
        return "TagEditActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EvernoteDialogFragment tagEditDialogFragment = null;

        // The fragment manager holds the old fragment only after a recreation. If the lookup finds
        // nothing, or finds another type, a new fragment is created below.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_FRAGMENT");

            if (fragment != null && fragment instanceof EvernoteDialogFragment) {
                tagEditDialogFragment = (EvernoteDialogFragment) fragment;
                logger.info("restored from savedinstancestate", null);
            }
        }

        if (tagEditDialogFragment == null) {
            // Without extras, no dialog is shown and the problem is logged and reported; this
            // method does not finish the activity.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                TagEditDialogFragment newDialogFragment = new TagEditDialogFragment();
                if (bundle != null) {
                    Bundle arguments = new Bundle();
                    arguments.putString("GUID", bundle.getString("GUID"));
                    arguments.putString("LINKED_NOTEBOOK_GUID", bundle.getString("LINKED_NOTEBOOK_GUID"));
                    arguments.putStringArrayList("TAG_LIST", bundle.getStringArrayList("TAG_LIST"));
                    arguments.putBoolean("UPDATE_TAGS", bundle.getBoolean("UPDATE_TAGS"));
                    // NOTE_COUNT defaults to -1 when absent, so the multi-note data is copied only
                    // for more than one note. A single note passes just the four values above.
                    int noteCount = bundle.getInt("NOTE_COUNT", -1);
                    if (noteCount > 1) {
                        arguments.putInt("NOTE_COUNT", noteCount);
                        arguments.putStringArrayList("NOTE_GUID_LIST", bundle.getStringArrayList("NOTE_GUID_LIST"));
                        // Carry over the previous tags of each selected note
                        for (int index = 0; index < noteCount; index++) {
                            // Keys are the prefix plus the index: with NOTE_COUNT 3 they are
                            // OLD_TAGS_PREFIX_0, _1 and _2. A missing list is logged and left out
                            // rather than stored as null.
                            String key = "OLD_TAGS_PREFIX_" + index;
                            ArrayList<String> oldTags = bundle.getStringArrayList(key);
                            if (oldTags == null) {
                                TagEditDialogFragment.logger.warn("newInstance - no OLD_TAGS_PREFIX found when transferring extras for i = "
                                        + index, null);
                            } else {
                                arguments.putStringArrayList(key, oldTags);
                            }
                        }
                    }
                    newDialogFragment.setArguments(arguments);
                }
                // Shown under the same tag that the restore lookup above searches for.
                newDialogFragment.show(getSupportFragmentManager(), "TAG_DIALOG_FRAGMENT");
            } else {
                logger.error("onCreate - getIntent().getExtras() returned null; skipping creating TagEditDialogFragment", null);
                ErrorReporter.report(new Throwable("TagEditActivity - getIntent().getExtras() returned null"));
            }
        }
    }

    @Override
    public boolean isPinLockable() {
        // Reports this activity to the base class as not PIN-lockable.
        return false;
    }


    @Override
    public Dialog buildDialog(int which) {

        // Id 1 is the discard confirmation; any other id is built by the base class.
        switch (which) {
            case 1:
                return new AlertDialog.Builder(TagEditActivity.this).
                    setMessage(R.string.tag_edit_discard_conf).
                    setTitle(R.string.discard_tag_prompt).
                    setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // OK sets result code 1001 with no data, then dismisses and finishes,
                            // so the caller receives that code. Cancel only dismisses and leaves
                            // the activity open.
                            setResult(1001, null);
                            dialog.dismiss();
                            finish();
                        }
                    }).
                    setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();

            default:
                return super.buildDialog(which);
        }
    }
}
