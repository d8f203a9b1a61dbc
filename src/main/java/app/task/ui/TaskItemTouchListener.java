/*
 * Touch listener for task rows that ignores its adapter and returns false, so it consumes no
 * touch.
 */
package app.task.ui;

import android.view.MotionEvent;
import android.view.View;

class TaskItemTouchListener implements View.OnTouchListener {

    TaskItemTouchListener(TaskItemAdapter adapter) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
