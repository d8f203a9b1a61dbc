// Stand-in for CommonsWare's RecyclerView choice modes (not served): any number of positions checked.
package com.commonsware;

import android.os.Bundle;
import android.util.SparseBooleanArray;

public class MultiSelectMode implements ChoiceMode {
    private static final String STATE_CHECKED = "MultiSelectMode.checked";

    private SparseBooleanArray checked = new SparseBooleanArray();

    @Override
    public void setChecked(int position, boolean isChecked) {
        if (isChecked) {
            checked.put(position, true);
        } else {
            checked.delete(position);
        }
    }

    @Override
    public boolean isChecked(int position) {
        return checked.get(position, false);
    }

    @Override
    public int getCheckedCount() {
        return checked.size();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        int[] positions = new int[checked.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = checked.keyAt(i);
        }
        state.putIntArray(STATE_CHECKED, positions);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        int[] positions = state.getIntArray(STATE_CHECKED);
        checked = new SparseBooleanArray();
        if (positions != null) {
            for (int position : positions) {
                checked.put(position, true);
            }
        }
    }
}
