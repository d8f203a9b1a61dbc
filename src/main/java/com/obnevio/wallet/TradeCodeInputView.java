/*
 * Draws a fixed row of square boxes over an EditText and shows one typed character centered in
 * each box, either as the character itself or as "*". The EditText's own cursor is hidden, and a
 * cursor line is drawn in the first empty box instead. onTextChanged caches the text and its
 * length and requests a redraw, and onMeasure sizes the view to fit the boxes exactly.
 * CursorBlinker forces a redraw every 500 ms, and each onDraw flips its flag, so the drawn cursor
 * alternates between shown and hidden.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import display.DisplayUtils;

import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分格显示的交易码输入框
 */

public class TradeCodeInputView extends androidx.appcompat.widget.AppCompatEditText {
    private Paint passwordPaint;
    private int borderColor;
    private float borderWidth;
    private int passwordColor;
    private float boxSize;
    private Paint borderPaint;
    private float boxSpacing;
    private Paint cursorPaint;
    private int cursorHeight;
    private float cursorWidth;
    private List<RectF> boxRects;
    private boolean pwdVisible;
    private int textLength;

    private CursorBlinker cursorBlinker;
    private float textSize;

    /**
     * Cached copy of the current text, written only by onTextChanged and read by onDraw on every
     * frame.
     */
    private String text;
    private TextChangeListener textChangeListener;

    /**
     * The constructor overwrites this default with the codeLength attribute, which falls back to 6
     * rather than 4.
     */
    private int passwordLength = 4;

    public TradeCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textLength = 0;
        pwdVisible = true;

