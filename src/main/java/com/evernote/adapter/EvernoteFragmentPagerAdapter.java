package com.evernote.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evernote.util.ErrorReporter;

import logging.Logger2;

import java.util.HashMap;

/**
 * Simple wrapper on top of FragmentPagerAdapter that includes the following features:
 * <ul>
 * <li>1  Maps instantiated fragments by position, so callers can look a fragment up by its index</li>
 * <li>2  Gives callers callbacks whenever all fragments are initially instantiated, and created.</li>
 * </ul>
 */
public abstract class EvernoteFragmentPagerAdapter extends FragmentPagerAdapter
{
  private static final Logger2 LOG = new Logger2("EvernoteFragmentPagerAdapter", null);

  /**
   * Load progress only moves forward: NOT_INSTANTIATED, then ALL_INSTANTIATED from
   * instantiateItem, then ALL_CREATED from finishUpdate. The order value lets setPageCallback test
   * "at least" a stage.
   */
  private enum LoadState
  {
    NOT_INSTANTIATED(0),
    ALL_INSTANTIATED(1),
    ALL_CREATED(2);

    final int order;

    LoadState(int order)
    {
      this.order = order;
    }
  }

  /**
   * Position to live fragment; guarded by synchronized(this) because callers may read it from
   * other threads.
   */
  private HashMap<Integer, Fragment> fragments;
  private PageCallback               pageCallback;
  private LoadState                  loadState;


  /**
   * super ctor
   *
   * @param fm parent fragment manager
   */
  public EvernoteFragmentPagerAdapter(FragmentManager fm)
  {
    super(fm);
    this.fragments = new HashMap<>();
    this.loadState = LoadState.NOT_INSTANTIATED;
  }

  /**
   * allows outside callers to get a reference to the fragment at a particular index.
   * <p/>
   * Access to the fragment map is synchronized on this adapter.
   *
   * @param position 0 index based fragment position
   * @return fragment object, or null if none is instantiated at that position
   */
  public Fragment getFragment(int position)
  {
    synchronized (this)
    {
      return fragments.get(position);
    }
  }

  /**
   * returns how many fragments have been instantiated
   *
   * @return non-negative int
   */
  public int getFragmentCount()
  {
    synchronized (this)
    {
      return fragments.size();
    }
  }

  /**
   * provide callbacks during interesting times.
   *
   * @param cb the callback
   */
  public void setPageCallback(PageCallback cb)
  {
    pageCallback = cb;
    if (cb != null)
    {
      // Replays the instantiated event to a callback set late, so it isn't missed when
      // instantiateItem already ran for every page.
      if (loadState.order >= LoadState.ALL_INSTANTIATED.order)
      {
        cb.onAllInstantiated();
      }
      // onAllCreated fires on every non-null set, even when no page exists yet; callers must
      // tolerate an early call.
      pageCallback.onAllCreated();
    }
  }

  /**
   * clean up while taking thread safety into mind.
   * {@inheritDoc}
   *
   * @param container    The containing View in which the fragment's view should be destroyed.
   * @param position     The page position to be removed.
   * @param object       As returned by {@link #instantiateItem(android.view.ViewGroup, int)}.
   */
  @Override
  public void destroyItem(View container, int position, Object object)
  {
    // Super detaches the fragment first; the map entry goes only after, so getFragment returns
    // null once the page is gone.
    super.destroyItem(container, position, object);
    synchronized (this)
    {
      fragments.remove(position);
    }
  }

  /**
   * clean up while taking thread safety into mind; this is the overload the pager calls.
   * {@inheritDoc}
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    super.destroyItem(container, position, object);
    synchronized (this)
    {
      fragments.remove(position);
    }
  }

  /**
   * calls super as usual, but additionally keeps track of state, and sends callbacks.  The
   * super method handles commiting all changes, and performing all outstanding actions.
   * {@inheritDoc}
   */
  @Override
  public void finishUpdate(ViewGroup container)
  {
    // A failure in super (the transaction commit) is logged and reported, not rethrown, so the
    // state step below still runs.
    try
    {
      super.finishUpdate(container);
    }
    catch (Exception e)
    {
      LOG.error("finishUpdate - exception thrown on call to super: ", e);
      ErrorReporter.report(e);
    }

    // Only the first finishUpdate after all pages exist fires onAllCreated; later updates find
    // ALL_CREATED and skip it.
    if (loadState == LoadState.ALL_INSTANTIATED)
    {
      if (pageCallback != null)
      {
        pageCallback.onAllCreated();
      }
      loadState = LoadState.ALL_CREATED;
    }
  }

  /**
   * additional logic that keeps track of loaded fragments, and determines when the system is in a state where
   * it can provide callbacks.
   * {@inheritDoc}
   */
  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    Fragment f = (Fragment) super.instantiateItem(container, position);
    int count;
    synchronized (this)
    {
      fragments.put(position, f);
      // The size is read under the lock but compared after it, so a concurrent destroy can make
      // the comparison stale.
      count = fragments.size();
    }

    if (pageCallback != null)
    {
      pageCallback.onFragmentInstantiated(position, f);
    }
    // "All" means the map holds as many fragments as getCount(); with an offscreen limit smaller
    // than the page count this may never hold.
    if (count == getCount())
    {
      if (pageCallback != null)
      {
        pageCallback.onAllInstantiated();
      }
      loadState = LoadState.ALL_INSTANTIATED;
    }

    return f;
  }

  /**
   * Implement this to receive 3 callbacks at different points during the load.
   */
  public interface PageCallback
  {
    /**
     * called as soon as the base class instantiates the fragment.  Nothing else about the fragment or its
     * created views will be guaranteed to have happened by the time this method is called.
     *
     * @param position 0 based position.
     * @param fragment the fragment, simply as an object will be known to by concrete class.  cast with caution!
     */
    void onFragmentInstantiated(int position, Fragment fragment);

    /**
     * called when all of the Fragments in the PageAdapter have been instantiated.  Nothing about the
     * fragments created views will have passed yet.
     */
    void onAllInstantiated();

    /**
     * called from finishUpdate once all of the fragments have been instantiated, and whenever a callback
     * is set.
     */
    void onAllCreated();
  }
}
