// Stand-in for CommonsWare's ChoiceCapableAdapter (not served): a RecyclerView adapter that keeps checked items.
package com.commonsware;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ChoiceCapableAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private final ChoiceMode choiceMode;

    public ChoiceCapableAdapter(ChoiceMode choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void onChecked(int position, boolean isChecked) {
        choiceMode.setChecked(position, isChecked);
    }

    public boolean isChecked(int position) {
        return choiceMode.isChecked(position);
    }

    public int getCheckedCount() {
        return choiceMode.getCheckedCount();
    }

    public void onSaveInstanceState(Bundle state) {
        choiceMode.onSaveInstanceState(state);
    }

    public void onRestoreInstanceState(Bundle state) {
        choiceMode.onRestoreInstanceState(state);
        notifyDataSetChanged();
    }
}
