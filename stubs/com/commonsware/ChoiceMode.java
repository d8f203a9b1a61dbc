// Stand-in for CommonsWare's RecyclerView choice modes (not served): which positions are checked.
package com.commonsware;

import android.os.Bundle;

public interface ChoiceMode {
    void setChecked(int position, boolean isChecked);

    boolean isChecked(int position);

    int getCheckedCount();

    void onSaveInstanceState(Bundle state);

    void onRestoreInstanceState(Bundle state);
}