        // These locals are fallback values, used only when the XML leaves the matching attribute
        // unset.
        int borderColor = context.getResources().getColor(R.color.yxcommon_day_ffdedede);
        float borderWidth = DisplayUtils.dpToPx(context, 1);
        float borderRadius = DisplayUtils.dpToPx(context, 2);
        int passwordColor = context.getResources().getColor(R.color.yxcommon_day_ff333333_7);
        float passwordWidth = DisplayUtils.dpToPx(context, 36);
        float passwordRadius = DisplayUtils.dpToPx(context, 2);
        float boxSize = DisplayUtils.dpToPx(context, 36);
        float boxSpacing = DisplayUtils.dpToPx(context, 10);
        float textSize = DisplayUtils.dpToPx(context, 18);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TradeCodeInputView, 0, 0);
        try {
            this.borderColor = attributes.getColor(R.styleable.TradeCodeInputView_codeBorderColor, borderColor);
            this.borderWidth = attributes.getDimension(R.styleable.TradeCodeInputView_codeBorderWidth, borderWidth);
            borderRadius = attributes.getDimension(R.styleable.TradeCodeInputView_codeBorderRadius, borderRadius);
            this.passwordLength = attributes.getInt(R.styleable.TradeCodeInputView_codeLength, 6);
            this.passwordColor = attributes.getColor(R.styleable.TradeCodeInputView_codeDotColor, passwordColor);
            passwordWidth = attributes.getDimension(R.styleable.TradeCodeInputView_codeDotWidth, passwordWidth);
            passwordRadius = attributes.getDimension(R.styleable.TradeCodeInputView_codeDotRadius, passwordRadius);
            this.boxSize = attributes.getDimension(R.styleable.TradeCodeInputView_codeBoxSize, boxSize);
            this.boxSpacing = attributes.getDimension(R.styleable.TradeCodeInputView_codeBoxSpacing, boxSpacing);
            this.textSize = attributes.getDimension(R.styleable.TradeCodeInputView_codeTextSize, textSize);

        } finally {
            // A TypedArray must be recycled after use, so this runs in finally even when reading
            // an attribute throws.
            attributes.recycle();
        }
        cursorWidth = DisplayUtils.dpToPx(context, 1);
        cursorHeight = DisplayUtils.dpToPx(context, 17);
        borderPaint.setStrokeWidth(this.borderWidth);
        borderPaint.setColor(this.borderColor);
        cursorPaint.setColor(getResources().getColor(R.color.yxcommon_day_232293));
        cursorPaint.setStrokeWidth(cursorWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        passwordPaint.setColor(this.passwordColor);
        passwordPaint.setTextSize(this.textSize);
        boxRects = new ArrayList<>();

        // The first run is posted through a Handler. After that, run reschedules itself with
        // View.postDelayed, and nothing in this class removes it.
        Handler poster = new Handler();
        this.cursorBlinker = new CursorBlinker();
        poster.post(this.cursorBlinker);
        // Hides the platform cursor because onDraw draws its own blinking line.
        setCursorVisible(false);

    }

    /**
     * Rounds each glyph's width up before summing, so the result is an int no smaller than the
     * real width. For example, widths 9.2 and 9.7 give 10 + 10 = 20. Null or empty input returns
     * 0.
     */
    public int measureTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;//上取整
    }

    private class CursorBlinker implements Runnable {
        private CursorBlinker() {
        }

        /**
         * Flipped by toggle on every onDraw, not by the timer, so any extra redraw, such as one
         * after a text change, also flips the cursor's phase.
         */
        private boolean cursorVisible = false;

        public boolean toggle() {
            cursorVisible = !cursorVisible;
            return cursorVisible;
        }

        @Override
        public void run() {
            TradeCodeInputView.this.postInvalidate();
            postDelayed(this, Long.valueOf(500));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Box rectangles are rebuilt on every draw. With boxSize 36 px and boxSpacing 10 px, the
        // boxes start at x = 0, 46, 92, and so on, and startX is truncated to int after each step.
        boxRects.clear();
        int startX = (int) 0 + 0;
        int startY = (int) 0 + 0;
        for (int i = 0; i < passwordLength; i++) {
            RectF rectF = new RectF(startX, startY, startX + boxSize, startY + boxSize);
            boxRects.add(rectF);
            canvas.drawRoundRect(rectF, 0f, 0f, borderPaint);
            startX = (int) (startX + boxSize + boxSpacing);
        }
        // The cast binds before the division, so this is integer half the box size (36 px gives
        // 18), the center of the first box.
        startX = (int) boxSize / 2 + startY;
        if (pwdVisible) {
            // Relies on onTextChanged having stored text before the first draw.
            for (int i = 0; i < text.length(); i++) {
                String num = text.substring(i, i + 1);
                // Centers the glyph horizontally by subtracting half its rounded-up width. The
                // baseline at boxSize/2 + textSize/2 puts it at 27 px for a 36 px box and 18 px
                // text.
                float x = startX - (TextUtils.isEmpty(num) ? 0 : measureTextWidth(passwordPaint, num) / 2);
                float y = (float) (boxSize / 2 + textSize / 2);
                canvas.drawText(num, x, y, passwordPaint);
                startX = (int) (startX + boxSize + boxSpacing);
            }
        } else {
            for (int i = 0; i < text.length(); i++) {
                String num = text.substring(i, i + 1);
                float x = startX - (TextUtils.isEmpty(num) ? 0 : measureTextWidth(passwordPaint, "*") / 2);
                // The asterisk's baseline sits 5 px lower than the digits'.
                float y = (float) (boxSize / 2 + textSize / 2 + 5);
                canvas.drawText("*", x, y, passwordPaint);
                startX = (int) (startX + boxSize + boxSpacing);
            }
        }
        if (textLength < passwordLength) {
            // toggle both flips and tests the flag, so the cursor is drawn only on every other
            // frame.
            if (this.cursorBlinker.toggle()) {
                // draw cursor
                int x = (int) boxSize / 2 + startY + textLength * (int) boxSpacing + textLength * (int) boxSize;
                int start = ((int) boxSize -
                        cursorHeight) / 2 + startY;
                // center y of cursorposition
                canvas.drawLine(x, start, x, start + cursorHeight, cursorPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // width of all boxes and the spacing between them
        int width = (passwordLength - 1) * (int) boxSpacing + (int) boxSize * passwordLength;
        setMeasuredDimension(width + 0 * 2
                , (int) boxSize + 0 * 2);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The listener is called before this view stores the new text and length.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
        this.text = text.toString();
        if (this.text.length() > 0) {
            textLength = this.text.length();
        } else {
            textLength = 0;
        }
        // postInvalidate is used because it also works from a non-UI thread.
        postInvalidate();
    }

    /**
     * 设置边框颜色
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        this.borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderRadius(float borderRadius) {
        invalidate();
    }

    /**
     * 设置边框粗细
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        this.borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /**
     * 设置密码颜色
     */
    public void setPasswordColor(int passwordColor) {
        this.passwordColor = passwordColor;
        this.passwordPaint.setColor(passwordColor);
        invalidate();
    }

    /**
     * 设置密码长度
     */
    public void setPasswordLength(int passwordLength) {
        // Changes how many boxes onDraw draws and whether the cursor appears, because it is
        // compared against textLength.
        this.passwordLength = passwordLength;
        invalidate();
    }

    public void setPasswordRadius(float passwordRadius) {
        invalidate();
    }

    /**
     * 设置密码粗细
     */
    public void setPasswordWidth(float mPasswordWidth) {
        this.passwordPaint.setStrokeWidth(mPasswordWidth);
        invalidate();
    }

    public void setPwdVisible(boolean pwdVisible) {
        // There is no invalidate here, so the change appears at the next redraw, which the blinker
        // triggers within about 500 ms.
        this.pwdVisible = pwdVisible;
    }


    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public void setTextLength(int textLength) {
        // Writes the box count, the same field setPasswordLength sets, not textLength.
        this.passwordLength = textLength;
        postInvalidate();
    }

    /**
     * Receives the same arguments as the view's own onTextChanged.
     */
    public interface TextChangeListener {
        void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter);
    }

}
