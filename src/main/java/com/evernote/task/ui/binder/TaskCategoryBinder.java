/*
 * Binds TaskOption items to category rows in a multitype RecyclerView list, showing the name as
 * the title, a positive type as a count, and an arrow rotated according to the enabled flag. Each
 * bind attaches a fresh CategoryItemClickListener, which forwards clicks to the
 * CategoryClickListener given to the constructor and flips the item's enabled flag. The arrow
 * turns only on the next bind of that row.
 */
package com.evernote.task.ui.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewAndStringUtils;
import com.evernote.task.model.TaskOption;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;
import me.drakeet.multitype.ItemViewBinder;

/**
 * Binder for a task category row in the task navigation list.
 */
public class TaskCategoryBinder extends ItemViewBinder<TaskOption, TaskCategoryBinder.TaskGroupHolder> {

    /**
     * Logs failures while animating the arrow.
     */
    private static final Logger2 LOGGER = new Logger2(TaskCategoryBinder.class.getSimpleName(), null);
    /**
     * Package-visible so that CategoryItemClickListener can call it.
     */
    CategoryClickListener listener;

    public TaskCategoryBinder(CategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    protected TaskGroupHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new TaskGroupHolder(ViewAndStringUtils.inflateView(viewGroup, R.layout.task_navi_layout, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull TaskGroupHolder holder, @NonNull TaskOption taskOption) {
        // The first row gets no top margin, and every later row gets 12 dp, converted to pixels,
        // to space the groups apart.
        final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            if (holder.getAdapterPosition() == 0) {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, 0, 0);
            } else {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(0, NetworkUtils
                        .dpToPx(12.0F), 0, 0);
            }
        }
        // A null or empty name clears the title, so a recycled row does not keep an old one.
        if (!TextUtils.isEmpty(taskOption.name)) {
            holder.titleView.setText(taskOption.name);
        } else {
            holder.titleView.setText("");
        }
        // The count beside the title appears only when type is positive; 0 or less blanks it.
        if (taskOption.type > 0) {
            holder.sizeView.setText(String.valueOf(taskOption.type));
        } else {
            holder.sizeView.setText("");
        }

        View arrowView = holder.arrowView;
        // Enabled rows point the arrow at 0 degrees and others at -90, animated from its current
        // angle over the platform's short animation time.
        final int degree = taskOption.enabled ? 0 : -90;
        // Any failure while animating is only logged, and binding goes on.
        try {
            arrowView.animate()
                    .rotation(degree)
                    .setDuration(arrowView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .start();
        } catch (Exception ex) {
            LOGGER.log("Animate view got an exception : " + ex, null);
        }


        // A new listener per bind ties clicks to the TaskOption currently shown in this row.
        holder.itemView.setOnClickListener(new CategoryItemClickListener(this, taskOption));
    }


    public interface CategoryClickListener {
        /**
         * open carries the item's enabled state from before the click.
         */
        void onCategoryClick(String name, boolean open);
    }

    /**
     * Looks up the title, count and arrow views once per inflated row.
     */
    public static class TaskGroupHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView sizeView;
        private ImageView arrowView;

        public TaskGroupHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(R.id.task_list_title);
            sizeView = view.findViewById(R.id.task_list_size);
            arrowView = view.findViewById(R.id.task_list_arrow);
        }
    }
}
