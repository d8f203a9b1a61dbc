/*
 * Shows recording marks in a RecyclerView, one plain TextView row per mark, from a list the
 * adapter owns. addMark appends a mark and notifies one insertion. onBindViewHolder renders a
 * row's time and text.
 */
package com.evernote.audio.record;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.bean.RecordMark;

import java.util.ArrayList;
import java.util.List;

/**
 * The marks of the recording in progress, one row each: the time into the recording and the text
 * typed for it. getData is the live list that the recording controller edits.
 */
public class MarkRecordAdapter extends RecyclerView.Adapter<MarkRecordAdapter.MarkHolder> {

    private final List<RecordMark> data = new ArrayList<>();

    public List<RecordMark> getData() {
        // The live list is returned, so edits made through it are not announced; whoever edits it
        // must call a notify method itself.
        return data;
    }

    public void addMark(RecordMark mark) {
        data.add(mark);
        notifyItemInserted(data.size() - 1);
    }

    @NonNull
    @Override
    public MarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MarkHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MarkHolder holder, int position) {
        RecordMark mark = data.get(position);
        // Always uses hours, and getTime is cut to an int and read as seconds: 75 shows as
        // 0:01:15.
        String time = TimeFormat.WITH_HOURS.getTimeString((int) mark.getTime());
        String text = mark.getText();
        // Null or empty text shows only the time; otherwise two spaces separate the time from the
        // text.
        holder.label.setText(text == null || text.isEmpty() ? time : time + "  " + text);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class MarkHolder extends RecyclerView.ViewHolder {
        final TextView label;

        MarkHolder(TextView view) {
            super(view);
            label = view;
        }
    }
}
