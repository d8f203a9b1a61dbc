/*
 * Places a named stamp into the document at the position of a pending stamp, mapped into document
 * coordinates, and can remove it again. The constructor builds the stamp node once with a fresh
 * random GUID, so each operation adds its own distinct node. apply and unapply add and remove that
 * same node, and getAnalyticsString derives a tag from the stamp name.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomStampImpl;
import com.evernote.skitchkit.views.active.PendingStamp;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class StampOperation implements BoundingOperation, Operation {
    private DaltetroDomDocument mDocument;
    private DaltetroDomStamp mStamp;

    private transient RectF domBounds;

    public StampOperation(PendingStamp pendingStamp, app.daltetro.render2.TransformMatrix transform, DaltetroDomDocument document, elbetix.RenderResourceProvider resourceBuilder) {
        DaltetroDomRect frame = pendingStamp.getFrame();
        // The frame is copied before it is transformed, so the pending stamp's own frame keeps its
        // view coordinates.
        DaltetroDomRect transformedFrame = new DaltetroDomRect(frame);
        transform.transformRect(transformedFrame);

        mStamp = new DaltetroDomStampImpl();
        mStamp.setFrame(transformedFrame);
        mStamp.setTailAngleInDegrees(pendingStamp.getTailAngleInDegrees());
        mStamp.setStampName(pendingStamp.getStampName());
        mStamp.setGuid(UUID.randomUUID());
        // resourceBuilder is only checked for null here and throws NullPointerException if it is
        // null; document is not checked, and apply and unapply skip a null one.
        Objects.requireNonNull(resourceBuilder);
        mDocument = document;
        domBounds = transformedFrame.getRectF();
    }

    @Override
    public void apply() {
        if (mDocument != null && mStamp != null) {
            mDocument.add(mStamp);
        }
    }

    @Override
    public String getAnalyticsString() {
        String stampName = mStamp.getStampName();
        if (stampName.equalsIgnoreCase("com.evernote.daltetro.approved")) {
            return "stamp_check";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.exclaim")) {
            return "stamp_bang";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.perfect")) {
            return "stamp_heart";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.question")) {
            return "stamp_question";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.rejected")) {
            return "stamp_x";
        }
        // Names outside the five known ones are returned lowercased with Locale.US, so the tag
        // does not depend on the device's language.
        return stampName.toLowerCase(Locale.US);
    }

    @Override
    public RectF getDomBounds() {
        return this.domBounds;
    }

    @Override
    public void unapply() {
        if (mDocument != null && mStamp != null) {
            mDocument.remove(mStamp);
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
