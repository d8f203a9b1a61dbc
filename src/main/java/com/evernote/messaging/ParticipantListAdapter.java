package com.evernote.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.evernote.client.Account;

import java.util.List;
import java.util.Map;

/**
 * The rows of the block-contacts dialog: one checkable row a participant, checked while the
 * participant is (to be) blocked. A tap flips the row and records the new state in the selections
 * map, keyed by the participant's position, which the dialog's apply button reads.
 */
public class ParticipantListAdapter extends BaseAdapter {
    private final Context context;
    private final Account account;
    private final List<ChatParticipant> participants;
    private final Map<Integer, Boolean> selections;

    public ParticipantListAdapter(Context context, Account account, List<ChatParticipant> participants,
                                  Map<Integer, Boolean> selections) {
        this.context = context;
        this.account = account;
        this.participants = participants;
        this.selections = selections;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public ChatParticipant getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isChecked(int position) {
        Boolean selected = selections.get(position);
        return selected != null ? selected : account.identities().isBlocked(getItem(position).userId);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        row.setText(getItem(position).contact.getName());
        row.setChecked(isChecked(position));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !isChecked(position);
                selections.put(position, checked);
                row.setChecked(checked);
            }
        });
        return row;
    }
}
