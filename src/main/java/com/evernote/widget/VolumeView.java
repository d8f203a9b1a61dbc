package com.evernote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording panel's level meter. Each setVolume (0 to 1) adds a bar on the right and older bars
 * move left; addMark draws a mark line at the newest bar and removeMark takes the newest mark away.
 * While paused no level is added; reset clears bars and marks.
 */
public class VolumeView extends View {

    private static final int MAX_LEVELS = 400;

    private final List<Float> levels = new ArrayList<>();
    /** Each mark is the number of levels added before it, so it moves left with its bar. */
    private final List<Integer> marks = new ArrayList<>();
    private int levelCount;
    private boolean paused;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float barGap;

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 3 * density;
        barGap = 2 * density;
        barPaint.setColor(0xFF2DBE60);
        markPaint.setColor(0xFFFF8A00);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setVolume(float volume) {
        if (paused) {
            return;
        }
        levels.add(Math.max(0f, Math.min(1f, volume)));
        levelCount++;
        if (levels.size() > MAX_LEVELS) {
            levels.remove(0);
        }
        invalidate();
    }

    public void addMark() {
        marks.add(levelCount);
        invalidate();
    }

    public void removeMark() {
        if (!marks.isEmpty()) {
            marks.remove(marks.size() - 1);
            invalidate();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void reset() {
        levels.clear();
        marks.clear();
        levelCount = 0;
        paused = false;
        invalidate();
    }

    /** Takes the width it is offered (a wrap_content meter fills its row) and 48dp of height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * density) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = barWidth + barGap;
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float middle = top + height / 2f;
        for (int i = levels.size() - 1, n = 0; i >= 0; i--, n++) {
            float x = right - (n + 1) * step;
            if (x < getPaddingLeft()) {
                break;
            }
            float half = Math.max(barWidth / 2f, levels.get(i) * height / 2f);
            canvas.drawRect(x, middle - half, x + barWidth, middle + half, barPaint);
        }
        for (int mark : marks) {
            float x = right - (levelCount - mark) * step;
            if (x >= getPaddingLeft()) {
                canvas.drawLine(x, top, x, top + height, markPaint);
            }
        }
    }
}
