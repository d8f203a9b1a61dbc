package com.evernote.eninkcontrol.pageview;

import android.graphics.Matrix;

import com.evernote.eninkcontrol.model.ChangeFlusher;
import com.evernote.eninkcontrol.model.ContentItem;
import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.IntPoint;
import com.evernote.eninkcontrol.model.PageNode;
import com.evernote.eninkcontrol.model.PageUpdate;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.Stroke;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * View state of a single page: its render regions, its dirty rect and its pending updates.
 */
public class PageView2 {
  /**
   * The controller receives dispatched strokes and supplies the page manager.
   */
  private PageController viewer;
  public Document2 page;
  public long pageId;
  
  // copies of the page elements used for rendering; the list also
  // guards the dirty rect.
  private List<PageNode> regions = new ArrayList<PageNode>();
  public PURectF dirtyRect;


  /**
   * Fair lock, so waiting writers get the lock in arrival order.
   */
  ReadWriteLock lock = new ReentrantReadWriteLock(true);

  ChangeFlusher updater;

  
  /**
   * With init false, regions stay empty until rebuildRegions() is called.
   */
  public PageView2(Document2 currPage, long padId,
                   PageController hv, boolean init) {
    viewer = hv;
    page = currPage;
    pageId = padId;
    updater = new ChangeFlusher(viewer);
    if (init)
      rebuildRegions();
  }

  /**
   * Returns null when the page is not loaded or no items were found, so callers enqueue nothing in
   * those cases.
   */
  private PageUpdate buildUpdate(long time) {
    PageUpdate ret = null;

    if (page.isLoaded() == false)
      return null;

    Set<String> items = new HashSet<String>();
    List<ContentItem> invlist = page.findByIds(items);

    if (invlist.size() > 0) {
      ret = new PageUpdate();
      ret.elements = invlist;
      ret.lastModified = time;
    }

    return ret;
  }
  
  
  public void dispatchEvent(Stroke s, IntPoint touch) {
    viewer.applyPageUpdate(this, s, touch);
  }


  public void refresh(long time) {
    lockWrite();
    try {
      // The update is built and enqueued while the write lock is held, so updates reach the
      // flusher in the order they were built.
      PageUpdate up = buildUpdate(time);
      if (up != null) {
        updater.enqueue(up);
      }
    }
    finally {
      unlockWrite();
    }

    if (page != null && !page.isSaved()) {
      PageManager pageManager = viewer.pageLayout;
    }
  }


  void applyUpdate(long time, String addRegId, boolean jsonSaved, Set<String> items, Matrix m) {
    lockWrite();
    try {
      // Region id, save flag and matrix are only attached when an update exists; otherwise they
      // are dropped.
      PageUpdate up = buildUpdate(time);
      if (up != null) {
        up.label = addRegId;
        up.flag = jsonSaved;
        up.transform = m;
        updater.enqueue(up);
      }
    }
    finally {
      unlockWrite();
    }

    if (page != null && !page.isSaved()) {
      PageManager pageManager = viewer.pageLayout;
    }
  }
  
  
  // copy the current regions into the given list and return the current
  // dirty rect; the dirty rect is cleared afterwards.
  public PURectF takeDirtyRect(List<PageNode> nodes) {
    // Returns null when nothing was marked dirty since the previous call; the caller then owns the
    // returned rect.
    synchronized (regions) {
      nodes.clear();
      nodes.addAll(regions);

      PURectF ret = dirtyRect;
      dirtyRect = null;
      return ret;
    }
  }

  public void lockWrite() {
    lock.writeLock().lock();
  }

  
  // rebuild the regions array from the page elements, in reverse order.
  public void rebuildRegions() {
    synchronized (regions) {
      regions.clear();
      List<PageNode> newNodes = page.getElements();
      int count = newNodes.size();
      // Walks the elements from last to first, so regions[0] is a copy of the last page element.
      while (--count >= 0) {
        PageNode src = newNodes.get(count);
        PageNode node = PageNode.copy(src, 2);
        
        regions.add(node);
      }
    }
  }
  

  void pushUpdate(PageUpdate up) {
    updater.enqueue(up);
  }


  public void addDirtyRect(PURectF aR) {
    // maintain a simple union of the dirty rects
    // being asked to be refreshed:
    synchronized (regions) {
      // An unbounded rect replaces the union outright; a copy is stored so later unions do not
      // write into the caller's rect.
      if (dirtyRect == null || aR.isUnset()) {
        dirtyRect = new PURectF(aR);
      } else {
        dirtyRect.union(aR);
      }
    }
  }

  public void unlockWrite() {
    lock.writeLock().unlock();
  }
}
