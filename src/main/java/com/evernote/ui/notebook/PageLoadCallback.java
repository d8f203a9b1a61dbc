/*
 * Rebuilds the fragment's offline and notification selection Bundles and counters from the rows of
 * every loaded notebook page. call() only calls getCount() on the first page's cursor and returns
 * null. onCompleted() does the real work, then marks notebooks as loaded and, when the fragment is
 * attached, refreshes the page and toolbar, dismisses the progress dialog and sets the action mode
 * title. selectionMode 1 fills the offline Bundles; any other mode fills the reminder Bundles.
 */
package com.evernote.ui.notebook;

import app.sharing.model.NotificationLevel;
import app.sharing.model.SharePrivilege;
import com.evernote.ui.notebook.NotebookQuery.NotebookCursorResult;

import com.evernote.asynctask.AsyncTaskWorker;

class PageLoadCallback implements AsyncTaskWorker {
    final NotebookFragment fragment;

    PageLoadCallback(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public Object call() throws Exception {
        // The count from the first page's cursor is discarded; nothing else happens here.
        if (fragment.pager != null && fragment.pagerAdapter != null && fragment.pagerAdapter.getCount() > 0) {
            NotebookListPageFragment page = fragment.pagerAdapter.getPageFragment(0);
            if (page != null && page.getNotebookCursor() != null && page.getNotebookCursor().cursor != null) {
                page.getNotebookCursor().cursor.getCount();
            }
        }
        return null;
    }

    @Override
    public void onCompleted(Exception e, Object value) {
        // An error is logged, but the Bundles are still rebuilt from whatever pages are loaded.
        if (e != null) {
            NotebookFragment.LOG.error("", e);
        }

        if (fragment.pagerAdapter != null && fragment.pager != null) {
            int size = fragment.pagerAdapter.getCount();
            // The counters restart at zero because every page is counted afresh; the Bundles are
            // not cleared, so each guid is moved between its pair with put and remove.
            fragment.offlineNotebookCount = 0;
            fragment.reminderCount = 0;
            for (int i = 0; i < size; ++i) {
                NotebookListPageFragment page = fragment.pagerAdapter.getPageFragment(i);
                if (page == null || page.getNotebookCursor() == null || page.getNotebookCursor().cursor == null)
                    continue;
                NotebookCursorResult result = page.getNotebookCursor();
                // Pages with an empty cursor are skipped; moveToPosition(0) also rewinds a cursor
                // left at another row.
                if (!result.cursor.moveToPosition(0)) {
                    continue;
                }
                boolean shouldContinue = true;
                // A merged cursor starts with three category rows, skip them
                if (result.merged) {
                    // A merged cursor needs at least four rows: with three, the third moveToNext
                    // fails and the page is skipped; with five, reading starts at row 3.
                    for (int j = 0; j < 3; ++j) {
                        if (!result.cursor.moveToNext()) {
                            shouldContinue = false;
                            break;
                        }
                    }
                }

                if (!shouldContinue) {
                    continue;
                }

                // Columns read: 0 row type, 11 linked flag (positive means linked), 5 privilege, 2
                // guid, 16 notification level; unknown privilege or level values fall back to
                // NONE.
                do {
                    int type = result.cursor.getInt(0);
                    boolean isLinked = result.cursor.getInt(11) > 0;
                    SharePrivilege privilege = SharePrivilege.Companion.fromValue(result.cursor.getInt(5));
                    if (privilege == null) {
                        privilege = SharePrivilege.NONE;
                    }
                    String guid = result.cursor.getString(2);
                    NotificationLevel level = NotificationLevel.Companion.fromValue(result.cursor.getInt(16));
                    if (level == null) {
                        level = NotificationLevel.NONE;
                    }

                    // In mode 1, type-1 rows are sorted by the linked flag, and other rows not
                    // REVOKED are sorted by whether the privilege is ALL; offlineNotebookCount
                    // counts linked type-1 rows plus ALL rows.
                    if (fragment.selectionMode == 1) {
                        if (type == 1) {
                            if (isLinked) {
                                fragment.offlineSelectedLinked.putBoolean(guid, true);
                                fragment.unselectedOffline.remove(guid);
                                ++fragment.offlineNotebookCount;
                            } else {
                                fragment.unselectedOffline.putBoolean(guid, true);
                                fragment.offlineSelectedLinked.remove(guid);
                            }
                        } else if (privilege != SharePrivilege.REVOKED) {
                            if (privilege == SharePrivilege.ALL) {
                                fragment.selectedOfflineNotebooks.putBoolean(guid, true);
                                fragment.reminderSelectedOffline.remove(guid);
                                ++fragment.offlineNotebookCount;
                            } else {
                                fragment.reminderSelectedOffline.putBoolean(guid, true);
                                fragment.selectedOfflineNotebooks.remove(guid);
                            }
                            // Every non-revoked, non-type-1 row has its privilege value recorded
                            // in reminderExtras, whichever Bundle it landed in.
                            fragment.reminderExtras.putInt(guid, privilege.getValue());
                        }
                    } else {
                        // Outside mode 1, only non-type-1 rows count, and reminderCount grows only
                        // for levels other than NONE.
                        if (type != 1) {
                            if (level == NotificationLevel.NONE) {
                                fragment.unselectedReminders.putInt(guid, level.getValue());
                                fragment.selectedReminders.remove(guid);
                            } else {
                                fragment.selectedReminders.putInt(guid, level.getValue());
                                fragment.unselectedReminders.remove(guid);
                                ++fragment.reminderCount;
                            }
                        }
                    }
                } while (result.cursor.moveToNext());
            }
            // Set even when some pages were skipped; it stays unset only when the pager or adapter
            // is missing.
            fragment.notebooksLoaded = true;

            if (fragment.isAttachedToActivity()) {
                try {
                    fragment.refreshCurrentPage();
                    fragment.refreshToolbarMenu();
                } finally {
                    fragment.progressDialog.dismiss();
                }
                // If a refresh throws, the finally still dismisses the dialog, but the exception
                // skips this title update.
                fragment.mActivity.setActionModeTitle(fragment.getToolbarTitle());
            }
        }
    }
}
