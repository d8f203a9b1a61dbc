/*
 * Shows pages in a vertical RecyclerView that snaps one page at a time, backed by HuaWeiAdapter,
 * and tracks which page is in view. initView builds the layout manager, the snap helper, the
 * adapter and a scroll listener. When scrolling stops, the snapped child's adapter position
 * becomes currentPosition, and the parent ENInkHuaWeiControl prepares a save, flushes and
 * refreshes its toolbar. setPages writes each unmodified page's strokes to a file before it hands
 * the list to the adapter. The navigation methods only set targetPosition, and
 * scrollToTargetPosition then scrolls there after a short delay.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PageModel;
import com.evernote.eninkcontrol.model.PageNode;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.Stroke;
import geometry.IndexedWeight;
import geometry.Vector3;
import geometry.VectorList;
import ink.pagerender.LayoutRefresher;
import ink.pagerender.PageRenderer;
import app.notebook2.PenKitSerializer;
import logging.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class HuaWeiParentView extends RecyclerView implements PageRenderer {

  /**
   * Height in pixels of one page, taken from the controller's page geometry; while it is still
   * zero, scrollToOffset does nothing.
   */
  private int pageHeight;

  @Override
  public void setRenderMode(int i) {

  }

  @Override
  public void requestRender() {
  }


  @Override
  public void onPause() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void setRect(PURectF puRectF) {
  }

  /**
   * The adapter shows this list. setPages either replaces it or appends one blank page to it, and
   * replaceCurrentPage writes into it at currentPosition.
   */
  private List<Document2> pages = new ArrayList<>();

  /**
   * Display width in pixels, read in initView and passed to PenKitSerializer with each page.
   */
  private int screenWidth = 0;

  public HuaWeiParentView(Context context) {
    super(context);
    initView(context);
  }

  public HuaWeiParentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public HuaWeiParentView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public void addBlankPage() {
    // The new page is appended and made the scroll target, but nothing scrolls until
    // scrollToTargetPosition is called.
    PageModel pageModel = new PageModel(new PUSizeF());
    adapter.addItem(pageModel);
    targetPosition = adapter.getItemCount() - 1;
  }


  public void setPages(List<Document2> pages) {

    // A null or empty argument keeps the current pages and appends one blank page, so there is
    // still at least one page to show.
    if (pages != null && pages.size() > 0) {
      for (int i = 0; i < pages.size(); i++) {
        Document2 document2 = pages.get(i);
        // Pages already marked as modified are kept as they are, and no new file is written for
        // them.
        if (document2.isModified()) {
          continue;
        }
        Context context = getContext();

        int screenWidth = this.screenWidth;
        // 根据粗细进行分类
        Map<IndexedWeight, List<Vector3>> typeMap = new HashMap<>();
        // Strokes are gathered under an IndexedWeight made from the segment count and the stroke
        // width. Null children, non-stroke elements and strokes with an empty path or no segments
        // are skipped.
        for (PageNode pageNode : document2.getElements()) {
          for (InkElement item : pageNode.getChildren()) {
            if (item == null) {
              Logger2.warn(String
                  .format("=========== renderPageSurface: item==null"));
              continue;
            }
            // 获取每条笔画的信息，每条笔画根据color和width进行分类
            if (!item.isStroke()) {
              continue;
            }
            Stroke stroke = (Stroke) item;

            Path path = stroke.getPath();
            if (path == null || path.isEmpty()) {
              continue;
            }
            int index = stroke.getSegmentCount();
            if (index == 0) {
              continue;
            }
            List<Vector3> vector3List = stroke.getHitAreas();
            IndexedWeight indexedWeight = new IndexedWeight(index,
                stroke.getWidth());
            typeMap.put(indexedWeight, vector3List);
          }
        }

        ArrayList<VectorList> allList = new ArrayList<>();

        Set<Map.Entry<IndexedWeight, List<Vector3>>> entrySet = typeMap.entrySet();
        // 遍历每种类型的全部顶点坐标
        for (Map.Entry<IndexedWeight, List<Vector3>> entry : entrySet) {
          IndexedWeight typeAndColor = entry.getKey();
          List<Vector3> vector3List = entry.getValue();

          VectorList vectorList = new VectorList();

          String strColor = "";
          int color = typeAndColor.getIndex();
          StringBuffer buffer = new StringBuffer();

          // Each channel is written as two hex digits; for example, red 10, green 0 and blue 255
          // give "#0a00ff".
          String strR = Integer.toHexString(Color.red(color));
          String strG = Integer.toHexString(Color.green(color));
          String strB = Integer.toHexString(Color.blue(color));
          if (strR.length() == 1) {
            strR = "0".concat(strR);
          }
          if (strG.length() == 1) {
            strG = "0".concat(strG);
          }
          if (strB.length() == 1) {
            strB = "0".concat(strB);
          }
          strColor = buffer.append("#").append(strR).append(strG).append(strB).toString();
          // The hex string is matched against three known values, each mapped to a replacement
          // colour, and any other value falls back to the default.
          if ("#0069bc".equals(strColor)) {
            color = Color.parseColor("#00AAEE");
          } else if ("#d4261b".equals(strColor)) {
            color = Color.parseColor("#FA2A2D");
          } else if ("#1ea77b".equals(strColor)) {
            color = Color.parseColor("#47CC47");
          } else {
            // 默认黑色
            color = Color.parseColor("#191918");
          }
          // Each map entry becomes one VectorList that holds that entry's hit-area points.
          vectorList.addItems(vector3List);
          allList.add(vectorList);
        } // end for

        try {
          // Each page gets one file in app-private storage, named from the document name, and a
          // later call for the same name writes to the same file. On any failure the error is
          // logged and the page keeps whatever file it had before.
          File file = new File(context.getFilesDir(), "penkit_tmp_" + document2.getName() + ".txt");
          PenKitSerializer.serialize(new FileOutputStream(file), allList, screenWidth);
          document2.setFile(file);
        } catch (Exception e) {
          Logger2.error("HuaWeiParentView e = " + e.getMessage());
        }
      }
      // The caller's list itself is kept, not a copy.
      this.pages = pages;
    } else {
      PageModel pageModel = new PageModel(new PUSizeF());
      this.pages.add(pageModel);
    }
    adapter.setItems(this.pages);
  }


  public void scrollToTargetPosition() {
    // The scroll goes to whatever targetPosition holds when the posted task runs 60 ms later, not
    // to its value at the time of this call.
    handler.postDelayed(() -> {
      smoothScrollToPosition(targetPosition);
    }, 60);
  }

  private LinearLayoutManager layoutManager;
  private Handler handler;
  private PageController controller;
  private PageCanvasRenderer renderer;
  private PagerSnapHelper snapHelper;
  /**
   * Adapter position of the page in view. It is updated when scrolling stops, by getCurrentView
   * and by scrollToOffset, and is read by the first/last checks and by replaceCurrentPage.
   */
  private int currentPosition = 0;
  /**
   * Page to scroll to next; addBlankPage and the move methods set it, and scrollToTargetPosition
   * uses it.
   */
  private int targetPosition = 0;

  public HuaWeiView getCurrentView() {
    // The snap helper returns the child that snapping settles on, and as a side effect its adapter
    // position is cached as currentPosition.
    HuaWeiView huaWeiView = (HuaWeiView) snapHelper.findSnapView(layoutManager);
    currentPosition = this.getChildAdapterPosition(huaWeiView);
    return huaWeiView;
  }


  void initView(Context context) {
    handler = new Handler();

    screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    // Overrides smooth scrolling so that each scroll step is timed at a fixed 500 ms, whatever the
    // distance dx.
    layoutManager = new LinearLayoutManager(context) {
      @Override
      public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
            new LinearSmoothScroller(recyclerView.getContext()) {
              @Override
              protected int calculateTimeForScrolling(int dx) {
                return 500;
              }
            };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
      }
    };
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    this.setLayoutManager(layoutManager);
    snapHelper = new PagerSnapHelper();
    // After each drag or fling, PagerSnapHelper settles the list on a single page.
    snapHelper.attachToRecyclerView(this);
    this.setNestedScrollingEnabled(false);

    snapHelper.findSnapView(layoutManager);

    // A ParentViewRef to this view serves as the adapter's StepCallback.
    adapter = new HuaWeiAdapter(getContext(), new ParentViewRef(this));
    this.setAdapter(adapter);

    this.addOnScrollListener(new OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        //当滚动停止，这个时候，获取的就可以刷新后的状态
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // This view must sit directly inside an ENInkHuaWeiControl, or the casts below throw
          // ClassCastException.
          HuaWeiView huaWeiView = (HuaWeiView) snapHelper.findSnapView(layoutManager);
          currentPosition = recyclerView.getChildAdapterPosition(huaWeiView);
          ((ENInkHuaWeiControl) getParent()).onPrepareSave();
          ((ENInkHuaWeiControl) getParent()).flush();
          ((ENInkHuaWeiControl) getParent()).refreshToolbar();
        }
      }
    });

  }

  private HuaWeiAdapter adapter;


  public boolean isLastPage() {
    // This compares the cached currentPosition, so the answer is only as fresh as the last scroll
    // stop, getCurrentView call or scrollToOffset call.
    if (currentPosition == adapter.getItemCount() - 1) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isFirstPage() {
    if (currentPosition == 0) {
      return true;
    } else {
      return false;
    }
  }


  public void replaceCurrentPage(Document2 document2) {
    // The page list entry is replaced without notifying the adapter, so the row shows the new page
    // only after it is bound again.
    pages.set(currentPosition, document2);
  }


  public void moveToNextPage() {
    // At either end no target is set, and the parent only prepares a save. Otherwise the target
    // becomes the neighbouring page, for example page 2 to 3, and the move still needs
    // scrollToTargetPosition.
    if (isLastPage()) {
      ((ENInkHuaWeiControl) getParent()).onPrepareSave();
    } else {
      targetPosition = (currentPosition + 1);
    }
  }

  public void moveToPreviousPage() {
    if (isFirstPage()) {
      ((ENInkHuaWeiControl) getParent()).onPrepareSave();
    } else {
      targetPosition = (currentPosition - 1);
    }
  }


  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (renderer != null) {
      Objects.requireNonNull(renderer);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (renderer != null) {
      renderer.clearTiles();
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (renderer != null) {
      renderer.drawPages(new Canvas());
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Only a real size change resizes the renderer and rereads the page height from the
    // controller.
    if (changed) {
      if (renderer != null) {
        renderer.onSurfaceChanged(getWidth(), getHeight());
      }
      if (controller != null && controller.pageGeometry != null) {
        this.pageHeight = controller.pageGeometry.viewportHeight;
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // A LayoutRefresher runs 200 ms after every focus change, whether focus was gained or lost.
    handler.postDelayed(new LayoutRefresher(this), 200);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // The list never intercepts touches, so children get every event first and the list only sees
    // what they leave unhandled.
    return false;
  }


  public static final int DEFAULT_VALUE = 0;

  public void scrollToOffset(int scrollY) {
    // With no known page height, the division below would fail, so the call is ignored.
    if (pageHeight == DEFAULT_VALUE) {
      return;
    }
    // The page index is the absolute offset divided by the page height and rounded down. For
    // example, 2500 px with 1000 px pages gives page 2, and -2500 gives page 2 as well; the list
    // then jumps there without animation.
    currentPosition = Math.abs(scrollY) / pageHeight;
    scrollToPosition(currentPosition);
    ((ENInkHuaWeiControl) getParent()).onPrepareSave();
    ((ENInkHuaWeiControl) getParent()).flush();
    ((ENInkHuaWeiControl) getParent()).refreshToolbar();
  }

  @Override
  public void setController(PageController controller) {
    // Also builds a new PageCanvasRenderer for this view and reads the page height. Both the
    // controller and its pageGeometry must be non-null here.
    this.controller = controller;
    renderer = new PageCanvasRenderer(this.controller, this);
    this.pageHeight = this.controller.pageGeometry.viewportHeight;
  }
}
