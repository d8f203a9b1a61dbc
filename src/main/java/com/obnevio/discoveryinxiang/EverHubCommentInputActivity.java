/*
 * Full-screen comment editor for an EverHub item. newIntent builds the launch Intent from a guid
 * and an optional reply target. Drafts live in a process-wide LRU cache under the key
 * guid+replyName+replyId: they are restored into the field on create and written back on destroy.
 * While typing, afterTextChanged shows an over-limit counter and enables the done button only for
 * non-empty text. Done returns the text as the result Intent's data Uri together with the cache
 * key, so the caller can pass that key to clearDraft. The expand icon animates the input's height
 * between a fixed 100dp and a height derived from window insets.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import display.DisplayUtils;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

public class EverHubCommentInputActivity extends LockableActivity implements View.OnClickListener,
        OnApplyWindowInsetsListener, TextWatcher {

    private String replyName;
    private String replyId;
    EditText commentInput;
    private ImageView expandIcon;
    private TextView doneView;
    private TextView counterView;
    private boolean expanded;
    private int expandedHeight;
    private int collapsedHeight;
    private String guid;

    /**
     * Shared by every instance for the life of the process. sizeOf is not overridden, so the 1024
     * limit counts entries, and the least recently used draft is evicted past 1024 keys.
     */
    private static LruCache<String, String> draftCache = new LruCache<>(1024);

    /**
     * Empty or null reply name and id are left out, so onCreate reads them back as null.
     */
    public static Intent newIntent(Context context, String guid, String replyName, String replyId) {
        Intent intent = new Intent();
        intent.setClass(context, EverHubCommentInputActivity.class);
        intent.putExtra("GUID", guid);
        if (!TextUtils.isEmpty(replyName)) {
            intent.putExtra("REPLY_NAME", replyName);
        }
        if (!TextUtils.isEmpty(replyId)) {
            intent.putExtra("REPLY_ID", replyId);
        }
        return intent;
    }

    /**
     * Counts chars, so 2000 passes and 2001 is over the limit.
     */
    private boolean exceedsCapacity() {
        Editable content = commentInput.getText();
        return content != null && content.length() > 2000;
    }

    /**
     * Null parts concatenate as the text "null", e.g. guid "g1" with no reply gives "g1nullnull".
     * onCreate, onDestroy and the done result all rebuild this same key, so they must stay in
     * step.
     */
    private String cacheKey() {
        return guid + replyName + replyId;
    }

    public static void clearDraft(String key) {
        draftCache.remove(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ever_hub_comment_input_activity);

        collapsedHeight = DisplayUtils.dpToPx(this, 100.0F);

        commentInput = (EditText) findViewById(R.id.et_input);
        expandIcon = (ImageView) findViewById(R.id.input_expand);
        doneView = (TextView) findViewById(R.id.input_done);
        counterView = (TextView) findViewById(R.id.txt_alert_counter);

        replyName = getIntent().getStringExtra("REPLY_NAME");
        replyId = getIntent().getStringExtra("REPLY_ID");
        guid = getIntent().getStringExtra("GUID");
        if (!TextUtils.isEmpty(replyName)) {
            // Names over 20 characters are cut to their first 20 and use a separate hint string.
            if (replyName.length() > 20) {
                commentInput.setHint(getString(R.string.comment_reply_long_nick_name, replyName.substring(0, 20)));
            } else {
                commentInput.setHint(getString(R.string.comment_reply, replyName));
            }
        }

        findViewById(R.id.cover).setOnClickListener(this);
        expandIcon.setOnClickListener(this);
        doneView.setOnClickListener(this);
        doneView.setEnabled(false);
        doneView.setAlpha(0.3f);
        // Registered before the draft is restored, so setText below runs afterTextChanged and a
        // restored draft enables done and the counter.
        commentInput.addTextChangedListener(this);
        commentInput.requestFocus();
        String cache = draftCache.get(cacheKey());
        if (!TextUtils.isEmpty(cache)) {
            commentInput.setText(cache);
            commentInput.setSelection(cache.length());// 光标置于最后
        }
        KeyboardUtils.showKeyboard(this, commentInput);
        // expandedHeight stays 0 until insets arrive, and Math.max in onClick then keeps the
        // expand target at collapsedHeight.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        commentInput.removeTextChangedListener(this);
        // Only non-empty text is stored; if the field is emptied, put is skipped and any earlier
        // draft under this key stays cached.
        if (commentInput.getText() != null && !TextUtils.isEmpty(commentInput.getText().toString())) {
            draftCache.put(cacheKey(), commentInput.getText().toString());
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // E.g. a 2000px screen, 80px top inset, 900px bottom inset and 108dp = 324px at 3x density
        // give 696px.
        expandedHeight = NetworkUtils.getScreenHeight() - insets.getSystemWindowInsetBottom() - insets.getSystemWindowInsetTop() -
                DisplayUtils.dpToPx(this, 108.0F);
        return insets;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_done:
                // Over-limit text stays in the field and only a toast is shown.
                if (exceedsCapacity()) {
                    ToastUtils.makeResourceToast(R.string.comments_capacity_warning, Toast.LENGTH_LONG).show();
                    return;
                }
                String result = commentInput.getText().toString();
                if (!TextUtils.isEmpty(result)) {
                    Intent intent = new Intent();
                    // The caller reads the comment back with getData; LRU_KEY lets it drop the
                    // draft once the comment is handled.
                    Uri uri = Uri.parse(result);
                    intent.setData(uri);
                    intent.putExtra("LRU_KEY", cacheKey());
                    setResult(android.app.Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.input_expand:
                // The icon is picked from the state before the toggle below, so collapsing shows
                // the expand icon.
                expandIcon.setImageResource(expanded ? R.drawable.ic_everhub_comment_expand : R.drawable.ic_everhub_comment_fold);
                // Starts from the current measured height, so a tap mid-animation continues from
                // the partial height.
                final ValueAnimator animator = ValueAnimator.ofInt(commentInput.getHeight(),
                        expanded ? collapsedHeight : Math.max(collapsedHeight, expandedHeight));
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator());
                final ViewGroup.LayoutParams params = commentInput.getLayoutParams();
                animator.addUpdateListener(new HeightAnimatorUpdateListener(this, params));
                animator.start();
                // Flipped at once, not when the animation ends, so quick repeated taps alternate
                // targets.
                expanded = !expanded;
                break;
            case R.id.cover:
                // Leaves with no result set; onDestroy still saves the draft.
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (exceedsCapacity()) {
            counterView.setVisibility(View.VISIBLE);
            // E.g. 2013 characters shows "-13".
            counterView.setText("-".concat(String.valueOf(editable.length() - 2000)));
        } else {
            counterView.setVisibility(View.GONE);
        }

        // 评论没内容时，完成按钮变为失效状态
        if (editable == null || editable.length() == 0) {
            doneView.setEnabled(false);
            doneView.setAlpha(0.3f);
        } else {
            doneView.setEnabled(true);
            doneView.setAlpha(1f);
        }
    }

}
