/*
 * Shows a fixed array of popup options as RecyclerView rows, each row a text view with a leading
 * icon and a click callback. Every row is inflated from one layout. Binding picks the icon by
 * option id, tints it with the theme's iconsPrimary colour, and sets the label and icon on the
 * same text view. Clicking a row passes its option to onItemClick.
 */
package com.evernote.ui.templates.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption
import com.obnevio.oldEverTask.R
import android.utils.resolveResourceId

class TemplateOptionsBottomSheetAdapter(
    private val options: Array<OptionsPopupOption>,
    internal val onItemClick: (OptionsPopupOption) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only the ids apply, rename and delete get a specific icon; any other id falls back to the
     * default in onBindViewHolder.
     */
    private val iconsByKey = mapOf(
        "apply" to R.drawable.vd_ic_apply,
        "rename" to R.drawable.vd_ic_rename,
        "delete" to R.drawable.vd_ic_trash
    )

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates TemplateOptionsViewHolder; any
        // other holder type would throw ClassCastException.
        holder as TemplateOptionsViewHolder
        val option = options[position]
        // The listener is reset on every bind, so a recycled row reports its current option rather
        // than an earlier one.
        holder.itemView.setOnClickListener { onItemClick(option) }
        holder.itemView.findViewById<TextView>(R.id.option_item_text).text = option.label
        // For example, id rename gets vd_ic_rename and an unknown id gets vd_ic_note_info.
        val iconRes = iconsByKey[option.id] ?: R.drawable.vd_ic_note_info
        // If getDrawable returns null, the tint is skipped and the row shows no icon.
        val icon = AppCompatResources.getDrawable(holder.itemView.context, iconRes)?.apply {
            setTint(
                ContextCompat.getColor(holder.itemView.context, holder.itemView.context.resolveResourceId(R.attr.iconsPrimary))
            )
        }
        holder.itemView.findViewById<TextView>(R.id.option_item_text)
            .setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false so RecyclerView adds the view itself, while layout params still
        // come from the parent.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.template_bottom_option_item, parent, false)
        return TemplateOptionsViewHolder(itemView)
    }

    inner class TemplateOptionsViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Gives the holder a reference back to the adapter that created it.
         */
        val adapter: TemplateOptionsBottomSheetAdapter get() = this@TemplateOptionsBottomSheetAdapter
    }
}
