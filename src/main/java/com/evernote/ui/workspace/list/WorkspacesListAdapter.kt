/*
 * Shows workspaces in a RecyclerView under the header base adapter, one inflated row per
 * WorkspaceDataObject. Binding stores each data object in its row's tag, and a single shared click
 * listener reads it back to open the detail screen for that workspace. Rows with more than one
 * member show a share icon and a pluralized member count. Other rows show the only-me label.
 * WorkspacesDiffCallback matches items by guid and compares the counts and name, so list updates
 * animate moves and changes.
 */
package com.evernote.ui.workspace.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.RecyclerViewHeaderAdapter
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.obnevio.oldEverTask.R
import component.ComponentLocator

/**
 * RecyclerView adapter for showing all Workspaces
 *
 * @param fragment Fragment hosting the list
 * @param workspaceList List of all workspaces
 */
class WorkspacesListAdapter(
    private val fragment: EvernoteFragment,
    workspaceList: List<WorkspaceDataObject>
) :
    RecyclerViewHeaderAdapter<WorkspaceDataObject>(workspaceList) {
    /**
     * Shared by all rows; the tag cast works only because bind sets the tag before attaching this
     * listener.
     */
    private val onClickListener = View.OnClickListener { view ->
        val workspaceDataObj = view.tag as WorkspaceDataObject
        // The detail screen opens with the workspace guid and name, and its result returns to the
        // hosting fragment under request code 9738.
        fragment.launchIntentForResult(
            WorkspaceDetailFragment.createIntent(
                fragment.account,
                workspaceDataObj.workspace.guid,
                workspaceDataObj.workspace.name
            ), 9738
        )
    }

    /**
     * All data rows use one view type, so createDataViewHolder always builds the same holder.
     */
    override fun getDataItemViewType(i: Int) = 1

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun createDataViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder =
        WorkspaceViewHolderItem(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.workspace_list_item, viewGroup, false)
        )

    override fun bindDataViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val workspaceDataObject: WorkspaceDataObject = getItem(i) as WorkspaceDataObject
        // Holders of other types are left unbound.
        when (viewHolder) {
            is WorkspaceViewHolderItem -> viewHolder.bind(
                workspaceDataObject,
                onClickListener
            )
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    inner class WorkspaceViewHolderItem(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set only if the fragment had a context when the holder was created; bind checks before
         * using it.
         */
        lateinit var pluralizer: PluralFormatter

        init {
            fragment.context?.let { context ->
                pluralizer = ComponentLocator
                    .find(context, PluralFormatterProvider::class.java).getFormatter()
            }
        }

        private val titleText: TextView =
            itemView.findViewById(R.id.title)
        private val shareIcon: ImageView =
            itemView.findViewById(R.id.share_icon)
        private val onlyMeText: TextView =
            itemView.findViewById(R.id.only_me_text)
        private val descriptionText: TextView =
            itemView.findViewById(R.id.description)

        fun bind(
            workspaceDataObject: WorkspaceDataObject,
            onClickListener: View.OnClickListener
        ) {
            itemView.tag = workspaceDataObject
            itemView.setOnClickListener(onClickListener)
            titleText.text = workspaceDataObject.workspace.name
            // Shared workspaces are those with more than one member; for memberCount 3, the share
            // icon shows and the count "3" is passed as the value for key "N" in plural_x_members.
            // A count of 1 or 0 falls to the only-me branch.
            if (workspaceDataObject.memberCount > 1) {
                shareIcon.visibility = View.VISIBLE
                onlyMeText.visibility = View.GONE
                // Without a formatter the description text is not set in this bind, yet it is
                // still made visible.
                if (this::pluralizer.isInitialized) {
                    descriptionText.text = pluralizer.format(
                        R.string.plural_x_members, "N",
                        workspaceDataObject.memberCount.toString()
                    )
                }
                descriptionText.visibility = View.VISIBLE
            } else {
                // Both branches set all three visibilities because recycled rows keep the state
                // from their previous item.
                shareIcon.visibility = View.GONE
                onlyMeText.visibility = View.VISIBLE
                descriptionText.visibility = View.GONE
            }
        }
    }

    /**
     * A DiffUtil in charge of determine what are the differences between two workspaces list.
     *
     * @param oldList the current list of workspaces present in the adapter.
     * @param newList the new list of workspaces to compare with the current one.
     */
    class WorkspacesDiffCallback(
        private val oldList: List<WorkspaceDataObject>,
        private val newList: List<WorkspaceDataObject>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * The guid is the identity, so a renamed workspace counts as the same item and is checked
         * by areContentsTheSame.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].workspace.guid ==
                    newList[newItemPosition].workspace.guid
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            // Changes to fields outside these four do not trigger a rebind; noteCount and
            // notebookCount are compared although bind does not display them.
            return oldItem.noteCount == newItem.noteCount &&
                    oldItem.notebookCount == newItem.notebookCount &&
                    oldItem.workspace.name == newItem.workspace.name &&
                    oldItem.memberCount == newItem.memberCount
        }
    }

    /**
     * Supplies the guid-keyed callback that the header adapter uses to diff old and new data.
     */
    override fun createDataDiffCallback(
        oldData: List<WorkspaceDataObject>,
        newData: List<WorkspaceDataObject>
    ): DiffUtil.Callback =
        WorkspacesDiffCallback(oldData, newData)
}
