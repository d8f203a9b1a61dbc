/*
 * Keeps the window of page views shown in a scrolled notebook in step with the viewer's scroll
 * position and the notebook manager's page list. layoutPages turns the scroll offset and page
 * geometry into an inclusive index range firstIndex..lastIndex. It builds or reuses a PageView2
 * for each index in that range and moves views that leave the range into a short recentPages list,
 * where obtainPage can find them again by name. The lists, scrollOffset and pageSize are updated
 * under the monitor of pages. setActivePage keeps the active view among the visible ones and
 * passes each change on to the viewer's scroller, controllers and notebook manager.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Point;

import com.evernote.eninkcontrol.InkEventListener;
import com.evernote.eninkcontrol.model.Document2;

import backend.ErrorReport;

import ink.pagerender.PageLayout;

import logging.Logger2;

import app.notebook2.NotebookManager;
import app.notebook2.PageBase;
import app.notebook2.PenKitUtils;
import app.notebook2.StorePage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PageManager 
{
  private PageController viewer;
  private NotebookManager pageLoader;
  
  /**
   * setActivePage accepts only null or a view contained in pages; layoutPages falls back to the
   * first visible view when the active one drops out.
   */
  private PageView2 activePage;
  
  /**
   * Notebook index of pages.get(0); lookups by touch subtract it to index into pages, and -1 means
   * nothing has been laid out yet.
   */
  int firstIndex = -1;
  int lastIndex = -1;

  // scroll offset and page size
  Point scrollOffset = new Point();
  /**
   * In each scroll mode only one component is set, so vertical layouts store width 0 and
   * horizontal layouts store height 0.
   */
  Point pageSize = new Point();

  // visible pages
  public List<PageView2> pages = new ArrayList<>();

  // recently visited pages
  List<PageView2> recentPages = new ArrayList<>();

  public PageManager(PageController hiew)
  {
    viewer = hiew;
    // Requires hiew.host to be set before this manager is built.
    pageLoader = hiew.host.getNotebookManager();
  }

  /**
   * Reuses a recently hidden view with the same page name and removes it from recentPages so it is
   * handed out only once. Otherwise it creates a document through the page loader, and returns
   * null when that fails.
   */
  private PageView2 obtainPage(PageBase notebookPage)
  {
    String name = notebookPage.getName();

    PageView2 pageView = null;
    synchronized (pages)
    {
      for (PageView2 pp : recentPages)
      {
        if (name.equals(pp.page.getName()))
        {
          pageView = pp;
          break;
        }
      }

      // remove the page from the recent list
      if (pageView != null)
      {
        if (!recentPages.remove(pageView))
        {
          pageView = null;
        }
      }
    }

    if (pageView != null)
    {
      // A reused view keeps its document, whose revision is refreshed from the notebook page
      // number.
      pageView.page.setRevision(notebookPage.getPageNo());
    }
    else
    {
      Document2 page = pageLoader.createPage(viewer.currentPage, notebookPage.getName(), notebookPage.getPageNo());
      if (page != null)
        pageView = new PageView2(page, viewer.currentPage, viewer, true);
    }

    return pageView;
  }

  // revalidate an index; nothing happens if the index
  // is currently valid.

  private void showPage(int index)
  {
    // Negative indexes are clamped to 0, while indexes past the end are ignored.
    if (index < 0)
      index = 0;

    List<PageBase> notebookPages = pageLoader.getPages();
    if (index >= notebookPages.size())
      return;

    // Without scrolling exactly one view is kept; it is swapped only when the page name changes,
    // and the outgoing view is rendered once more.
    if (!viewer.isScrollable())
    {
      PageBase pg = notebookPages.get(index);

      // get page index 0, and if it's different, swap that page out now
      PageView2 oldPage = pages.isEmpty() ? null : pages.get(0);
      if (oldPage != null && oldPage.page.getName().equals(pg.getName()))
        return;

      PageView2 newPage = obtainPage(pg);
      if (newPage == null)
        return;

      synchronized (pages)
      {
        pages.clear();
        pages.add(newPage);
      }

      setActivePage(newPage);

      renderPage(oldPage, false);
      return;
    }

    // At index 0 with the scroll at its vertical limit, a relayout is done instead of a scroll.
    if (index == 0 && viewer.scrollX2 == viewer.scrollX && viewer.scrollY == viewer.maxScrollY)
    {
      layoutPages();
      return;
    }

    // Scrolls only when the page lies outside the visible range; offsets are negative multiples of
    // the page size, e.g. index 3 with 1000-pixel pages scrolls to y = -3000.
    if (index < firstIndex || index > lastIndex)
    {
      // make sure the selected
      // page gets scrolled into view

      if (viewer.isVerticalScroll())
      {
        PageLayout layout = viewer.pageGeometry;
        viewer.scrollToPosition(viewer.scrollX2, -layout.pageRect.height()*index);
      }
      else if (viewer.isHorizontalScroll())
      {
        viewer.scrollToPosition(-viewer.pageGeometry.pageRect.width()*index, viewer.scrollY);
      }
    }
  }

  private void renderPage(PageView2 page, boolean delayRendering)
  {
    // Refreshes only when the view's document is ready or the pen kit is ready.
    if ((page != null && page.page.isReady()) || PenKitUtils.isPenKitReady())
    {
      pageLoader.refreshView(page, true, delayRendering);
    }
  }

  /**
   * Linear search by page name over pages; callers read it without taking the lock.
   */
  private PageView2 findCachedPage(String name)
  {
    for (PageView2 pp : pages)
    {
      if (name.equals(pp.page.getName()))
        return pp;
    }
    return null;
  }

  public PageView2 getActivePage()
  {
    return activePage;
  }

  /**
   * Example: scrollY -2500, page height 1000, touch y 300 gives y2 2800 and index 2. Integer
   * division truncates toward zero, so y2 between -999 and -1 also maps to index 0. Returns null
   * outside the laid-out range.
   */
  public PageView2 getPageForTouch(int x, int y)
  {
    int idx;
    if (viewer.isVerticalScroll())
    {
      int pageHeight = viewer.pageGeometry.pageRect.height();
      int y2 = y - viewer.scrollY;
      idx = y2 / pageHeight;
    }
    else if (viewer.isHorizontalScroll())
    {
      int pageWidth = viewer.pageGeometry.pageRect.width();
      int x2 = x - viewer.scrollX2;
      idx = x2 / pageWidth;
    }
    else
      throw new RuntimeException("VPMgr: getIndexedViewedPageForTouch() Not implemented for no scrolling yet");

    if (idx < firstIndex || idx - firstIndex >= pages.size())
    {
      return null;
    }

    PageView2 page = pages.get(idx - firstIndex);
    Objects.requireNonNull(page);
    return page;
  }

  
  /**
   * Upper bound on pages overlapping the viewport at any offset: a 1800-pixel viewport over
   * 1000-pixel pages gives 1799/1000 + 2 = 3.
   */
  public int getVisiblePageCount()
  {
    if (!viewer.isScrollable())
      return 1;

    PageLayout pageGeom = viewer.pageGeometry;
    int ret;
    if (viewer.isVerticalScroll())
    {
      int pageHeight = pageGeom.pageRect.height();
      ret = ((pageGeom.viewportHeight - 1)/pageHeight) + 2;
    }
    else if (viewer.isHorizontalScroll())
    {
      int pageWidth = pageGeom.pageRect.width();
      ret = ((pageGeom.viewportWidth - 1)/pageWidth) + 2;
    }
    else
      ret = 1;

    return ret;
  }


  /**
   * Clamps the scroll offset, derives the inclusive visible range and rebuilds pages with as much
   * reuse as possible. It then records the offset of the first visible page and repairs the active
   * page.
   */
  public void layoutPages()
  {
    PageLayout geom = viewer.pageGeometry;

    int newIdx1 = 0;
    int newIdx2 = 0;
    int pageWidth = 0;
    int pageHeight = 0;

    int x = viewer.scrollX2;
    int y = viewer.scrollY;
    List<PageBase> notebookPages = pageLoader.getPages();

    if (viewer.isVerticalScroll())
    {
      pageHeight = geom.pageRect.height();
      int hh = geom.viewportHeight;
      // A zero or negative page height would break the divisions below, so nothing changes.
      if (pageHeight <= 0)
        return;

      // bound the scroll position accordingly
      if (y > viewer.maxScrollY)
      {
        y = viewer.scrollY = viewer.maxScrollY;
      }

      // Content ending above the viewport bottom means the scroll went past the last page.
      int totalHeight = pageHeight * notebookPages.size();
      if (y + totalHeight < geom.viewportHeight) 
      {
        // An empty notebook, or an enabled viewer showing an unsaved last page, selects the index
        // one past the end and skips this layout.
        if (notebookPages.size() == 0 || (viewer.enabled && pages.size() > 0 && lastIndex == notebookPages.size()-1 && !pages.get(pages.size()-1).page.isSaved()))
        {
          pageLoader.selectPage(notebookPages.size(), false);
          return;
        }
        else 
        {
          // if the pages are taller than the viewport, keep the last page at the bottom,
          // otherwise keep the first page at the top
          if(totalHeight>geom.viewportHeight)
          {
            // Example: viewport 1800 and three 1000-pixel pages give total 3000 and y = -1200,
            // aligning the last page with the bottom edge.
            y = geom.viewportHeight - totalHeight;
            viewer.scrollY = y;
          }
          else
          {
            viewer.scrollY = y = 0;
          }
        }
      }

      // remember the precise location of the scroll bar
      viewer.pendingOffset = -(float)y/pageHeight;

      // calculate what the start and end pages are:
      int visibleStart = -y;
      // Example: y -2500 and page height 1000 give visibleStart 2500 and first index 2;
      // pendingOffset above becomes 2.5.
      newIdx1 = Math.max(visibleStart/pageHeight, 0);
      int visibleEnd = visibleStart + hh;
      // With a 1800-pixel viewport the end is 4300, so the last index is 4299/1000 = 4, capped at
      // the last notebook page and never below 0. y then moves to -500, the origin of page 2.
      newIdx2 = Math.max(Math.min((visibleEnd - 1)/pageHeight, notebookPages.size()-1), 0);

      // move the scroll offset to the first visible page
      y += newIdx1 * pageHeight;
    }
    else if (viewer.isHorizontalScroll())
    {
      pageWidth = geom.pageRect.width();
      int width = geom.viewportWidth;
      if (pageWidth <= 0)
        return;

      int totalWidth = pageWidth * notebookPages.size();

      // ensure the scroll position is bounded
      if (x > 0)
      {
        x = viewer.scrollX2 = 0;
      }

      if (x + totalWidth < geom.viewportWidth) 
      {
        if (notebookPages.size() == 0 || (viewer.enabled && pages.size() > 0 && lastIndex == notebookPages.size()-1 && !pages.get(pages.size()-1).page.isSaved()))
        {
          pageLoader.selectPage(notebookPages.size(), false);
          return;
        }
        else 
        {
          // if the pages are wider than the viewport, keep the last page at the right edge
          if(totalWidth>geom.viewportWidth)
          {
            x = geom.viewportWidth - totalWidth;
            viewer.scrollX2 = x;
          }
          else
          {
            viewer.scrollX2 = x = 0;
          }
        }
      }

      // remember the precise location of the scroll bar
      viewer.pendingOffset = -(float)x/pageWidth;

      // calculate what the start and end pages are:
      int visibleStart = -x;
      // Same arithmetic as the vertical case, using widths.
      newIdx1 = Math.max(visibleStart/pageWidth, 0);
      int visibleEnd = visibleStart + width;
      newIdx2 = Math.max(Math.min((visibleEnd - 1)/pageWidth, notebookPages.size()-1), 0);

      // move the scroll offset to the first visible page
      x += newIdx1 * pageWidth;
    }
    else
    {
      return;
    }

    // note idx1 and idx2 are inclusive.
    if (pages.isEmpty())
    {
      // First layout: every view is fetched fresh, and failed fetches are skipped, so pages can be
      // shorter than the range.
      ArrayList<PageView2> newPages = new ArrayList<>();
      for (int idx= newIdx1; idx <= newIdx2; ++idx)
      {
        PageBase notebookPage = notebookPages.get(idx);

        PageView2 nPage = obtainPage(notebookPage);
        if (nPage == null)
          continue;

        newPages.add(nPage);
      }

      synchronized (pages)
      {
        scrollOffset.set(x, y);
        pageSize.set(pageWidth, pageHeight);

        pages.clear();
        pages.addAll(newPages);

        firstIndex = newIdx1;
        lastIndex = newIdx2;
      }
    }
    else if (firstIndex == newIdx1 && lastIndex == newIdx2)
    {
      // update in-place (no additional pages)

      synchronized (pages)
      {
        // Unchanged range: only the offset and size move, and the views stay in place.
        scrollOffset.set(x, y);
        pageSize.set(pageWidth, pageHeight);
      }
    }
    else
    {
      // Changed range, built in three passes. Example: old range 2..4 and new range 4..6 fetch
      // nothing in front, reuse index 4 by name and fetch 5 and 6.
      ArrayList<PageView2> newPages = new ArrayList<>();

      // pages before the cached ones are added to the front of the list.
      int idx;
      // The newIdx2 bound stops this pass when the whole new range lies before the old one; the
      // middle pass then does nothing because cachedLast is below idx.
      for (idx= newIdx1; idx < firstIndex && idx <= newIdx2; ++idx)
      {
        PageBase notebookPage = notebookPages.get(idx);

        PageView2 nPage = obtainPage(notebookPage);
        if (nPage == null)
          continue;

        newPages.add(nPage);
      }

      // reuse the cached pages that are still visible
      int cachedLast = Math.min(newIdx2, lastIndex);
      // Cached views are reused by page name.
      for (; idx <= cachedLast; ++idx)
      {
        PageView2 cached = findCachedPage(notebookPages.get(idx).getName());
        if (cached == null)
          cached = obtainPage(notebookPages.get(idx));
        if (cached != null)
          newPages.add(cached);
      }

      // add new pages loaded from the page loader to the tail
      for (; idx <= newIdx2; ++idx)
      {
        PageBase notebookPage = notebookPages.get(idx);

        PageView2 nPage = obtainPage(notebookPage);
        if (nPage != null)
          newPages.add(nPage);
      }

      // move the pages that are no longer visible
      // to the recent pages list.

      for (PageView2 page : pages)
      {
        // Each dropped view is rendered once more before it is parked. Removing the oldest entry
        // when the size exceeds three keeps recentPages at four entries at most.
        if (!newPages.contains(page))
        {
          renderPage(page, false);

          synchronized (pages)
          {
            if (recentPages.size() > 3)
            {
              recentPages.remove(0);
            }

            recentPages.add(page);
          }
        }
      }

      synchronized (pages)
      {
        scrollOffset.set(x, y);
        pageSize.set(pageWidth, pageHeight);

        pages.clear();
        pages.addAll(newPages);

        firstIndex = newIdx1;
        lastIndex = newIdx2;
      }
    }

    // Runs after every layout path that reaches here, so the active view is always a visible one
    // or null.
    if (activePage == null || !pages.contains(activePage))
    {
      if (pages.size() > 0)
        setActivePage(pages.get(0));
      else if (activePage != null)
        setActivePage(null);
    }
  }

  /**
   * Clears state without the lock and without rendering dropped views; pageSize keeps its last
   * value.
   */
  public void reset()
  {
    activePage = null;
    pages.clear();
    recentPages.clear();
    firstIndex = -1;
    lastIndex = -1;
    scrollOffset.set(0, 0);
  }

  
  /**
   * Returns true only when padId matches the editing notebook, whose editing page is then shown
   * again. A mismatch or any exception reports a restart reason and returns false, and exceptions
   * are also logged and reported.
   */
  public boolean resetCurrentPage(long padId)
  {
    // we don't allow this call to overtake gestures in progress
    if (viewer.isGestureActive())
      return false;

    try
    {
      // if this is the page being edited,
      // show its current page again.
      StorePage is = pageLoader.getEditingNotebook();
      if (is != null && is.getPadId() == padId)
      {
        PageBase editingPage = pageLoader.getEditingPage();
        if (editingPage != null)
        {
          showPage(editingPage.getPageNo());
        }

        return true;
      }

      viewer.reportReason(InkEventListener.RestartReason.ReasonRestart);
      return false;
    }
    catch (Exception e)
    {
      Logger2.logError(e, "============= resetCurrentPage(): exception: ");
      viewer.host.reportError(new ErrorReport("resetCurrentPage():", false, e));
      viewer.reportReason(InkEventListener.RestartReason.ReasonRestart);
      return false;
    }
  }

  public void refreshPages(boolean delayRendering)
  {
    ArrayList<PageView2> pgs;
    synchronized (pages)
    {
      // The copy lets rendering run without holding the lock.
      pgs = new ArrayList<>(pages);
    }

    for (PageView2 page : pgs)
      renderPage(page, delayRendering);
  }

  /**
   * Returns true only when the active view actually changes. Pending scroller work is flushed
   * before the scroller's page is swapped, and selection and overlay state is reset for the new
   * page. The notebook manager then gets the name of the viewer's viewed page.
   */
  public boolean setActivePage(PageView2 nextPage)
  {
    if (nextPage != null && !pages.contains(nextPage))
      return false;

    if (nextPage != activePage)
    {
      viewer.inkScroller.flushPending();
      viewer.inkScroller.page = nextPage; // set after flushPending()
      viewer.selectionController.reset();
      viewer.overlayController.reset();
      viewer.inkScroller.updatePage(viewer.penSettings);
      activePage = nextPage;
      viewer.updateUi();

      PageView2 viewedPage = viewer.getViewedPage();
      viewer.notebookManager.selectPageByName(viewedPage != null ? viewedPage.page.getName() : null);
      return true;
    }

    return false;
  }

  public void setActivePageForTouch(int x, int y)
  {
    int idx;
    if (viewer.isVerticalScroll())
    {
      int pageHeight = viewer.pageGeometry.pageRect.height();
      int y2 = y - viewer.scrollY;
      idx = y2 / pageHeight;
      // Unlike getPageForTouch, negative indexes are clamped to 0 first, and out-of-range touches
      // are ignored instead of returning null.
      if (idx < 0)
        idx = 0;
      idx -= firstIndex;
      if (idx < 0 || idx >= pages.size())
        return;
      setActivePage(pages.get(idx));
    }
    else if (viewer.isHorizontalScroll())
    {
      int pageWidth = viewer.pageGeometry.pageRect.width();
      int x2 = x - viewer.scrollX2;
      idx = x2 / pageWidth;
      if (idx < 0)
        idx = 0;
      idx -= firstIndex;
      if (idx < 0 || idx >= pages.size())
        return;
      setActivePage(pages.get(idx));
    }
    else
    {
      throw new RuntimeException("VPMgr: setActivePageForTouch() Not implemented for no scrolling yet");
    }
  }
}
