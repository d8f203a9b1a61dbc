/*
 * Builds the picker's flat row list from notebooks handed in one at a time. The fragment calls
 * clear, then add for each notebook in query order, then refresh. add only fills topLevel and
 * stacks, and refresh turns them into rows, the list RecyclerView reads, with an expanded stack's
 * notebooks following its stack row. A row's view type comes from whether it is a String, a stack
 * name, or a NotebookItem. A stack click goes through toggleStack, which rebuilds the rows.
 */
package com.evernote.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows of the notebook picker: notebooks outside a stack, and one row per stack that expands
 * into the stack's notebooks. A click on a notebook hands it to the fragment.
 */
public class NotebookPickerAdapter extends RecyclerView.Adapter<NotebookViewHolder> {
    private static final int TYPE_NOTEBOOK = 0;
    private static final int TYPE_STACK = 1;

    private final NotebookPickerFragment fragment;
    /**
     * May be null; then no row is selected and no stack starts expanded.
     */
    private final String selectedGuid;
    // Top level in query order: a NotebookItem, or the String name of a stack.
    private final List<Object> topLevel = new ArrayList<>();
    private final Map<String, List<NotebookItem>> stacks = new LinkedHashMap<>();
    /**
     * Stack names that are open; clear leaves this set alone, so a stack stays open across a
     * reload of the list.
     */
    private final Set<String> expanded = new HashSet<>();
    /**
     * Only refresh rebuilds this, so rows shown never change until refresh runs.
     */
    private final List<Object> rows = new ArrayList<>();

    public NotebookPickerAdapter(NotebookPickerFragment fragment, String selectedGuid) {
        this.fragment = fragment;
        this.selectedGuid = selectedGuid;
    }

    /**
     * Adds a notebook under its stack (null for none), in the order given.
     */
    void add(NotebookItem item, String stack) {
        if (stack == null) {
            topLevel.add(item);
            return;
        }
        List<NotebookItem> members = stacks.get(stack);
        // The first notebook of a stack places the stack's row at that point, e.g. add(A,null),
        // add(B,"S"), add(C,"S"), add(D,null) gives topLevel [A, "S", D].
        if (members == null) {
            members = new ArrayList<>();
            stacks.put(stack, members);
            topLevel.add(stack);
        }
        members.add(item);
        // The stack holding the preselected notebook starts expanded.
        if (selectedGuid != null && selectedGuid.equals(item.getGuid())) {
            expanded.add(stack);
        }
    }

    void clear() {
        topLevel.clear();
        stacks.clear();
    }

    void toggleStack(String stack) {
        // remove returns false when the stack was closed, so the stack is added instead, flipping
        // its state.
        if (!expanded.remove(stack)) {
            expanded.add(stack);
        }
        refresh();
    }

    void refresh() {
        rows.clear();
        for (Object entry : topLevel) {
            rows.add(entry);
            // With the example above and "S" open, rows become [A, "S", B, C, D]; closed, [A, "S",
            // D].
            if (entry instanceof String && expanded.contains(entry)) {
                rows.addAll(stacks.get(entry));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Stack names are the only Strings in rows, so this matches what add put in topLevel.
        return rows.get(position) instanceof String ? TYPE_STACK : TYPE_NOTEBOOK;
    }

    @Override
    public NotebookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notebook_picker_item, parent, false);
        if (viewType == TYPE_STACK) {
            final NotebookGroupViewHolder holder = new NotebookGroupViewHolder(view, this);
            view.setOnClickListener(v -> holder.toggle());
            return holder;
        }
        final NotebookViewHolder holder = new NotebookViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time; it is NO_POSITION while the holder is not bound
            // to a row, and the click is then ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                fragment.onNotebookPicked((NotebookItem) rows.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(NotebookViewHolder holder, int position) {
        Object row = rows.get(position);
        // The holder class follows the view type from getItemViewType, so the casts below match
        // the row.
        if (holder instanceof NotebookGroupViewHolder) {
            ((NotebookGroupViewHolder) holder).stack = (String) row;
            holder.titleView.setText((String) row);
            holder.itemView.setActivated(expanded.contains(row));
            return;
        }
        NotebookItem item = (NotebookItem) row;
        holder.titleView.setText(item.getName());
        holder.itemView.setSelected(selectedGuid != null && selectedGuid.equals(item.getGuid()));
        holder.itemView.setEnabled(item.getNotebookItemSelectionType() == DisplayState.ENABLED);
    }
}
