/*
 * Hosts a render view, a page view and an overlaid pair of fading up/down navigation buttons, and
 * forwards most InkControl callbacks to an owning InkEventListener, returning defaults when no
 * owner is set. setup must run before any navigation or page access, because it creates the page
 * store, loader, queues and the page controller that click handling and getPages cast to
 * PageController. Scrolling goes through the owner's scrollBy and getScrollPosition. After each
 * scroll or click the buttons are refreshed: they are shown or hidden by position, and at the
 * bottom the down button turns into an add-page button. Button fading is driven by a FadeAnimation
 * run on a separate fader view.
 */
package com.evernote.eninkcontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.evernote.eninkcontrol.config.ConfigStore;
import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageCanvasRenderView;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageView;
import com.evernote.eninkcontrol.pageview.PageViewImpl;
import com.obnevio.oldEverTask.R;

import java.lang.reflect.Method;
import java.util.List;

import backend.ErrorReport;
import backend.GaTracker;
import backend.PageBackend;
import logging.Logger2;
import app.notebook2.InkStore;
import app.notebook2.NotebookManager;
import app.notebook2.NotebookStore;
import app.notebook2.OriginalResource;
import app.notebook2.SnapshotQueue;
import app.notebook2.ThumbnailQueue;
import ink.pagerender.InkPageLayout;
import ink.pagerender.PageLayout;
import ink.pagerender.PageRenderer;

/**
 * Hosts the page views and routes their callbacks to the owner.
 */

public class ENInkControl extends RelativeLayout implements InkControl, View.OnClickListener {
  /**
   * Owns this control
   */
  private InkEventListener owner;

  /**
   * The default page size
   */ 
  PUSizeF defaultPageSize = null;

  /**
   * Set while closing; blocks navigation clicks and touches
   */
  boolean closingInProgress = false;

  /**
   * Whether test rendering mode is on
   */
  boolean testRenderingMode = false;
  
  /**
   * Stores the navigation buttons visible/invisible state
   */
  boolean navVisible = true;

  /**
   * Whether hiding the navigation buttons was requested
   */
  boolean hidingRequested = false;

  /**
   * The page list
   */
  public NotebookStore pageList;
  /**
   * This field and the three below are created in setup and stay null before it.
   */
  public NotebookManager pageLoader;
  ThumbnailQueue pageSaver;
  SnapshotQueue pageStateChecker;
  GaTracker gaTracker;

  FadingButton downButton;
  FadingButton upButton;
  View fader;
  
  public PageRenderer renderView;
  public PageView pageView;
  public PageBackend pageController;
  ConfigStore configStore;

  public static final int UNSET = 0;
  
  @Override
  public boolean scrollContentBy(int delta) { return false; }

  @Override
  public boolean isReadOnly() {
    // Without an owner the control reports itself as editable.
    if (owner != null)
      return owner.isReadOnly();
    return false;
  }

  @Override
  public boolean isInkEnabled() {
    return testRenderingMode;
  }

  @Override
  public void applyPageChange(Document2 model) {
  }

  @Override
  public void applyPageUpdates(List<Document2> model) {
  }

  @Override
  public void onViewAttached(View view, Runnable racers) {
  }

  public void onDetached() {
  }

  public ENInkControl(Context context) {
    super(context);
    init(context);
  }
  
