package com.evernote.messaging.notesoverview;

import dagger.internal.Factory;

/**
 * Every get() builds a fresh GroupOrderSettings; only this factory is shared.
 */
public final class GroupOrderProvider implements Factory
{
    private static final GroupOrderProvider INSTANCE = new GroupOrderProvider();
    public static GroupOrderProvider getInstance()
    {
        return INSTANCE;
    }

	@Override
	public Object get() {
		return new GroupOrderSettings();
	}

}
