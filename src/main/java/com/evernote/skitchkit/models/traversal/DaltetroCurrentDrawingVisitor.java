package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.views.active.ArrowShape;
import com.evernote.skitchkit.views.active.CropAction;
import com.evernote.skitchkit.views.active.ActiveVector;
import com.evernote.skitchkit.views.active.ActiveText;
import com.evernote.skitchkit.views.active.ActiveVectorBase;
import com.evernote.skitchkit.views.active.TransformedStamp;
import com.evernote.skitchkit.views.active.ActiveText2;
import com.evernote.skitchkit.views.active.PendingStamp;
import com.evernote.skitchkit.views.active.TextEditNode;
import com.evernote.skitchkit.views.active.ActiveGroupView;
import com.evernote.skitchkit.views.active.RectDrawingTracker;

/**
 * Visitor over objects that are being drawn or edited right now, one overload per kind.
 */
public interface DaltetroCurrentDrawingVisitor
{
	void execute(ArrowShape shape);

	void execute(CropAction thing);

	void execute(ActiveVector thing);

	void execute(ActiveText thing);

	void execute(ActiveVectorBase thing);

	void execute(TransformedStamp tfStamp);

	void execute(ActiveText2 thing);

	void execute(PendingStamp thing);

	void execute(TextEditNode thing);

	void execute(ActiveGroupView thing);

	void execute(RectDrawingTracker thing);
	
}