  public ENInkControl(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ENInkControl(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * Fit the navigation layout to the visible area
   */
  private void updateNavLayout() {
    Rect vrect = new Rect();
    getLocalVisibleRect(vrect);
    View navView = findViewById(R.id.nav_layout);
    LayoutParams params = (LayoutParams)navView.getLayoutParams();
    // Updates only when the margin or the height differs. setLayoutParams triggers a new layout,
    // and onLayout posts this method again, so this check is what stops that cycle from repeating.
    if (params.topMargin != vrect.top || params.height != vrect.height()) {
      params.topMargin = vrect.top;
      params.height = vrect.height();
      navView.setLayoutParams(params);
      updateNavButtons();
    }
  }

  /**
   * Pop up or fade out the up/down buttons as needed
   */
  private void updateNavButtons() {
    if (pageController != null) {
      // getScrollPosition fills output[0] and output[1]; with no owner both are 0 and the returned
      // position is 0.
      int output[] = new int[2];
      int scrollpos = getScrollPosition(output);
      // The buttons count as needed unless the position equals output[0] and the controller is at
      // the top. The visibility change is posted rather than applied inline.
      boolean notAtTop = scrollpos != output[0] || !((PageController)pageController).isAtTop();
      if (navVisible != notAtTop)
        post(new VisibilityRunnable(this, notAtTop));
      // At the last position with the controller at the bottom, the down button becomes the
      // add-page button by swapping both its image and its id, and onClick dispatches on that id.
      // Otherwise the button is switched back.
      if (scrollpos == output[1] && ((PageController)pageController).isAtBottom()) {
        if (downButton.getId() != R.id.add_navbutton_id) {
          downButton.setImageResource(R.drawable.btn_ink_page_control_add);
          downButton.setId(R.id.add_navbutton_id);
        }
      } else {
        if (downButton.getId() != R.id.down_navbutton_id) {
          downButton.setImageResource(R.drawable.btn_ink_page_control_down);
          downButton.setId(R.id.down_navbutton_id);
        }
      }
    }
  }

  /**
   * Checks whether a point, given relative to the panel offset, hits a view, and optionally clicks it.
   */
  private boolean hitTestView(int[] panelOffset, View view, int x, int y, boolean perform) { 
    // panelOffset is this control's screen location, so x and y are relative to the control. For
    // example, a view at screen (100, 500) inside a panel at (0, 400) turns x=120, y=130 into
    // relx=20, rely=30, which is a hit. Points on the edges count as inside.
    int[] dst = { 0, 0 };
    view.getLocationOnScreen(dst);
    // calculate coordinates relative to view
    int relx = x - (dst[0] - panelOffset[0]);
    int rely = y - (dst[1] - panelOffset[1]);
    // hit-test for box
    if (relx >= 0 && relx <= view.getWidth() && rely >= 0 && rely <= view.getHeight()) {
      if (perform) {
        // The click is posted with a 10 ms delay rather than run directly, so it happens after the
        // current call returns.
        postDelayed(new Runnable () {
          @Override
          public void run () {
            onClick(view); 
          };
        }, 10);
      }
      return true;
    }  
    return false;
  }

  @SuppressWarnings("deprecation")
  private void init(Context context) {
    configStore = ConfigStore.getInstance(context);

    setId(R.id.inkcontrol_id);
    
    ConfigStore.getInstance(context);

    PageCanvasRenderView canvasView = new PageCanvasRenderView(context);
    canvasView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    canvasView.setBackgroundColor(Color.TRANSPARENT);
    renderView = canvasView;
    ((View)renderView).setId(R.id.renderview_id);
    ((View)renderView).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    // Applies only when the render view is a GLSurfaceView, placing its surface on top.
    if (renderView instanceof GLSurfaceView)
      ((GLSurfaceView)renderView).setZOrderOnTop(true);
    addView((View)renderView);
    
    pageView = new PageView(context);
    pageView.setId(R.id.pageview_id);
    pageView.setBackgroundColor(Color.TRANSPARENT);      
    pageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    addView(pageView);
    
    // Add overlaid buttons and a panel with no background that allows touches to pass through
    LayoutParams overlayLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    overlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
    overlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
    // Requires the context to be an Activity; any other context fails this cast.
    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
    RelativeLayout overlayPanel = (RelativeLayout) inflater.inflate(R.layout.page_navigate, null, false);
    View navLayout = overlayPanel.findViewById(R.id.nav_layout);
    
    // The nav layout must leave the inflated panel before it is added here, because a view that
    // already has a parent cannot be added to another.
    overlayPanel.removeView(navLayout);
    addView(navLayout);

    upButton = (FadingButton) navLayout.findViewById(R.id.nav_up_button); 
    // The buttons get the ids that onClick and updateNavButtons compare against.
    upButton.setId(R.id.up_navbutton_id);
    downButton = (FadingButton) navLayout.findViewById(R.id.nav_down_button); 
    downButton.setId(R.id.down_navbutton_id);
    upButton.setOnClickListener(this);
    downButton.setOnClickListener(this);
    fader = navLayout.findViewById(R.id.fader);
    // The buttons start transparent and not clickable. 800 ms after construction they fade in over
    // 400 ms through animateNavButtons.
    upButton.setClickable(false);
    downButton.setClickable(false);
    upButton.setAlpha(0);
    downButton.setAlpha(0);
    postDelayed(new Runnable() {

      @Override
      public void run() {
        animateNavButtons(false, 400);        
      }
    }, 800);
  }

  @Override
  public void reportError(ErrorReport e) {
    if (owner != null)
      owner.reportError(e);
    
  }

  @Override
  public PageBackend getPageController() {
    return pageController;
  }

  @Override
  public List<OriginalResource> getPages(boolean kick) {
    // Locks scrolling on the controller before listing the pages, so it requires setup to have
    // created the controller.
    PageController sc = (PageController)pageController;
    sc.setScrollLocked(true);
    return pageList.listPages(true);
  }

  @Override
  public synchronized void clearTouchState() {
    // Repeated hide requests are ignored until refreshPage clears the flag.
    if (hidingRequested)
      return;
    hidingRequested = true;
    // Passing true hides the buttons at once; the duration is not used on that path.
    animateNavButtons(true, 400);
  }

  @Override
  public NotebookManager getNotebookManager() {
    return pageLoader;
  }

  @Override
  public void finishSave(InkControl fragment, long noteId, String dirn, InkEventListener.RestartReason reason) {
    if (owner != null)
      owner.finishSave(fragment, noteId, dirn, reason);
  }

  @Override
  public void flush() {
    if (owner != null)
      owner.flush();
  }

  @Override
  public void onPrepareSave() {
    if (owner != null)
      owner.onPrepareSave();
  }

  @Override
  public boolean canScrollBy(int fromX, int lastScrollPos, int toX, int scrollPos, int maxX, int maxPos) {
    try {
      // The method returns true only when the owner's scrollBy returns 0. With no owner, any
      // movement is allowed.
      if (scrollPos == lastScrollPos) { // no movement
        return false;
      }
      if (owner == null) {
        return true;
      }
      if (scrollPos > lastScrollPos) {
        int dist = scrollPos - lastScrollPos;
        // Settles when moving past maxPos. For example, lastScrollPos 2, scrollPos 3 and maxPos 5
        // call scrollBy(1, false).
        int newpos = scrollBy(dist, scrollPos > maxPos);
        return newpos == 0;
      } else {
        int dist = scrollPos - lastScrollPos;
        // Moving back gives a negative dist and settles when the position drops below 0; for
        // example, going from 1 to -1 calls scrollBy(-2, true).
        int newpos = scrollBy(dist, scrollPos < 0);
        return newpos == 0;
      }
    } finally {
      // Update the navigation buttons
      updateNavButtons();
    }
  }

  @Override
  public void onShapeCommitted(int val) {
    if (gaTracker != null)
      gaTracker.trackEvent("note", "ink", "shape_reco", val);
  }

  @Override
  public ThumbnailQueue getThumbnailQueue() {
    return pageSaver;
  }

  @Override
  public int getScrollPosition(int [] outputSpace) {
    if (owner != null) {
      return owner.getScrollPosition(outputSpace);
    } else {
      if (outputSpace != null) {
        // With no owner, both bounds are reported as 0.
        outputSpace[0] = outputSpace[1] = 0;
      }
      return 0;
    }
  }

  /**
   * Moves alpha linearly from "from" to "to" but applies it to the buttons, not to the view the
   * animation runs on. At interpolatedTime 0.5 a 0-to-1 fade gives 0.5. Buttons that are not
   * active and visible are left alone.
   */
  public class FadeAnimation extends Animation {
    float from;
    float to;
    float alpha;

    public FadeAnimation(float from, float to) {
      super();
      this.from = from;
      this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      super.applyTransformation(interpolatedTime, t);
      alpha = (to - from) * interpolatedTime + from;
      if (upButton != null && upButton.isActiveAndVisible())
        upButton.setAlpha(alpha);
      if (downButton != null && downButton.isActiveAndVisible())
        downButton.setAlpha(alpha);
    }
  }

  /**
   * atTop true hides the buttons and makes them inactive immediately; false activates them and
   * fades them in. The method is synchronized together with clearTouchState and refreshPage, which
   * call it.
   */
  synchronized void animateNavButtons(boolean atTop, int duration) {
    float to = atTop ? 1f : 0f;
    // Any fade already running on the fader is cleared first, so two fades never drive the alpha
    // at the same time.
    Animation currentAnim = fader.getAnimation();
    if (currentAnim != null) {
      boolean fade = currentAnim instanceof FadeAnimation;
      fader.clearAnimation();
    }
    if (atTop) {
      upButton.setActive(false);
      downButton.setActive(false);
      upButton.setAlpha(0f);
      downButton.setAlpha(0f);
    } else {
      upButton.setActive(true);
      downButton.setActive(true);
      // Here "to" is 0, so the fade lasts the full duration, for example 400 ms. Durations under
      // 20 ms skip the animation and set the buttons fully opaque at once.
      long fadeDuration = (long) (duration * Math.abs(1f - to));
      if (fadeDuration < 20) {
        upButton.setAlpha(1f);
        downButton.setAlpha(1f);
      } else {
        Animation myAnim = new FadeAnimation(to, 1f);
        myAnim.setDuration(fadeDuration);
        myAnim.setFillAfter(false);
        fader.startAnimation(myAnim);
      }
    }
  }

  @Override
  public NotebookStore getPageStore() {
    return pageList;
  }

  /**
   * Attaches the owner and creates the page list, loaders and page controller.
   * 
   * @param owner
   * @param pages
   * @param noteTitleToRestore
   * @throws Exception
   */
  public void setup(final InkEventListener owner, List<OriginalResource> pages, final String noteTitleToRestore) throws Exception {
    this.owner = owner;

    InkPageLayout pageLayout = new InkPageLayout(getContext()); 
    // Rounds to the nearest integer, so 612.5 becomes 613 and 612.4 becomes 612.
    // setPageSizeAndNotify then writes these values into defaultPageSize and subtracts the layout
    // margins without altering the layout.
    if (defaultPageSize != null)
      setPageSizeAndNotify((int)(defaultPageSize.x + .5f), (int)(defaultPageSize.y + .5f), pageLayout, false);    
    // The same InkStore serves as the page list and backs the loader; the loader and both queues
    // get this control as their InkControl.
    InkStore inkStore = new InkStore(this, pages, noteTitleToRestore);
    pageList = inkStore;
    pageLoader = new NotebookManager(this, inkStore);      
    pageSaver = new ThumbnailQueue(this);
    pageStateChecker = new SnapshotQueue(this);

    // Metadata is loaded before the page controller is created.
    pageLoader.ensureMetadataLoaded();
    
    pageController = new PageViewImpl(this, pageView, renderView, pageLayout);
  }   


  @Override
  public boolean hitTestPage(int x, int y, boolean perform) {
    // Ignores touches once the down button has been inactive or hidden for over a second. Within
    // that second a hit still counts, for example during a fade-out.
    if (!downButton.isActiveAndVisible() && downButton.getMillisSinceChange() > 1000)
      return false;
    int[] dst = { 0, 0 };
    getLocationOnScreen(dst);
    if (upButton.getVisibility() == View.VISIBLE) {
      if (hitTestView(dst, upButton, x, y, perform))
        return true;
    }
    // The up button is tested only when it is visible; the down button is always tested as the
    // fallback.
    return hitTestView(dst, downButton, x, y, perform);
  }

  @Override
  public int scrollBy(int dist, boolean settle) {
    if (owner != null) {
      int result = owner.scrollBy(dist, settle);
      // Only a nonzero result refits the navigation layout.
      if (result != 0)
        updateNavLayout();
      return result;
    } else
      return 0;
  }

  @Override
  public PUSizeF getPageSize() {
    // An explicit default size takes priority. The stored object itself is returned, not a new
    // one.
    if (defaultPageSize != null)
      return defaultPageSize;
    
    Context context = this.getContext();
    if (context == null) {
      return null;
    }

    if (configStore.createIosSizedNotebooks) {
      // The config flag forces this fixed size regardless of the screen.
      return new PUSizeF(718, 865);
    }

    Display display = 
      ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int h = display.getHeight(), w = display.getWidth();
    try
    {
      // Reads the raw sizes through reflection. If the lookup or the call throws, the
      // getWidth/getHeight values are kept and the exception is reported to the owner when one is
      // set.
      Method getRealWidth = Display.class.getMethod("getRawWidth");
      Method getRealHeight = Display.class.getMethod("getRawHeight");
      w = (Integer)getRealWidth.invoke(display);
      h = (Integer)getRealHeight.invoke(display);
    }
    catch (Exception x)
    {
      Logger2.log("============= getPortraitPageSizeForDevice(): getRawW/H exception");
      ErrorReport rep = new ErrorReport("getPortraitPageSizeForDevice(): getRawW/H exception", false, x);
      if (owner != null)
        owner.reportError(rep);
    }

    // Use 4/5 of the screen size
    int minw = w * 4 / 5;
    // For example, a 1080 by 1920 display gives 864 by 1536; integer division truncates any
    // fraction.
    int minh = h * 4 / 5;
    return new PUSizeF(minw, minh);
  }

  @Override
  public void onClick(View view) {
    try {
      // Navigation is ignored while closing or editing, yet the finally block still refreshes the
      // buttons, including after an early return.
      if (!closingInProgress && !((PageController)pageController).isEditing()) { // is navigation allowed?
        int viewId = view.getId();
        if (viewId == R.id.up_navbutton_id) {
          if (gaTracker != null)
            gaTracker.trackEvent("note", "ink", "arrow_up", 0);

          int[] dst = { 0, 0 };
          int scrollPos = getScrollPosition(dst);
          // A positive scrollPos is first undone by scrolling back that many pages without
          // settling; if that succeeds, the click is done.
          if (scrollPos > 0) {
            if ( ((PageController)pageController).scrollByPages(-scrollPos, false) ) {
              return;
            }
          }          
          if (((PageController)pageController).isAtTop() && scrollPos >= 0) {
            // At the top, scrolls by the distance to output[0] with settling; for example,
            // output[0] of -2 and scrollPos 0 give -2. If that fails, it falls back to the
            // previous page.
            int ntoscroll = dst[0] - scrollPos;
            if (((PageController)pageController).scrollByPages(ntoscroll, true))
              return;
          }
          ((PageController)pageController).scrollToPrevPage(null);
        }
        else if (viewId == R.id.down_navbutton_id) {
          if (gaTracker != null)
            gaTracker.trackEvent("note", "ink", "arrow_down", 0);
          int[] dst = { 0, 0 };
          int scrollPos = getScrollPosition(dst);
          // Mirrors the up case for a negative position.
          if (scrollPos < 0) {
            if (((PageController)pageController).scrollByPages(-scrollPos, false))
              return;
          }
          if (!((PageController)pageController).isAtBottom()) {
            ((PageController)pageController).scrollToNextPage(null);
          } else {
            // At the bottom, scrolls two past output[1] from the current position; for example,
            // output[1] of 3 and scrollPos 1 give 4.
            int ntoscroll = dst[1] - scrollPos + 2;
            ((PageController)pageController).scrollByPages(ntoscroll, true);
          }
        }
        else if (viewId == R.id.add_navbutton_id) {
          if (gaTracker != null)
            gaTracker.trackEvent("note", "ink", "add_page", 0);
          ((PageController)pageController).scrollAndRun(true, null);
        }
      }
    } finally {
      // Update the navigation buttons
      updateNavButtons();
    }
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Refits the nav layout 100 ms after each layout pass.
    postDelayed(new Runnable() {
      @Override
      public void run() {
        updateNavLayout();
      }
    }, 100);
  }
  
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Consumes every touch that reaches this view except while closing, when touches pass through.
    return !closingInProgress;
  }

  @Override
  public void trackGesture(GestureMode gesture) {
    if (gaTracker != null) {
      if (gesture == GestureMode.Pan) {
        gaTracker.trackEvent("note", "ink", "pan", 0);
      } else if (gesture == GestureMode.ZoomIn) {
        gaTracker.trackEvent("note", "ink", "zoom_in", 0);
      } else if (gesture == GestureMode.ZoomOut) {
        gaTracker.trackEvent("note", "ink", "zoom_out", 0);
      }
    }
  }

  @Override
  public void attachControl(InkControl fragment) {
    if (owner != null)
      owner.attachControl(fragment);
  }

  @Override
  public boolean setPageSizeAndNotify(int width, int height, PageLayout pageLayout, boolean shouldAlterLayout) {
    // Does nothing and returns false when no default size is set. Otherwise it overwrites that
    // object's fields in place, then subtracts the margins.
    if (defaultPageSize != null) {
      defaultPageSize.x = width;
      defaultPageSize.y = height;
      pageLayout.subtractMargins(defaultPageSize, shouldAlterLayout);
      return true;
    } else
      return false;
  }

  public void setAutoAddEmptyPage(boolean autoAddEmptyPage) {
    // Before setup creates the controller, this call has no effect.
    if (pageController != null)
      ((PageController)pageController).enabled = autoAddEmptyPage;
  }

  public void setClosingInProgress(boolean value) {
    this.closingInProgress = value;
  }

  public void setDefaultPageSize(PUSizeF newsize) {
    // Stores a new PUSizeF built from the argument rather than the caller's object, because
    // setPageSizeAndNotify later overwrites this object's fields.
    if (newsize != null)
      defaultPageSize = new PUSizeF(newsize);
    else
      defaultPageSize = null;
  }

  public void setGATracker(GaTracker evaTracker) {
    gaTracker = evaTracker;
  }

  public void setOwner(InkEventListener owner) {
    this.owner = owner;
  }

  public void setPageScrollPos(float pos) {
    if (pageController != null)
      ((PageController)pageController).scrollByOffset(pos);
  }

  public void setTargetPageSize(int width, int height) {
    // No-op.
  }

  public void setTestRenderingMode(boolean testRenderingMode) {
    this.testRenderingMode = testRenderingMode;    
  }

  @Override
  public void refreshToolbar() {
    updateNavButtons();    
  }

  @Override
  public synchronized void refreshPage() {
    // Clears the flag so clearTouchState can hide the buttons again, then fades them back in over
    // 400 ms.
    hidingRequested = false;
    animateNavButtons(false, 400);
  }
}
