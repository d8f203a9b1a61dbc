/*
 * Binds SpecialTaskList rows for a multitype RecyclerView list, filling the icon, title, count and
 * a check mark. The adapter keeps selectedGuid as shared state. onBindViewHolder compares each
 * row's guid with it, and the per-row ListItemClickListener writes the tapped guid back and
 * forwards it to the OnListSelectedListener. setSelectedGuid changes the selection from outside,
 * and the shown code sets check marks only while binding.
 */
package app.task.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;
import com.evernote.task.model.SpecialTaskList;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.oldEverTask.R;

/**
 * Binder for SpecialTaskList rows; shows a check mark on the row whose guid matches selectedGuid.
 */
public class ListSelectionAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {
    /**
     * Guid of the checked row; it is package-private so ListItemClickListener can overwrite it on
     * a tap.
     */
    String selectedGuid;
    /**
     * May be null, in which case taps still update selectedGuid but nothing is reported.
     */
    OnListSelectedListener listener;

    public interface OnListSelectedListener {
        void onListSelected(String guid, String title);
    }

    static class ListViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkMark;
        private TextView count;
        private ImageView icon;
        private TextView name;

        public ListViewHolder(@NonNull View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.iv_task_list_icon);
            this.name = (TextView) view.findViewById(R.id.tv_task_list_name);
            this.count = (TextView) view.findViewById(R.id.tv_task_list_size);
            this.checkMark = (ImageView) view.findViewById(R.id.iv_check_mark);
        }
    }

    public ListSelectionAdapter(String selectedGuid, OnListSelectedListener listener) {
        this.selectedGuid = selectedGuid;
        this.listener = listener;
    }

    public void setSelectedGuid(String selectedGuid) {
        this.selectedGuid = selectedGuid;
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new ListViewHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.task_list_item, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        ListViewHolder listHolder = (ListViewHolder) viewHolder;
        SpecialTaskList specialTaskList = (SpecialTaskList) item;
        listHolder.icon.setImageResource(specialTaskList.icon);
        // title is a string resource id; a value of zero or below counts as no title and blanks
        // the text, so a recycled view does not keep the previous row's name.
        if (specialTaskList.title > 0) {
            listHolder.name.setText(specialTaskList.title);
        } else {
            listHolder.name.setText("");
        }
        // Counts of zero or less show nothing rather than "0".
        if (specialTaskList.count > 0) {
            listHolder.count.setText(String.valueOf(specialTaskList.count));
        } else {
            listHolder.count.setText("");
        }
        // The check mark is set both ways on every bind, since a recycled holder may still show
        // the previous row's state.
        if (TextHighlightUtil.contentEquals(specialTaskList.guid, this.selectedGuid)) {
            listHolder.checkMark.setVisibility(View.VISIBLE);
        } else {
            listHolder.checkMark.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind so a click carries this row's list and holder,
        // not those of an earlier row.
        listHolder.itemView.setOnClickListener(new ListItemClickListener(this, specialTaskList, listHolder));
    }
}
