/*
 * An EditText whose own text and background are fully transparent, so that only the selection
 * highlight is visible. All three constructors apply the same style. onMeasure ignores the
 * parent's constraints. Every selection change is passed to an optional listener along with the
 * selected substring.
 */
package com.evernote.skitchkit.views.active;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import drawing.CanvasColor;

import com.evernote.skitchkit.models.DaltetroDomColor;

@SuppressLint("AppCompatCustomView")
public class TransparentEditText extends EditText {

    /**
     * Stays null until setSelectionListener is called; while it is null, selection changes are not
     * reported.
     */
    private TextEditor.SelectionListener selectionListener;

    public TransparentEditText(Context context) {
        super(context);
        applyTransparentStyle();
    }

    public TransparentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTransparentStyle();
    }

    public TransparentEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTransparentStyle();
    }

    void applyTransparentStyle() {
        // Stops the keyboard from opening its full-screen extracted editing view, which would show
        // the text this field hides.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setHorizontallyScrolling(true);
        setTextColor(Color.TRANSPARENT);
        setBackgroundColor(Color.argb(0x0, 0x0, 0x0, 0x0));
        // A translucent blue highlight with alpha 102 of 255, roughly 40 percent, so the selection
        // stays visible while the text does not.
        setHighlightColor(Color.argb(102, 50, 81, 229));
        setPadding(0, 0, 0, 0);
        setIncludeFontPadding(false);
        setLineSpacing(0f, 1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec of 0 is UNSPECIFIED mode with size 0, so the view sizes itself to its
        // content whatever space the parent offers.
        super.onMeasure(0, 0);
    }

    public void setFillColor(CanvasColor color) {
    }

    public void setStrokeColor(DaltetroDomColor color) {
    }

    @Override
    protected void onSelectionChanged(final int selStart, final int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            // Uses min and max because the selection start can lie after its end when text is
            // selected backwards; selStart 7 and selEnd 3 give substring(3, 7).
            String selectedText = getText().toString().substring(Math.min(selStart, selEnd),
                    Math.max(selStart, selEnd));
            selectionListener.onTextSelected(selStart, selEnd, selectedText);
        }
    }


    public void setSelectionListener(final TextEditor.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

}
