// Stand-in for Material Tap Target Prompt (the served versions bind the old support library or lack the hide
// listener): a circle of colour over the activity around a target view, with a line of text; a tap hides it.
package uk.co.samuelwall.materialtaptargetprompt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class MaterialTapTargetPrompt {

    /** Hears the prompt hide: first on the tap (whether on the target), then once it is gone. */
    public interface OnHidePromptListener {
        void onHidePrompt(MotionEvent event, boolean tappedTarget);

        void onHidePromptComplete();
    }

    private final Activity activity;
    private final PromptView view;
    private final OnHidePromptListener listener;
    private final boolean autoDismiss;
    private final boolean autoFinish;
    private final boolean captureOutside;
    private final boolean captureFocal;

    MaterialTapTargetPrompt(Builder builder) {
        activity = builder.activity;
        listener = builder.listener;
        autoDismiss = builder.autoDismiss;
        autoFinish = builder.autoFinish;
        captureOutside = builder.captureTouchEventOutsidePrompt;
        captureFocal = builder.captureTouchEventOnFocal;
        view = new PromptView(activity, builder);
    }

    public void show() {
        if (view.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** A disabled prompt stays shown and lets touches through to the activity. */
    public void setEnabled(boolean enabled) {
        view.setEnabled(enabled);
    }

    /** Hides the prompt as after a tap outside its target. */
    public void dismiss() {
        remove();
    }

    /** Hides the prompt as after a tap on its target. */
    public void finish() {
        remove();
    }

    private void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            if (listener != null) {
                listener.onHidePromptComplete();
            }
        }
    }

    boolean onTouch(MotionEvent event, boolean onTarget) {
        boolean captured = onTarget ? captureFocal : captureOutside;
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return captured;
        }
        if (listener != null) {
            listener.onHidePrompt(event, onTarget);
        }
        if (onTarget ? autoFinish : autoDismiss) {
            remove();
        }
        return captured;
    }

    private final class PromptView extends View {
        private final View target;
        private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint focal = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final CharSequence text;
        /** Shown in place of the text when the builder names a content layout. */
        private final View content;
        private final float focalRadius;
        private final float padding;
        private final float offsetX;
        private final float offsetY;
        private final int maxTextWidth;
        private float cx;
        private float cy;

        PromptView(Context context, Builder builder) {
            super(context);
            target = builder.target;
            background.setColor(builder.backgroundColour);
            focal.setColor(builder.focalColour);
            textPaint.setColor(builder.primaryTextColour);
            textPaint.setTextSize(builder.primaryTextSize);
            CharSequence primary = builder.primaryText == null ? "" : builder.primaryText;
            if (builder.secondaryText == null) {
                text = primary;
            } else {
                SpannableStringBuilder both = new SpannableStringBuilder(primary).append("\n");
                int start = both.length();
                both.append(builder.secondaryText);
                if (builder.hasSecondaryTextColour) {
                    both.setSpan(new ForegroundColorSpan(builder.secondaryTextColour), start, both.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                text = both;
            }
            content = builder.contentLayout == 0 ? null : LayoutInflater.from(context).inflate(builder.contentLayout, null);
            focalRadius = builder.focalRadius + builder.focalPadding;
            offsetX = builder.offsetX;
            offsetY = builder.offsetY;
            padding = builder.focalToTextPadding;
            maxTextWidth = builder.maxTextWidth;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int[] at = new int[2];
            int[] origin = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(origin);
            cx = at[0] - origin[0] + target.getWidth() / 2f + offsetX;
            cy = at[1] - origin[1] + target.getHeight() / 2f + offsetY;
            int width = Math.min(maxTextWidth, getWidth());
            StaticLayout layout = new StaticLayout(text, textPaint, Math.max(1, width), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            int textHeight = layout.getHeight();
            if (content != null) {
                content.measure(MeasureSpec.makeMeasureSpec(Math.max(1, width), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
                textHeight = content.getMeasuredHeight();
            }
            float textTop = cy > getHeight() / 2f ? cy - focalRadius - padding - textHeight : cy + focalRadius + padding;
            float textLeft = Math.max(0, Math.min(cx - width / 2f, getWidth() - width));
            float radius = Math.max(focalRadius + padding + textHeight, width / 2f + padding) + padding;
            canvas.drawCircle(cx, cy, radius, background);
            canvas.drawCircle(cx, cy, focalRadius, focal);
            canvas.save();
            canvas.translate(textLeft, textTop);
            if (content != null) {
                content.draw(canvas);
            } else {
                layout.draw(canvas);
            }
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return false;
            }
            float dx = event.getX() - cx;
            float dy = event.getY() - cy;
            return MaterialTapTargetPrompt.this.onTouch(event, dx * dx + dy * dy <= focalRadius * focalRadius);
        }
    }

    public static class Builder {
        final Activity activity;
        View target;
        CharSequence primaryText;
        CharSequence secondaryText;
        float focalPadding;
        float offsetX;
        float offsetY;
        int backgroundColour = 0xF43F51B5;
        int focalColour = 0xFFFFFFFF;
        int primaryTextColour = 0xFFFFFFFF;
        int secondaryTextColour;
        boolean hasSecondaryTextColour;
        int contentLayout;
        float primaryTextSize;
        float focalRadius;
        float focalToTextPadding;
        int maxTextWidth;
        boolean autoDismiss = true;
        boolean autoFinish = true;
        boolean captureTouchEventOutsidePrompt;
        boolean captureTouchEventOnFocal = true;
        OnHidePromptListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
            float density = activity.getResources().getDisplayMetrics().density;
            primaryTextSize = 22 * density;
            focalRadius = 44 * density;
            focalToTextPadding = 20 * density;
            maxTextWidth = (int) (280 * density);
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        /** The target by its view id in the activity. */
        public Builder setTarget(int viewId) {
            return setTarget(activity.findViewById(viewId));
        }

        /** A second line, shown below the primary text. */
        public Builder setSecondaryText(int resId) {
            secondaryText = activity.getString(resId);
            return this;
        }

        /** Extra radius of the focal circle, from a dimension resource. */
        public Builder setFocalPadding(int resId) {
            focalPadding = activity.getResources().getDimension(resId);
            return this;
        }

        /** Moves the focal centre from the target's centre, in pixels. */
        public Builder setOffsetX(int px) {
            offsetX = px;
            return this;
        }

        public Builder setOffsetY(int px) {
            offsetY = px;
            return this;
        }

        public Builder setPrimaryText(int resId) {
            primaryText = activity.getString(resId);
            return this;
        }

        public Builder setPrimaryText(String text) {
            primaryText = text;
            return this;
        }

        public Builder setBackgroundColour(int colour) {
            backgroundColour = colour;
            return this;
        }

        public Builder setBackgroundColor(int colour) {
            return setBackgroundColour(colour);
        }

        public Builder setFocalColour(int colour) {
            focalColour = colour;
            return this;
        }

        public Builder setPrimaryTextColour(int colour) {
            primaryTextColour = colour;
            return this;
        }

        public Builder setSecondaryTextColour(int colour) {
            secondaryTextColour = colour;
            hasSecondaryTextColour = true;
            return this;
        }

        /** A layout shown beside the target instead of the primary and secondary text. */
        public Builder setContentLayout(int layoutRes) {
            contentLayout = layoutRes;
            return this;
        }

        /** The text size, from a dimension resource. */
        public Builder setPrimaryTextSize(int resId) {
            primaryTextSize = activity.getResources().getDimension(resId);
            return this;
        }

        /** The focal circle's radius, from a dimension resource. */
        public Builder setFocalRadius(int resId) {
            focalRadius = activity.getResources().getDimension(resId);
            return this;
        }

        /** The focal circle's radius, in pixels. */
        public Builder setFocalRadius(float radius) {
            focalRadius = radius;
            return this;
        }

        /** The gap between the focal circle and the text, from a dimension resource. */
        public Builder setFocalToTextPadding(int resId) {
            focalToTextPadding = activity.getResources().getDimension(resId);
            return this;
        }

        /** The widest the text may be, from a dimension resource. */
        public Builder setMaxTextWidth(int resId) {
            maxTextWidth = activity.getResources().getDimensionPixelSize(resId);
            return this;
        }

        public Builder setAnimationInterpolator(Interpolator interpolator) {
            return this;
        }

        /** Whether a tap outside the target hides the prompt. */
        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Whether a tap on the target hides the prompt. */
        public Builder setAutoFinish(boolean autoFinish) {
            this.autoFinish = autoFinish;
            return this;
        }

        /** Whether a tap outside the target is kept from the views below. */
        public Builder setCaptureTouchEventOutsidePrompt(boolean capture) {
            captureTouchEventOutsidePrompt = capture;
            return this;
        }

        /** Whether a tap on the target is kept from the views below. */
        public Builder setCaptureTouchEventOnFocal(boolean capture) {
            captureTouchEventOnFocal = capture;
            return this;
        }

        public Builder setPromptListener(OnHidePromptListener listener) {
            return setOnHidePromptListener(listener);
        }

        public Builder setOnHidePromptListener(OnHidePromptListener listener) {
            this.listener = listener;
            return this;
        }

        /** Null when no target was set. */
        public MaterialTapTargetPrompt create() {
            return target == null ? null : new MaterialTapTargetPrompt(this);
        }

        public MaterialTapTargetPrompt show() {
            MaterialTapTargetPrompt prompt = create();
            if (prompt != null) {
                prompt.show();
            }
            return prompt;
        }
    }
}
