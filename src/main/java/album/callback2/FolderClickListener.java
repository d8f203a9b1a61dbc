/*
 * Callback for a click on a view, passed with its position.
 */
package album.callback2;

import android.view.View;

public interface FolderClickListener {
    void onItemClick(View view, int currentPosition);
}
