/*
 * Holds a list row's view and the spinner that ProfileBaseFragment.bindSpinner reads; the
 * constructor leaves the spinner unset.
 */
package com.evernote.sharing.profile;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

/**
 * view holder for recycler view
 */

public class ProfileBaseViewHolder extends RecyclerView.ViewHolder {
    protected Spinner spinner;

    public ProfileBaseViewHolder(final View itemView) {
        super(itemView);

    }
}
