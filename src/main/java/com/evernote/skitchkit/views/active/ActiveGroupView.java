package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.daltetro.render2.TransformMatrix;

/**
 * A stamp whose label is being typed. The label is kept here until the edit is finished; the
 * operation made from this view then writes it to the stamp, keeping the old label for undo.
 */
public class ActiveGroupView extends TransformedStamp {
    private final String mOldText;
    private String mText;

    public ActiveGroupView(DaltetroDomStamp stamp, TransformMatrix modelToViewMatrix) {
        super(stamp, modelToViewMatrix);
        mOldText = stamp.getText();
        mText = mOldText;
    }

    public String getOldText() {
        return mOldText;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public boolean hasText() {
        return mText != null && !mText.isEmpty();
    }

    /** Stamp labels are one line, so newlines are dropped. */
    @Override
    public void setText(String contents) {
        mText = contents == null ? null : contents.replace("\n", "");
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return false;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return false;
    }
}
