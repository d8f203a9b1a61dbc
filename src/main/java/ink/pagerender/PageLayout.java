/*
 * Lays out a document page inside a view. A subclass reports design-space bounds through
 * computeLayoutBounds: a design size, margins, a gap inset and tool rectangles. layoutPage scales
 * the page to fit the view, derives content, page and notebook rectangles, moves tool rectangles
 * to match, normalizes the gap rectangle, and builds the page, inverse, template and scale
 * matrices. The viewport and page-size inputs are cached, so a repeated call with the same
 * arguments does nothing. subtractMargins reuses the subclass bounds to shrink a size by the
 * margins.
 */
package ink.pagerender;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.obnevio.oldEverTask.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class PageLayout {

    Context context;
    /**
     * Mode 2 makes the page fill the available width (or height when rotated), with an optional
     * height cap. Any other value fits the whole page by aspect ratio.
     */
    int layoutMode = 1;
    /**
     * Height cap used in mode 2 as a multiple of the view height; a value of zero or less disables
     * it.
     */
    float maxRatio = 2f;
    /**
     * When false, layoutPage treats every call as not rotated.
     */
    boolean fitToPage = true;

    public PageLayout(Context context) {
        this.context = context;
    }

    /**
     * 画布区域
     */
    public int layoutHeight;
    public int layoutWidth;

    /**
     * 笔记本区域
     */
    public Rect notebookRect = new Rect();
    /**
     * -1 acts as a sentinel, so the first layoutPage call always misses the cache.
     */
    public int viewportWidth = -1;
    public int viewportHeight = -1;

    /**
     * 画布区域
     */
    public Rect contentRect = new Rect();
    /**
     * 横向
     */
    public boolean rotated;

    public float pixelSize;
    public Rect pageRect = new Rect();
    public PUSizeF docSize = new PUSizeF();
    public int templateId;

    public Matrix pageMatrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    public Matrix templateMatrix = new Matrix();
    public Matrix scaleMatrix = new Matrix();

    /**
     * 按钮区域
     */
    public Map<String, Rect> pageToolRects = new HashMap<>();

    /**
     * 背景线条
     */
    public int linedTextureId = R.raw.lined_texture;

    /**
     * 按视图尺寸归一化的视图区域
     */
    public PURectF normalizedViewRect = new PURectF();

    /**
     * 按页面尺寸归一化的视图区域
     */
    public PURectF normalizedPageRect = new PURectF();

    /**
     * @param portrait        是否为竖版
     * @param outSize         文档预留区域
     * @param outMargin       文档内边距
     * @param outPageGap      按钮等区域
     * @param outPageToolRect 按钮区域
     */
    public abstract void computeLayoutBounds(boolean portrait, Point outSize, Rect outMargin, Rect outPageGap, Map<String, Rect> outPageToolRect);

    /**
     * With the InkPageLayout values, a right-margin coordinate of 118 on a 128 width means 10 is
     * taken off size.x. No tool map is passed, so pageToolRects is left unchanged.
     */
    public void subtractMargins(PUSizeF size, boolean rotated) {
        Point viewSize = new Point();
        Rect viewMargin = new Rect();
        computeLayoutBounds(rotated, viewSize, viewMargin, new Rect(), null);

        int viewWidth = viewSize.x;
        int viewHeight = viewSize.y;
        int leftMargin = viewMargin.left;
        int topMargin = viewMargin.top;
        int rightMargin = viewWidth - viewMargin.right;
        int bottomMargin = viewHeight - viewMargin.bottom;

        size.x -= leftMargin + rightMargin;
        size.y -= topMargin + bottomMargin;
    }

    /**
     * 根据当前给定的页面数据做出页面布局调整。
     *
     * @param pageWidth  页面宽
     * @param pageHeight 页面高
     * @param viewWidth  视图宽
     * @param viewHeight 视图高
     * @param portrait   是否为竖版
     * @return 始终为 true
     */
    public boolean layoutPage(float pageWidth, float pageHeight, int viewWidth, int viewHeight, boolean portrait) {
        // The early return compares the new inputs with those stored at the end of the last full
        // layout.
        PUSizeF pageSize = new PUSizeF(pageWidth, pageHeight);

        // 如果之前布局依然有效
        if ((portrait == rotated
                && viewWidth == viewportWidth
                && viewHeight == viewportHeight
                && pageSize.equals(docSize)
        )) {
            return true;
        }

        Point viewSize = new Point();
        Rect viewMargin = new Rect();

        Rect pageViewRect = new Rect();

        // The subclass refills pageToolRects with design-space rectangles, which the loop below
        // then changes in place. A repeated layout therefore depends on this call resetting them.
        computeLayoutBounds(portrait, viewSize, viewMargin, pageViewRect, pageToolRects);

        if (!fitToPage) {
            portrait = false;
        }

        int viewWidth2 = viewSize.x;
        int viewHeight2 = viewSize.y;
        int leftMargin = viewMargin.left;
        int topMargin = viewMargin.top;
        int rightMargin = viewWidth2 - viewMargin.right;
        int bottomMargin = viewHeight2 - viewMargin.bottom;

        // 在留出页边距空间之后，剩余多少空间用于页面内容
        int adjustHorizontalPageSize = viewWidth - rightMargin;
        int adjustVerticalPageSize = viewHeight - bottomMargin;
        //初始化布局矩形
        Rect layoutRect = new Rect();
        float scale;
        if (layoutMode != 2) {
            layoutRect.set(leftMargin, topMargin, adjustHorizontalPageSize, adjustVerticalPageSize);
            final float windowWidth;
            final float windowHeight;
            // When rotated, the page's x axis runs along the view height, so the window dimensions
            // are swapped before the aspect-ratio comparison.
            if (portrait) {
                windowWidth = layoutRect.height();
                windowHeight = layoutRect.width();
            } else {
                windowWidth = layoutRect.width();
                windowHeight = layoutRect.height();
            }

            // fill width or height,depending on page and view aspect ratio
            if ((pageSize.x / pageSize.y > windowWidth / windowHeight)) {
                layoutHeight = (int) (pageSize.y * windowWidth / pageSize.x + 0.5f);
                layoutWidth = (int) windowWidth;
                scale = windowWidth / pageSize.x;
                if (portrait) {
                    layoutRect.left = layoutRect.right - layoutHeight;
                } else {
                    layoutRect.top = layoutRect.bottom - layoutHeight;
                }
            } else {
                layoutWidth = (int) (pageSize.x * windowHeight / pageSize.y + 0.5f);
                layoutHeight = (int) windowHeight;
                scale = windowHeight / pageSize.y;
                if (portrait) {
                    layoutRect.top = layoutRect.bottom - layoutWidth;
                } else {
                    layoutRect.right = layoutRect.left + layoutWidth;
                }
            }
        } else {
            layoutRect.set(leftMargin, topMargin, adjustHorizontalPageSize, adjustVerticalPageSize);

            // When rotated in mode 2, the page height maps onto the full layout width.
            if (portrait) {
                layoutHeight = layoutRect.width();
                layoutWidth = (int) (pageSize.x * layoutHeight / pageSize.y);
                scale = (float) layoutHeight / pageSize.y;
                layoutRect.right = layoutRect.left + layoutWidth;
            } else {
                layoutWidth = layoutRect.width();
                layoutHeight = (int) (pageSize.y * layoutWidth / pageSize.x);
                // The cap shrinks the width by the ratio of the limit to the needed height. With
                // maxRatio 2, viewHeight 500 and 1400 + 100 needed, the width is multiplied by
                // 1000/1500. With right at 1000 and the new width at 600, the rectangle then runs
                // from 200 to 800.
                if (maxRatio > 0 && (layoutHeight + topMargin + bottomMargin > maxRatio * viewHeight)) {
                    layoutWidth = (int) (maxRatio * viewHeight / (layoutHeight + topMargin + bottomMargin) * layoutWidth);
                    layoutRect.left = (layoutRect.right - layoutWidth) / 2;
                    layoutRect.right = layoutRect.left + layoutWidth;
                    layoutHeight = (int) (layoutWidth * pageSize.y / pageSize.x);
                }

                scale = (float) layoutWidth / pageSize.x;
                layoutRect.bottom = layoutRect.top + layoutHeight;
            }
        }

        // pageRect is the layout rectangle grown back out by the margins, in view pixels.
        pageRect.set(
                layoutRect.left - leftMargin, layoutRect.top - topMargin,
                layoutRect.right + rightMargin, layoutRect.bottom + bottomMargin);

        // These values are how much larger the laid-out page is than the design size.
        // Tool-rectangle edges past the gap inset move by this amount.
        int viewWidthDiff = pageRect.width() - viewWidth2;
        int viewHeightDiff = pageRect.height() - viewHeight2;

        contentRect.set(layoutRect);

        // 按钮区域动态调整
        for (Rect rect : pageToolRects.values()) {
            if (rect.isEmpty()) {
                //跳过空区域
            } else {
                // Edges left of or at the gap's left (or top) stay fixed, and later edges stretch
                // with the page. With InkPageLayout's (20,40,61,60) and gap 60, only the right
                // edge 61 moves. With a 1000-wide pageRect it becomes 61 + 872 = 933, before the
                // offset by the pageRect origin.
                if (rect.left > pageViewRect.left) {
                    rect.left += viewWidthDiff;
                }
                if (rect.right > pageViewRect.left) {
                    rect.right += viewWidthDiff;
                }
                if (rect.top > pageViewRect.top) {
                    rect.top += viewHeightDiff;
                }
                if (rect.bottom > pageViewRect.top) {
                    rect.bottom += viewHeightDiff;
                }
                rect.offset(pageRect.left, pageRect.top);
            }
            // Any rectangle, including an empty one, whose top is below half the page height is
            // moved up by a full page height.
            if (rect.top > pageRect.height() / 2) {
                rect.offsetTo(rect.left, rect.top - pageRect.height());
            }
        }

        // The gap rectangle is read as insets: left and top are offsets, while right and bottom
        // are subtracted from the design size.
        Rect viewRect = new Rect(pageViewRect.left, pageViewRect.top, viewWidth2 - pageViewRect.right, viewHeight2 - pageViewRect.bottom);
        /// normalize viewRect by view size -> normalizedViewRect, by pageRect size -> normalizedPageRect
        normalizedViewRect.left = (float) viewRect.left / (float) viewWidth2;
        normalizedViewRect.right = (float) viewRect.right / (float) viewWidth2;
        normalizedViewRect.top = (float) viewRect.top / (float) viewHeight2;
        normalizedViewRect.bottom = (float) viewRect.bottom / (float) viewHeight2;

        normalizedPageRect.left = (float) viewRect.left / pageRect.width();
        normalizedPageRect.right = (float) viewRect.right / pageRect.width();
        normalizedPageRect.top = (float) viewRect.top / pageRect.height();
        normalizedPageRect.bottom = (float) viewRect.bottom / pageRect.height();

        // Stores the inputs for the cache check at the top, with rotated holding the value after
        // the fitToPage override.
        rotated = portrait;
        viewportWidth = viewWidth;
        viewportHeight = viewHeight;
        docSize.set(pageSize);

        scaleMatrix.reset();
        // Flips y so the page origin sits at the bottom of the layout. With scale 0.5 and
        // layoutHeight 700, page y 0 maps to 700 and page y 1400 maps to 0.
        scaleMatrix.postScale(scale, -scale);
        scaleMatrix.postTranslate(0f, layoutHeight);

        if (!portrait) {
            pageMatrix.reset();
            pageMatrix.postScale(scale, scale);
            pageMatrix.postTranslate(contentRect.left, contentRect.top);
            // Matrix.invert leaves inverseMatrix unchanged if pageMatrix is singular, for example
            // when scale is zero.
            pageMatrix.invert(inverseMatrix);
            templateMatrix.reset();
            templateMatrix.postTranslate(contentRect.left, contentRect.top);
        } else {
            pageMatrix.reset();
            // The flip, the -90° rotation and the translation map page point (x, y) to (right −
            // s·y, bottom − s·x). The page origin is at the bottom-right of the layout, x runs
            // upward and y runs leftward.
            pageMatrix.postScale(scale, -scale);
            pageMatrix.postRotate(-90f);
            pageMatrix.postTranslate(layoutRect.right, layoutRect.bottom);
            pageMatrix.invert(inverseMatrix);
            templateMatrix.reset();
            // The template point (x, y) maps to (left + y, bottom − x).
            templateMatrix.postRotate(-90f);
            templateMatrix.postTranslate(contentRect.left, contentRect.bottom);
        }

        notebookRect.set(contentRect);
        // Mirrors contentRect vertically within the view. With viewHeight 1000 and content from
        // 100 to 800, the notebook runs from 200 to 900.
        notebookRect.offsetTo(contentRect.left, viewHeight - contentRect.bottom);

        // Gives page units per layout pixel: a 1400-unit page height over a 1000 px layoutHeight
        // gives 1.4.
        pixelSize = docSize.y / layoutHeight;

        return true;
    }

    @Override
    public String toString() {
        // Values fill the labels in order, so the portrait pair shows layoutWidth and
        // layoutHeight. The pageRect slot shows contentRect, and the notebookRect slot shows
        // pageRect.
        return String.format(Locale.US,
                "PageLayout: \n pixelsize=%.02f  portrait={%d,%d}\n viewSize={%d,%d}\n pageRect={%d,%d,%d,%d}\n  notebookRect={%d,%d,%d,%d}\n  docSize={%.02f,%.02f}",
                pixelSize, layoutWidth, layoutHeight,
                viewportWidth, viewportHeight,
                contentRect.left, contentRect.top, contentRect.right, contentRect.bottom,
                pageRect.left, pageRect.top, pageRect.right, pageRect.bottom,
                docSize.x, docSize.y);
    }
}
