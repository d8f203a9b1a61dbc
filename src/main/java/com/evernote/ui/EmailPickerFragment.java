/*
 * Shows contacts whose email matches the search text, lets the user pick them, and hands the picks
 * back to the host activity as the fragment's result. Each text change in the search field, or in
 * an optional second field set before onCreateView, calls updateAdapter. updateAdapter queries
 * contacts on a new thread and posts the cursor back to the UI thread. There a generation counter
 * throws away stale results, the adapter takes the newest cursor, and listeners are told the
 * contacts have loaded. The progress dialog shown in onCreateView is removed when each query
 * returns. A row click toggles the contact in selectedContacts; if the list is then non-empty, it
 * stores the result intent and asks the host to finish the fragment.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.util.KeyboardUtils;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;
import app.support.ContactsHelper;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * EmailPickerFragment
 *
 * Usage:  Start this using the EvernoteFragmentActivity.
 *         When an email address is selected, this fragment ends with result code RESULT_OK
 *         and an intent that contains a parcelable ArrayList of EmailContact objects
 *         named EMAIL_CONTACTS.
 */
public class EmailPickerFragment extends EvernoteFragment implements TouchEventListener {

    // debugging
    protected static final Logger2 LOGGER = Logger2.create(EmailPickerFragment.class);

    /**
     * Value type for one name and email pair. It is Parcelable so a list of them can travel in the
     * result intent. equals and hashCode compare both fields and treat two nulls as equal, which
     * lets onItemClick's contains and remove match a contact rebuilt from the cursor against one
     * picked earlier.
     */
    public static class EmailContact implements Comparable, Parcelable {

        public EmailContact(String name, String email) {
            this.name = name;
            this.email = email;
        }

        /**
         * Orders by name, then by email when names match; for example ("Ann", "b@x") sorts after
         * ("Ann", "a@x"). When this contact's name is null it returns 0 whatever the other contact
         * holds.
         */
        @Override
        public int compareTo(Object another) {
            EmailContact e = (EmailContact) another;
            if (name != null) {
                if (this.name.equals(e.name)) {
                    return (email != null ? email.compareTo(e.email) : 0);
                } else {
                    return this.name.compareTo(e.name);
                }
            }
            return 0;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null) {
                return false;
            }
            if (getClass() != object.getClass()) {
                return false;
            }
            EmailContact that = (EmailContact) object;
            if (email == null) {
                if (that.email != null) {
                    return false;
                }
            } else if (!email.equals(that.email)) {
                return false;
            }
            if (name == null) {
                if (that.name != null) {
                    return false;
                }
            } else if (!name.equals(that.name)) {
                return false;
            }
            return true;
        }

