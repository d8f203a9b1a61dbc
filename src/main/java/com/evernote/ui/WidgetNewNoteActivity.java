/*
 * A new-note screen opened from a widget. Before the base class's onCreate runs, it marks the
 * intent as coming from a widget, records tracking events, and shows any pending message dialog on
 * a fresh start. It then rewrites the widget action into the action handed to the base note
 * composer's onCreate.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.WidgetTracker;
import logging.Logger2;

public class WidgetNewNoteActivity extends NewNoteActivity
{
	protected static final Logger2 LOG = Logger2.forClass(WidgetNewNoteActivity.class);

	public WidgetNewNoteActivity()
	{
	}

	public String getGAName()
	{
		return "WidNewNote";
	}

	public boolean isPinLockable()
	{
		return false;
	}

	protected void onCreate(Bundle bundle)
	{
		// The trigger is stored in the inherited field and reused for the dialog check below.
		MessageCardPolicy.MessageTrigger trigger = mShowDialogCallOrigin = MessageCardPolicy.MessageTrigger.FROM_WIDGET;
		LOG.info("onCreate()", null);
		Intent intent = getIntent();
		intent.putExtra("extra_from_widget", true);
		Tracker2.trackEvent("note", "new_note", "widget", 0L);
		WidgetTracker.trackNewNote(intent);
		// A null bundle means a fresh start, so the dialog is not offered again after recreation.
		if (bundle == null)
		{
			MessageManager.getInstance().showDialogIfNeeded(this, getAccount(), null, trigger);
		}
		String s = intent.getAction();
		if (s != null)
		{
			// An unlisted action falls to default and is set back unchanged. AUTO_SEND and
			// NEW_QUICK_SNAPSHOT each add a flag and then fall through to the create-note and
			// snapshot mappings.
			switch (s)
			{
			case "com.evernote.widget.action.NEW_MINDMAP_NOTE":
				s = "com.obnevio.action.NEW_MINDMAP_NOTE";
				break;
			case "com.google.android.gm.action.AUTO_SEND":
				intent.putExtra("QUICK_SEND", true);
				// falls through
			case "com.evernote.widget.action.CREATE_NEW_NOTE_NO_UI":
			case "com.evernote.widget.action.CREATE_NEW_NOTE":
				s = "com.obnevio.action.CREATE_NEW_NOTE";
				break;
			case "com.evernote.widget.action.SUPER_NOTE":
				s = "com.obnevio.action.SUPER_NOTE";
				break;
			case "com.evernote.widget.action.NEW_HANDWRITING":
				s = "com.obnevio.action.NEW_HANDWRITING";
				break;
			case "com.evernote.widget.action.NEW_PAGE_CAMERA_SNAPSHOT":
				s = "com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT";
				break;
			case "com.evernote.widget.action.NEW_QUICK_SNAPSHOT":
				intent.putExtra("QUICK_NOTE", true);
				// falls through
			case "com.evernote.widget.action.NEW_SNAPSHOT":
				s = "com.obnevio.action.NEW_SNAPSHOT";
				break;
			case "com.evernote.widget.action.NEW_ATTACHMENT":
				s = "com.obnevio.action.NEW_ATTACHMENT_NOTE";
				break;
			case "com.evernote.widget.action.NEW_SPEECH_TO_TEXT_NOTE":
				s = "com.obnevio.action.NEW_SPEECH_TO_TEXT_NOTE";
				break;
			case "com.evernote.widget.action.WIDGET_OCR":
				// The OCR action maps to itself.
				s = "com.evernote.widget.action.WIDGET_OCR";
				break;
			case "com.evernote.widget.action.NEW_VOICE_NOTE":
				s = "com.obnevio.action.NEW_VOICE_NOTE";
				break;
			case "com.evernote.widget.action.WIDGET_NEW_BIZ_CARD_NOTE":
				s = "com.obnevio.action.NEW_BUSINESS_CARD_NOTE";
				break;
			default:
				break;
			}
			intent.setAction(s);
		}
		super.onCreate(bundle);
	}
}
