package com.evernote.ui.bubblefield;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field that shows its items as bubbles in front of the input, wrapping onto new rows. Each
 * bubble is inflated from the bubble layout; its R.id.text view shows the item, a BubbleItem binds
 * its own avatar, and a tap on a view with a clickable id reports the item to the action listener.
 * An optional end bubble after the items reports a null item.
 */
public class BubbleField<T> extends WrapLayout {

    /** An item that draws more than its text into its bubble. */
    public interface BubbleItem {
        void bindAvatar(View view);
    }

    /** Hears taps on a bubble (item) or on the end bubble (null item). */
    public interface ActionListener<T> {
        default void onAction(T item, View view) {
            onItemAction(item, view);
        }

        default void onItemAction(T item, View view) {
        }
    }

    private final AutoCompleteTextView input;
    private final List<T> items = new ArrayList<>();
    private final List<Integer> clickableIds = new ArrayList<>();
    private final List<Integer> viewIds = new ArrayList<>();
    private int bubbleLayout;
    private int endBubbleLayout;
    private boolean showEndBubble;
    private ActionListener<T> actionListener;

    public BubbleField(Context context) {
        this(context, null);
    }

    public BubbleField(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new AutoCompleteTextView(context);
        input.setSingleLine(true);
        input.setThreshold(1);
        addView(input, newParams());
    }

    private WrapLayoutParams newParams() {
        WrapLayoutParams params = new WrapLayoutParams(0, 0);
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        return params;
    }

    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        refreshBubbles(false);
    }

    public void setBubbleLayoutResource(int layoutRes) {
        bubbleLayout = layoutRes;
        refreshBubbles(false);
    }

    public void setEndBubble(int layoutRes) {
        endBubbleLayout = layoutRes;
        refreshBubbles(false);
    }

    public void setShowEndBubble(boolean show) {
        showEndBubble = show;
        refreshBubbles(false);
    }

    public boolean isEndBubbleShown() {
        return showEndBubble && endBubbleLayout != 0;
    }

    public void setActionListener(ActionListener<T> listener) {
        actionListener = listener;
    }

    /** Views with this id inside a bubble report taps to the action listener. */
    public void addClickableId(int id) {
        clickableIds.add(id);
    }

    /** Views with this id inside a bubble hand a tap on to the input, so typing goes on there. */
    public void addViewId(int id) {
        viewIds.add(id);
    }

    /** Rebuilds the bubbles from the items; with requestFocus the input takes the focus after. */
    public void refreshBubbles(boolean requestFocus) {
        removeAllViews();
        if (bubbleLayout != 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (T item : items) {
                addView(bindBubble(inflater.inflate(bubbleLayout, this, false), item), newParams());
            }
            if (isEndBubbleShown()) {
                addView(bindBubble(inflater.inflate(endBubbleLayout, this, false), null), newParams());
            }
        }
        addView(input, newParams());
        if (requestFocus) {
            input.requestFocus();
        }
    }

    public void refreshLayout(boolean requestFocus) {
        refreshBubbles(requestFocus);
    }

    private View bindBubble(View bubble, T item) {
        TextView text = bubble.findViewById(R.id.text);
        if (text != null && item != null) {
            text.setText(item.toString());
        }
        if (item instanceof BubbleItem) {
            ((BubbleItem) item).bindAvatar(bubble);
        }
        bindClicks(bubble, bubble, item);
        return bubble;
    }

    private void bindClicks(View root, View view, T item) {
        if (clickableIds.contains(view.getId()) || view == root) {
            view.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onAction(item, v);
                }
            });
        } else if (viewIds.contains(view.getId())) {
            view.setOnClickListener(v -> input.requestFocus());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindClicks(root, group.getChildAt(i), item);
            }
        }
    }

    public EditText getEditText() {
        return input;
    }

    public AutoCompleteTextView getInputField() {
        return input;
    }

    public AutoCompleteTextView getTextView() {
        return input;
    }

    public Editable getText() {
        return input.getText();
    }

    public Editable getInputText() {
        return input.getText();
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    public void setTextHint(String hint) {
        input.setHint(hint);
    }

    public void setImeOptions(int imeOptions) {
        input.setImeOptions(imeOptions);
    }

    /** The input takes e-mail addresses. */
    public void setInputType() {
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setInputVisible(boolean visible) {
        input.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void addTextWatcher(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    public void addBubbleWatcher(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        input.setOnEditorActionListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        input.setOnItemClickListener(listener);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        input.setOnKeyListener(listener);
    }

    public <A extends ListAdapter & Filterable> void setAdapter(A adapter) {
        input.setAdapter(adapter);
    }
}
