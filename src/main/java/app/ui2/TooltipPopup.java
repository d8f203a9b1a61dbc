/*
 * A popup sized to its content that takes focus and closes on touches outside it, drawn on the
 * tooltip background drawable; update applies these settings if the popup is already showing.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obnevio.oldEverTask.R;

public class TooltipPopup extends PopupWindow {
  public TooltipPopup(Context context, View contentView) {
    super(contentView);
    setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    setFocusable(true);
    setOutsideTouchable(true);
    setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_tooltip_dark_gray));

    contentView.bringToFront();
    update();
  }
}
