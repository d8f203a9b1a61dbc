/*
 * Dagger factory that hands out one shared, stateless instance of itself and builds a new
 * GroupOrderSettings on every get call.
 */
package com.evernote.messaging.notesoverview;

import dagger.internal.Factory;

public final class GroupOrderProvider implements Factory<GroupOrderSettings>
{
    private static final GroupOrderProvider INSTANCE = new GroupOrderProvider();
    public static GroupOrderProvider getInstance()
    {
        return INSTANCE;
    }

	@Override
	public GroupOrderSettings get() {
		return new GroupOrderSettings();
	}

}
