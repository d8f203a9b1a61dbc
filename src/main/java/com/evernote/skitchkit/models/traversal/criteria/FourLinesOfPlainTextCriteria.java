package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomText;

/**
 * Met when some paragraph text runs to four lines or more: long notes read better on their pages
 * than cut into a summary.
 */
public class FourLinesOfPlainTextCriteria implements SkitchDomCriteria {
    private static final int LINES = 4;
    private boolean met;

    @Override
    public void visit(DaltetroDomNode node) {
        if (node instanceof DaltetroDomText) {
            DaltetroDomText text = (DaltetroDomText) node;
            if (text.getTextStyle() == DaltetroDomText.TextStyle.PARAGRAPH_TEXT && text.getText() != null
                    && text.getText().split("\n", -1).length >= LINES) {
                met = true;
            }
        }
    }

    @Override
    public boolean isCriteriaMet() {
        return met;
    }
}
