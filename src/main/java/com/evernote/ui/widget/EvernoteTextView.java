package com.evernote.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashSet;

/**
 * A text view that, when a suffix is set through {@link #setText(String, String)} and an ellipsize mode is
 * active, ellipsizes the text before the suffix so that the suffix stays visible.
 */
public class EvernoteTextView extends AppCompatTextView {

    /**
     * Set only by setText(String, String). onMeasure applies it only while the current text still
     * ends with this suffix.
     */
    private String suffixText;
    /**
     * A set, so the same listener is held and called once. The listeners run after the regular
     * click handling.
     */
    private HashSet<OnClickListener> clickListeners = new HashSet<OnClickListener>();
    private SpannableStringBuilder ellipsizedText = new SpannableStringBuilder();

    public EvernoteTextView(Context context) {
        super(context);
    }

    public EvernoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (suffixText != null && suffixText.length() > 0 && getEllipsize() != null
                && getText().toString().endsWith(suffixText)) {
            // Ellipsize the text in front of the suffix so the suffix remains visible
            Layout layout = getLayout();
            CharSequence text = getText();
            int suffixStart = text.length() - suffixText.length();
            ellipsizedText.clear();
            ellipsizedText.append(suffixText);
            float suffixSize = Layout.getDesiredWidth(ellipsizedText, layout.getPaint());
            // At most getMaxLines() lines count toward the available width.
            int linesSize = layout.getLineCount() >= getMaxLines() ? getMaxLines() : layout.getLineCount();
            float textWidth = 0;
            // Available width is the width of every counted line but the last, plus the full
            // layout width for the last line. Example: two lines, line 0 at 180 px and a layout
            // width of 200 give 380.
            for (int i = 0; i < linesSize - 1; i++) {
                textWidth += getLayout().getLineWidth(i);
            }
            textWidth += getLayout().getWidth();
            if (textWidth > suffixSize) {
                CharSequence fullText = text.subSequence(0, suffixStart);
                CharSequence ellipsizedFullText = TextUtils.ellipsize(fullText, layout.getPaint(), textWidth - suffixSize, getEllipsize());
                // The text is replaced only when something was cut. The new text still ends with
                // the suffix, so later measures start from the shorter text.
                if (ellipsizedFullText.length() < fullText.length()) {
                    // Ellipsize has been used, set the new text
                    ellipsizedText.clear();
                    ellipsizedText.append(ellipsizedFullText).append(text, suffixStart, text.length());
                    setText(ellipsizedText);
                }
            } else {
                // The suffix alone does not fit, so apply the basic ellipsize method to the whole text
                setText(TextUtils.ellipsize(text, layout.getPaint(), textWidth, getEllipsize()));
            }
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        for (OnClickListener listener : clickListeners) {
            listener.onClick(EvernoteTextView.this);
        }
        return result;
    }

    /**
     * Sets the text followed by a suffix that is kept visible when the text is ellipsized.
     *
     * @param text       The text to set to the view
     * @param suffixText The text appended after the text
     */
    public void setText(String text, String suffixText) {
        this.suffixText = suffixText;
        setText(text);
        if (this.suffixText != null) {
            append(this.suffixText);
        }
    }
}
