// Stand-in for florent37's viewtooltip (not served): a coloured bubble of text shown beside a view, over the activity.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewTooltip {

    public enum Position { LEFT, RIGHT, TOP, BOTTOM }

    private final Activity activity;
    private final View target;
    private Position position = Position.TOP;
    private CharSequence text = "";
    private int textColor = 0xFFFFFFFF;
    private int color = 0xFF1F7BE2;
    private int corner = 30;
    private boolean autoHide = true;
    private long duration = 4000L;

    private ViewTooltip(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
    }

    public static ViewTooltip on(Activity activity, View target) {
        return new ViewTooltip(activity, target);
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    public ViewTooltip textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    /** The corner radius, in pixels. */
    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public TooltipView show() {
        final TooltipView tooltip = new TooltipView(activity, text, textColor, color, corner);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(tooltip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tooltip.post(new Runnable() {
            @Override
            public void run() {
                int[] at = new int[2];
                int[] origin = new int[2];
                target.getLocationInWindow(at);
                decor.getLocationInWindow(origin);
                float x = at[0] - origin[0];
                float y = at[1] - origin[1];
                switch (position) {
                    case TOP:
                        x += (target.getWidth() - tooltip.getWidth()) / 2f;
                        y -= tooltip.getHeight();
                        break;
                    case BOTTOM:
                        x += (target.getWidth() - tooltip.getWidth()) / 2f;
                        y += target.getHeight();
                        break;
                    case LEFT:
                        x -= tooltip.getWidth();
                        y += (target.getHeight() - tooltip.getHeight()) / 2f;
                        break;
                    case RIGHT:
                        x += target.getWidth();
                        y += (target.getHeight() - tooltip.getHeight()) / 2f;
                        break;
                }
                tooltip.setX(Math.max(0, Math.min(x, decor.getWidth() - tooltip.getWidth())));
                tooltip.setY(Math.max(0, y));
            }
        });
        if (autoHide) {
            tooltip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tooltip.close();
                }
            }, duration);
        }
        return tooltip;
    }

    public static class TooltipView extends FrameLayout {
        TooltipView(Context context, CharSequence text, int textColor, int color, int corner) {
            super(context);
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            // The background is a plain rounded rectangle with no arrow towards the target, unlike
            // the library's tooltip, which draws an arrow pointing at the view.
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setCornerRadius(corner);
            textView.setBackground(background);
            addView(textView);
        }

        /** Takes the tooltip off the screen. */
        public void close() {
            // Removes the view at once with no fade-out, unlike the library, whose close runs a
            // hide animation first.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }
}
