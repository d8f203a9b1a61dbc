/*
 * Shows workspace members in a RecyclerView, one sharing-access row per RecipientEntry. The owning
 * fragment calls setViewers once before attaching the adapter, then calls notifyDataSetChanged
 * with each new list so that only the changed rows are redrawn. Each row shows an avatar, a name
 * marked as self or other by comparing sortKey with the account id, the key as email, and a
 * read-only permission spinner.
 */
package com.evernote.ui.workspace.members

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.Account
import com.evernote.sharing.PermissionsAdapter
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.avatar.RecipientEntry
import com.obnevio.oldEverTask.R
import app.model.MembershipPrivilege

class WorkspaceMembersAdapter(
    private val account: Account,
    private var viewers: List<RecipientEntry>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Swaps in the new list and dispatches only the differences to the RecyclerView.
    fun notifyDataSetChanged(newViewers: List<RecipientEntry>) {
        // The old list is captured before the swap because the diff callbacks need both lists
        // after viewers already points at the new one.
        val oldViewers = viewers
        viewers = newViewers

        // detectMoves is true, so an entry that keeps its sortKey but changes position animates as
        // a move rather than a removal plus an insertion.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldViewers[oldItemPosition].sortKey == newViewers[newItemPosition].sortKey
                        && oldViewers[oldItemPosition].address == newViewers[newItemPosition].address
                        && oldViewers[oldItemPosition].count == newViewers[newItemPosition].count
                        && oldViewers[oldItemPosition].name == newViewers[newItemPosition].name
                        && oldViewers[oldItemPosition].key == newViewers[newItemPosition].key


            // Identity is sortKey alone, while the contents check also compares address, count,
            // name and key, so a change in any of those rebinds the row in place.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldViewers[oldItemPosition].sortKey == newViewers[newItemPosition].sortKey

            override fun getNewListSize(): Int = newViewers.size

            override fun getOldListSize(): Int = oldViewers.size

        }, true).dispatchUpdatesTo(this)
    }

    // Replaces the list without notifying the RecyclerView.
    fun setViewers(newViewers: List<RecipientEntry>) {
        viewers = newViewers
    }


    override fun getItemCount(): Int = viewers.size

    class MembersViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val avatar: AvatarImageView = view.findViewById<AvatarImageView>(R.id.avatar)!!
        private val name: TextView = view.findViewById<TextView>(R.id.name)!!
        private val email: TextView = view.findViewById<TextView>(R.id.email)!!
        private val permissionsSpinner: Spinner = view.findViewById<Spinner>(R.id.permissions_spinner)!!
        private val permissionsPending: TextView = view.findViewById<TextView>(R.id.permissions_pending)!!
        private val horizontalRule: View = view.findViewById<View>(R.id.horizontal_rule)!!

        /**
         * Each holder builds its own PermissionsAdapter and ties it to its spinner once here,
         * rather than on every bind.
         */
        init {
            val permissionsAdapter = PermissionsAdapter(view.context, true)
            permissionsAdapter.setSpinner(permissionsSpinner)
            permissionsSpinner.adapter = permissionsAdapter
        }

        fun bind(account: Account, viewer: RecipientEntry, position: Int) {

            val context = itemView.context

            avatar.loadUrl(viewer.address)


            if(viewer.sortKey == account.id) {
                name.text = context.getString(R.string.member_self, viewer.name)
            } else {
                name.text = context.getString(R.string.member_other, viewer.name)
            }

            // The formatted name text is set even when name is null, but the view is then hidden.
            name.visibility = if(viewer.name != null) View.VISIBLE else View.GONE

            email.text = viewer.key

            email.visibility = if(viewer.key != null) View.VISIBLE else View.GONE

            // Only counts from READ to EDIT_AND_MANAGE show the spinner, and the selected index is
            // count minus one, so a count of 2 inside that range selects item 1.
            if (viewer.count >= MembershipPrivilege.READ.value
                && viewer.count <= MembershipPrivilege.EDIT_AND_MANAGE.value
            ) {
                permissionsSpinner.visibility = View.VISIBLE
                permissionsSpinner.setSelection(viewer.count - 1)
            } else {
                permissionsSpinner.visibility = View.GONE
            }

            // The spinner is disabled on every bind and the pending label is always hidden, so
            // rows only display permissions and cannot edit them.
            permissionsSpinner.isEnabled = false
            permissionsPending.visibility = View.GONE



            // INVISIBLE rather than GONE hides the first row's divider while keeping its space, so
            // all rows stay the same height.
            horizontalRule.visibility = if(position == 0) View.INVISIBLE else View.VISIBLE

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.sharing_access_row, parent, false)
        return MembersViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates MembersViewHolder.
        val viewHolder = holder as MembersViewHolder
        viewHolder.bind(account, viewers[position], position)
    }
}
