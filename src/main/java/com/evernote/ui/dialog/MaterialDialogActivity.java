/*
 * Base activity for material-style dialogs tied to a message card. Subclasses supply the card
 * through getResult, and each dismissal path shown (back button, a touch outside the dialog,
 * DismissClickListener) marks that card DISMISSED before finishing. inflateLayout inflates the
 * layout lazily and only once; onCreate and each text setter call it, so the setters work on
 * whichever layout getLayoutId names. The setters fill the title, message and two buttons by view
 * id and make them visible, while views never set keep their visibility from the layout.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchEventListener;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.widget.TextStyleSpan;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public abstract class MaterialDialogActivity extends LockableActivity implements TouchEventListener {
    protected static final Logger2 LOG = Logger2.forClass(MaterialDialogActivity.class);
    protected InterceptableRelativeLayout baseLayout = null;
    protected ViewGroup dialogContainer = null;
    protected ScrollView scrollView = null;

    /**
     * Click listener that closes the dialog with the same card update as the back button.
     */
    public class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MaterialDialogActivity.this.dismissWithResult();
        }
    }

    /**
     * Returning null lets the dialog close without changing any card state.
     */
    public abstract MessageCard2.CardId getResult();

    // A touch outside the dialog dismisses it.
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Rect rect = new Rect();
        this.dialogContainer.getGlobalVisibleRect(rect);
        // Compares the touch point with the container's on-screen rectangle; the event is reported
        // as unhandled in both cases.
        if (!rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
            dismissWithResult();
        }
        return false;
    }

    protected void dismissWithResult() {
        MessageCard2.CardId result = getResult();
        if (result != null) {
            MessageManager.getInstance().updateCardState(result, MessageCard2.CardState.DISMISSED);
        }
        finish();
    }

    protected void inflateLayout() {
        // baseLayout acts as the inflated flag, so repeat calls do nothing; reinflate clears it to
        // force a fresh setContentView.
        if (this.baseLayout != null) {
            return;
        }
        setContentView(getLayoutId());
        InterceptableRelativeLayout interceptableRelativeLayout = (InterceptableRelativeLayout) findViewById(R.id.base_layout);
        this.baseLayout = interceptableRelativeLayout;
        interceptableRelativeLayout.setTouchInterceptor(this);
        this.dialogContainer = (ViewGroup) findViewById(R.id.date_picker_dialog);
        this.scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    @Override
    public void onBackPressed() {
        dismissWithResult();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        inflateLayout();
    }

    protected void reinflate() {
        // scrollView is not cleared here, but the new inflation reassigns it.
        this.baseLayout = null;
        this.dialogContainer = null;
        inflateLayout();
    }

    protected void setContentPadding(int padding) {
        // The value passes through dpToPx, and the result pads all four sides of the scroll view
        // equally.
        int paddingPx = NetworkUtils.dpToPx(padding);
        this.scrollView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    protected TextView setLinkifiedMessage(CharSequence charSequence, boolean linksClickable) {
        TextView textView = (TextView) setTextAndShow(R.id.message, charSequence);
        if (linksClickable) {
            // LinkMovementMethod makes clickable spans in the text respond to taps; without it,
            // links are drawn but do nothing.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return textView;
    }

    protected TextView setMessage(CharSequence charSequence) {
        return (TextView) setTextAndShow(R.id.message, charSequence);
    }

    public TextView setFormattedMessage(String message, int resId, TextStyleSpan textStyleSpan, TextStyleSpan textStyleSpan2) {
        String string = getString(resId);
        // The message, the resource string and both spans go to highlightText only when the
        // message and the string are both non-empty; otherwise the message is shown as plain text.
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(string)) {
            return (TextView) setTextAndShow(R.id.message, TextHighlightUtil.highlightText(message, string, textStyleSpan, textStyleSpan2));
        }
        return (TextView) setTextAndShow(R.id.message, message);
    }

    protected TextView setMessageRes(int resId) {
        return setMessage(getString(resId));
    }

    protected void setNegativeButtonRes(int resId, View.OnClickListener onClickListener) {
        setTextAndShow(R.id.negative_button, getString(resId));
        // The button is looked up again after setTextAndShow has made sure the layout exists.
        findViewById(R.id.negative_button).setOnClickListener(onClickListener);
    }

    protected void setPositiveButton(CharSequence charSequence, View.OnClickListener onClickListener) {
        setTextAndShow(R.id.positive_button, charSequence);
        findViewById(R.id.positive_button).setOnClickListener(onClickListener);
    }

    protected void setPositiveButtonRes(int resId, View.OnClickListener onClickListener) {
        setTextAndShow(R.id.positive_button, getString(resId));
        findViewById(R.id.positive_button).setOnClickListener(onClickListener);
    }

    protected TextView setDialogTitle(CharSequence charSequence) {
        return (TextView) setTextAndShow(R.id.title, charSequence);
    }

    protected TextView setTitleRes(int resId) {
        return (TextView) setTextAndShow(R.id.title, getString(resId));
    }

    protected View setTextAndShow(int viewId, CharSequence charSequence) {
        // Inflating here makes each setter usable before or after onCreate's own inflation. The
        // cast requires viewId to name a TextView or a subclass such as Button.
        inflateLayout();
        View findViewById = findViewById(viewId);
        ((TextView) findViewById).setText(charSequence);
        findViewById.setVisibility(View.VISIBLE);
        return findViewById;
    }

    /**
     * Subclasses override this to inflate a different layout that keeps the same view ids.
     */
    protected int getLayoutId() {
        return R.layout.material_dialog_layout;
    }
}
