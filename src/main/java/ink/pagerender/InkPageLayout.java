/*
 * Supplies the fixed layout parameters that PageLayout.layoutPage and subtractMargins read. It
 * selects layout mode 2 with no height cap (maxRatio -1), and with fitToPage false the page is
 * always laid out unrotated. It also sets a 128 by 128 design size, margins taken from dimension
 * resources, a fixed gap, a single tool rectangle and a template drawable.
 */
package ink.pagerender;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;

import com.obnevio.oldEverTask.R;

import java.util.Map;

public class InkPageLayout extends PageLayout {

    public InkPageLayout(Context context) {
        super(context);
    }

    @Override
    public void computeLayoutBounds(boolean portrait, Point outSize, Rect outMargin, Rect outGap, Map<String, Rect> outPageToolRect) {
        layoutMode = 2;
        maxRatio = -1;
        fitToPage = false;
        Resources resource = context.getResources();
        // Adding 0.5 before the int cast rounds the dimension to the nearest pixel, so 12.6
        // becomes 13 and 12.4 becomes 12.
        int leftMargin = (int) (resource.getDimension(R.dimen.inkpage_left_margin) + 0.5f);
        int topMargin = (int) (resource.getDimension(R.dimen.inkpage_top_margin) + 0.5f);
        int rightMargin = (int) (resource.getDimension(R.dimen.inkpage_right_margin) + 0.5f);
        int bottomMargin = (int) (resource.getDimension(R.dimen.inkpage_bottom_margin) + 0.5f);

        outSize.x = 128;
        outSize.y = 128;
        // Right and bottom are stored as coordinates inside the 128 size, not as widths.
        // PageLayout recovers the right margin as outSize.x minus right, so a right margin of 10
        // gives right = 118.
        outMargin.set(leftMargin, topMargin, outSize.x - rightMargin, outSize.y - bottomMargin);
        outGap.set(60, 60, 70, 70);

        // subtractMargins passes null, so the tool map is refilled only from layoutPage, which
        // then shifts the rectangle in place.
        if (outPageToolRect != null) {
            outPageToolRect.clear();
            outPageToolRect.put("PageLayout:PageToolsRect", new Rect(20, 40, 61, 60));
        }

        templateId = R.drawable.naked_page_template;
    }
}