        /**
         * Combines email then name with the usual multiplier of 31, and a null field adds 0.
         * Contacts that are equal under equals therefore always hash alike, which list and set
         * lookups depend on.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((email == null) ? 0 : email.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "EmailContact: " + name + ", " + email;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes name before email; EmailContact(Parcel) reads them back in that same order, so
         * the two must be changed together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(email);
        }

        /**
         * The framework calls this to rebuild EmailContact objects, for example when the
         * EMAIL_CONTACTS list is read back out of the result intent.
         */
        public static final Creator<EmailContact> CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new EmailContact(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new EmailContact[size];
            }
        };

        public EmailContact(Parcel in) {
            name = in.readString();
            email = in.readString();
        }

        public String name;
        public String email;
    };

    private ViewGroup rootView = null;
    private InterceptableRelativeLayout interceptLayout = null;
    private ListView listView = null;
    protected ContactAdapter adapter = null;
    private EditText searchField = null;
    /**
     * Stored so setSearchVisibility can be called before the view exists; onCreateView applies it
     * to the search field.
     */
    private int searchVisibility = View.VISIBLE;
    private ViewGroup buttonsContainer = null;
    /**
     * Gets the shared text watcher only in onCreateView, so it has to be set before the view is
     * created.
     */
    private EditText secondarySearchField = null;

    public interface ContactsListener {
        public void onContactsLoaded();
    }

    /**
     * Each listener is called on the UI thread after every query result that is kept rather than
     * discarded.
     */
    protected List<ContactsListener> listeners = new ArrayList<ContactsListener>();

    /**
     * Kept across clicks and put into the result intent as it stands, so removing a contact here
     * also drops it from the next result.
     */
    protected ArrayList<EmailContact> selectedContacts = new ArrayList<EmailContact>();
    protected EmailContact lastSelectedContact = null;

    /**
     * Incremented on the UI thread for each updateAdapter call; a background result is shown only
     * if the generation it captured still equals this value.
     */
    private int queryGeneration = 0;
    /**
     * Set in onDestroy so that results arriving later are closed instead of handed to the adapter.
     */
    private boolean destroyed = false;

    /**
     * List adapter backed by a single cursor that it owns. It closes the previous cursor on every
     * swap, and onDestroy closes the last one through closeCursor.
     */
    private static class ContactAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Cursor cursor = null;
        private int nameIndex = 0;
        private int dataIndex = 0;

        public ContactAdapter(Context context) {
            super();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            context.getResources().getColor(android.R.color.black);

            // Columns 1 and 2 of each row are read as the display name and the email, so they must
            // match the column order of ContactsHelper.getProjection().
            nameIndex = 1;
            dataIndex = 2;
        }

        /**
         * Closes the current cursor but keeps the reference; getItem and getView check isClosed,
         * so they return null rather than reading from it afterwards.
         */
        public void closeCursor() {
            if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * Closes the old cursor before replacing it, so only one stays open, then notifies the
         * ListView so it re-reads the count and its rows.
         */
        public synchronized void swapCursor(Cursor c) {
            LOGGER.debug("notifyDataSetChanged", null);
            if (cursor != null) {
                cursor.close();
            }
            cursor = c;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // No cursor yet, for example before the first query returns, means an empty list.
            if (cursor == null) {
                LOGGER.debug("getCount() 0", null);
                return 0;
            }
            LOGGER.debug("getCount() " + cursor.getCount(), null);
            return cursor.getCount();
        }

        /**
         * Moves the cursor to the position and builds a new EmailContact from it. A closed cursor
         * or an out-of-range position gives null, which onItemClick checks for.
         */
        @Override
        public Object getItem(int position) {
            if (cursor == null || cursor.isClosed()) {
                return null;
            }

            if (position >= 0 && position < cursor.getCount()) {
                cursor.moveToPosition(position);
                return new EmailContact(cursor.getString(nameIndex), cursor.getString(dataIndex));
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row id is 0; click handling uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (cursor == null || cursor.isClosed()) {
                return null;
            }

            if (position >= 0 && position < cursor.getCount()) {

                // Inflates only when no recycled row is offered; the holder stored in the tag
                // saves a findViewById lookup on each later bind.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.email_picker_item, null);
                    ViewHolder holder = new ViewHolder();
                    holder.nameView = (TextView) convertView.findViewById(android.R.id.text1);
                    holder.detailView = (TextView) convertView.findViewById(android.R.id.text2);
                    convertView.setTag(holder);
                }

                ViewHolder holder = (ViewHolder) convertView.getTag();
                // The cursor position is shared with getItem, so it is moved again before each
                // read.
                cursor.moveToPosition(position);
                holder.nameView.setText(cursor.getString(nameIndex));
                holder.detailView.setText(cursor.getString(dataIndex));

                return convertView;
            }

            return null;
        }

        private static class ViewHolder {
            TextView nameView;
            TextView detailView;
        }

    }

    public void addListener(ContactsListener listener) {
        listeners.add(listener);
    }


    /**
     * 0 until onCreateView creates the adapter, and until the first query result has been swapped
     * in.
     */
    public int getContactCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    public void setSecondarySearchField(EditText otherSearchField) {
        secondarySearchField = otherSearchField;
    }

    /**
     * Only the stored value changes; a view that already exists keeps its current visibility.
     */
    public void setSearchVisibility(int visibility) {
        searchVisibility = visibility;

    }

    /**
     * Runs the contacts query on a new thread and hands the result to the UI thread; every
     * keystroke starts another thread, so results can arrive out of order; only the result of the
     * latest query is shown.
     */
    protected void updateAdapter(final String query) {
        LOGGER.debug("updateAdapter: " + query, null);
        // Each call takes the next generation number. For example, the initial "" gets 1, typing
        // "a" gets 2 and "ab" gets 3; if the result for "a" lands after "ab" started, 2 != 3 and
        // that cursor is closed unused.
        final int generation = ++queryGeneration;
        Thread getMatchingContacts = new Thread(new Runnable() {
            @Override
            public void run() {

                Cursor contactsCursor = null;
                try {
                    Cursor cursor;
                    try {
                        // Only for an empty query, the selection closes the parenthesis the
                        // provider wraps around it, so a GROUP BY on display_name and data1 is
                        // appended and duplicate name and address rows collapse.
                        cursor = mActivity.getContentResolver().query(ContactsHelper.getEmailUri(query), ContactsHelper.getProjection(),
                                TextUtils.isEmpty(query) ? "data1 NOT NULL) GROUP BY display_name, (data1" : null, null,
                                "display_name COLLATE LOCALIZED ASC");
                    } catch (Exception e) {
                        // Retries with no selection and no grouping if the provider rejects the
                        // first query.
                        LOGGER.debug("firstQuery failed, let's try the backup", null);
                        cursor = mActivity.getContentResolver().query(ContactsHelper.getEmailUri(query), ContactsHelper.getProjection(), null, null,
                                "display_name COLLATE LOCALIZED ASC");
                    }
                    // A null cursor leaves contactsCursor null, so the UI step below only removes
                    // the dialog.
                    if (cursor != null) {
                        LOGGER.debug("number of contacts in cursor=" + cursor.getCount(), null);
                        contactsCursor = cursor;
                    } else {
                        LOGGER.debug("contacts cursor is null!!!!", null);
                    }
                } catch (Exception e) {
                    LOGGER.error("Exception: ", e);
                }

                final Cursor finalC = contactsCursor;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result, or one arriving after onDestroy, is never given to the
                        // adapter, so it is closed here; this check runs on the UI thread, the
                        // same thread that increments queryGeneration.
                        if (finalC != null && (generation != queryGeneration || destroyed)) {
                            finalC.close();
                        } else if (finalC != null) {
                            if (adapter != null) {
                                // From here the adapter owns finalC and closes it on the next swap
                                // or in onDestroy.
                                adapter.swapCursor(finalC);
                            }
                            if (listeners != null || listeners.size() != 0) {
                                for (ContactsListener l : listeners) {
                                    l.onContactsLoaded();
                                }
                            }
                        }
                        // Runs on every path, including stale, failed and null results, so the
                        // progress dialog from onCreateView always gets removed.
                        mActivity.betterRemoveDialog(1351);
                    }
                });
            }
        });
        getMatchingContacts.start();
    }

    /**
     * Every change re-queries with the whole current text. The search field and the secondary
     * field share this watcher, so either one drives the same list.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            updateAdapter(text.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // The only id that builds a dialog; any other id returns null.
            case 1351: {
                LOGGER.debug("Showing PROGRESS dialog", null);
                ProgressDialog progress = new ProgressDialog(mActivity);
                progress.setMessage(mActivity.getString(R.string.loading_contacts));
                progress.setIndeterminate(true);
                progress.setCancelable(true);
                // Cancelling the loading dialog, for example with back, finishes the picker
                // without setting a result.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOGGER.debug("Dialog cancelled, so exit", null);
                        ((EvernoteFragmentActivity) mActivity).handleFragmentAction(EmailPickerFragment.this, new Intent("ACTION_FRAGMENT_FINISHED"));
                    }
                });
                dialog = progress;
                break;
            }
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    @Override
    public int getDialogId() {
        return 1350;
    }

    @Override
    protected String getFragmentName() {
        return "EmailPickerFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOGGER.debug("onCreateView() start", null);
        rootView = (ViewGroup) inflater.inflate(R.layout.email_picker_layout, container, false);

        interceptLayout = (InterceptableRelativeLayout) rootView.findViewById(R.id.base_layout);
        interceptLayout.setTouchInterceptor(this);
        searchField = (EditText) rootView.findViewById(R.id.search_field);
        // Applies the visibility stored by setSearchVisibility.
        searchField.setVisibility(searchVisibility);
        searchField.addTextChangedListener(textWatcher);

        if (secondarySearchField != null) {
            secondarySearchField.addTextChangedListener(textWatcher);
        }

        listView = (ListView) rootView.findViewById(R.id.list_view_email_picker);
        buttonsContainer = (ViewGroup) rootView.findViewById(R.id.btns);

        // The cancel button only exists on tablets; on other devices the button row is hidden and
        // leaving the picker depends on cancelling the dialog or on the host activity.
        if (TabletDetector.isTablet()) {
            buttonsContainer.setVisibility(View.VISIBLE);
            Button btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((EvernoteFragmentActivity) mActivity).handleFragmentAction(EmailPickerFragment.this, new Intent("ACTION_FRAGMENT_FINISHED"));
                }
            });
        } else {
            buttonsContainer.setVisibility(View.GONE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LOGGER.debug("position " + position + " clicked", null);
                EmailContact e = (EmailContact) adapter.getItem(position);
                if (e != null) {
                    // A second click on a contact already picked removes it instead of adding a
                    // duplicate.
                    if (selectedContacts.contains(e)) {
                        selectedContacts.remove(e);
                    } else {
                        selectedContacts.add(e);
                        // Updated only on adds, so after a removal it can still name a contact
                        // that is no longer in selectedContacts.
                        lastSelectedContact = e;
                    }

                    // A removal that empties the list sets no result and keeps the picker open.
                    if (selectedContacts.size() > 0) {
                        Intent resultIntent = new Intent();
                        resultIntent.putParcelableArrayListExtra("EMAIL_CONTACTS", selectedContacts);
                        resultIntent.putExtra("EMAIL_CONTACT", lastSelectedContact);
                        resultCode = Activity.RESULT_OK;
                        EmailPickerFragment.this.resultIntent = resultIntent;
                        mActivity.handleFragmentAction(EmailPickerFragment.this, new Intent("ACTION_FRAGMENT_FINISHED"));
                    }
                }
            }

        });

        // The adapter has to exist before the first query returns, or the UI step skips the swap
        // and the result is lost.
        adapter = new ContactAdapter(mActivity);
        listView.setAdapter(adapter);

        // The dialog shown here is removed by the UI step in updateAdapter once this first query
        // returns.
        mActivity.betterShowDialog(1351);
        updateAdapter("");
        LOGGER.debug("onCreateView() end", null);
        return rootView;
    }

    /**
     * The flag is set before the cursor is closed; any result posted later then takes the close
     * branch in updateAdapter instead of reaching the adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (adapter != null) {
            adapter.closeCursor();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Shifts the list's visible rect up by the layout's y position in the window so it can be
        // compared with the event's x and y. For example, a layout at y=200 and a list visible
        // from 260 to 900 gives 60 to 700. Only the vertical position is adjusted.
        Rect listViewRect = new Rect();
        int[] location = new int[2];
        interceptLayout.getLocationInWindow(location);
        listView.getGlobalVisibleRect(listViewRect);
        listViewRect.offset(0, -location[1]);

        if (listViewRect.contains((int) event.getX(), (int) event.getY())) {
            // A touch inside the list hides the keyboard. This method returns false for every
            // touch, inside the list or not.
            KeyboardUtils.hideKeyboardWithToken(mActivity, searchField.getApplicationWindowToken(), 0);
        }
        return false;
    }

    @Override
    public String getDefaultTitle() {
        return "EmailPkrFrag";
    }

}
