// Stand-in for Google+ (play-services-plus is not served): the grey "+1" button shown when Play services can't make
// the real one.
package com.google.android.gms.plus;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

public class PlusOneDummyView extends FrameLayout {
    public PlusOneDummyView(Context context, int size) {
        super(context);
        Button button = new Button(context);
        button.setEnabled(false);
        button.setText("+1");
        float density = context.getResources().getDisplayMetrics().density;
        int height = (int) (density * (size == 0 ? 14 : size == 1 ? 20 : size == 2 ? 50 : 24) + .5f);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.CENTER));
    }
}
