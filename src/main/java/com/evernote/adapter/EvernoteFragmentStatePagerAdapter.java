/*
 * Keeps a position-indexed SparseArray of the fragments that FragmentStatePagerAdapter
 * instantiates, so callers can fetch the live fragment at an index. The counter state moves from 1
 * to 2 once the map holds as many fragments as getCount() reports, and from 2 to 3 at the next
 * finishUpdate. Map access is synchronized on the adapter, but state is not.
 */
package com.evernote.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evernote.util.ErrorReporter;

import logging.Logger2;

public abstract class EvernoteFragmentStatePagerAdapter extends FragmentStatePagerAdapter
{
  private static final Logger2 LOG = new Logger2("EvernoteFragmentStatePagerAdapter", null);

  private SparseArray<Fragment> fragments;
  private int                   state;

  public EvernoteFragmentStatePagerAdapter(FragmentManager fm)
  {
    super(fm);
    fragments = new SparseArray<Fragment>();
    state = 1;
  }

  public Fragment getFragment(int position)
  {
    synchronized (this)
    {
      // Returns null when the page was never instantiated or has since been destroyed.
      return fragments.get(position);
    }
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    super.destroyItem(container, position, object);
    // Removed after super so the map only holds fragments the pager still keeps.
    synchronized (this)
    {
      fragments.remove(position);
    }
  }

  @Override
  public void destroyItem(View container, int position, Object object)
  {
    super.destroyItem(container, position, object);
    synchronized (this)
    {
      fragments.remove(position);
    }
  }

  @Override
  public void finishUpdate(ViewGroup container)
  {
    try
    {
      // Exceptions from super are logged and reported rather than rethrown, so the state step
      // below still runs.
      super.finishUpdate(container);
    }
    catch (Exception e)
    {
      LOG.error("finishUpdate - exception thrown on call to super: ", e);
      ErrorReporter.report(e);
    }

    if (state == 2)
    {
      state = 3;
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    Fragment f = (Fragment) super.instantiateItem(container, position);
    int count;
    synchronized (this)
    {
      fragments.put(position, f);
      count = fragments.size();
    }

    // Re-instantiating a stored position overwrites it without growing the count. With 3 pages,
    // state becomes 2 only when the third distinct position is stored.
    if (count == getCount())
    {
      state = 2;
    }

    return f;
  }
}
