/*
 * Holds at most one WetInkStroke for the process: getOrCreate builds one under the lock when none
 * is held and otherwise returns the same stroke, until clear drops it.
 */
package com.evernote.skitchkit.views.active.wetpen;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.markup.DocumentCanvas;

public class WetPenHolder
{
	public static WetPenHolder instance;

	public static synchronized WetPenHolder getInstance()
	{
		if (instance == null)
		{
			instance = new WetPenHolder();
		}
		return instance;
	}

	private Lock lock;
	private WetInkStroke stroke;

	private WetPenHolder()
	{
		lock = new ReentrantLock();
	}

	public void clear()
	{
		lock.lock();
		stroke = null;
		lock.unlock();
	}

	/**
	 * Reads without the lock; returns null after clear or before the first getOrCreate.
	 */
	public WetInkStroke getCurrent()
	{
		return stroke;
	}

	public WetInkStroke getOrCreate(DocumentCanvas viewState)
	{
		lock.lock();
		try
		{
			if (stroke == null)
			{
				stroke = new WetInkStroke(viewState);
			}
			return stroke;
		}
		finally
		{
			lock.unlock();
		}
	}
}
