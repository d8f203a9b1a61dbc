/*
 * A widget new-note screen that differs only in the GA name it reports, WidNewNoteNoUI.
 */
package com.evernote.ui;

import logging.Logger2;

public class WidgetNoUINewNoteActivity extends WidgetNewNoteActivity
{

	public WidgetNoUINewNoteActivity()
	{
	}

	public String getGAName()
	{
		return "WidNewNoteNoUI";
	}

	static 
	{
		Logger2.forClass(WidgetNoUINewNoteActivity.class);
	}
}
