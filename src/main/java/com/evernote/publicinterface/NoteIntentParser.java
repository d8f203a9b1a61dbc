/*
 * Turns an incoming new-note intent into a DraftNoteData and then checks whether that draft may be
 * saved. parseIntent copies the plain extras and, only when an account is signed in, resolves the
 * target notebook and linked flag, the source URL, the ENML body, the reminder dates and the
 * attached stream URIs, adding up a size estimate in contentSize as it goes. checkUploadLimits
 * then reads the linked flag, guid, contentSize, resources and body to return 0 when the draft
 * fits, or the code of the first check that fails. getNoAccountCode lets a caller detect a missing
 * account before calling checkUploadLimits, which uses the account without a null check.
 */
package com.evernote.publicinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.model.NotebookRestrictions;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.UriPermissionUtils;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;
import com.evernote.util.MemoryUtils;

import logging.Logger2;

import notes.DraftNoteData;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class NoteIntentParser
{
    protected static final Logger2 LOG = Logger2.getLogger(NoteIntentParser.class);

    protected Context context;

    /**
     * Read once at construction from the account manager and never refreshed; null when no account
     * is signed in.
     */
    protected Account account;

    private static Pattern TITLE_PATTERN = java.util.regex.Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    public NoteIntentParser(Context context)
    {
        this.context = context;
        this.account = Global2.accountManager().getAccount();
    }

    /**
     * Builds the draft note data from a new note intent of the public interface.
     */
    public DraftNoteData parseIntent(Intent intent)
    {
        DraftNoteData draftNoteData = new DraftNoteData();

        draftNoteData.action = intent.getAction();
        draftNoteData.notebookGuid = intent.getStringExtra("note_guid");
        draftNoteData.notebookGuid = EvernoteService.getUpdatedGuid(account, draftNoteData.notebookGuid, 0);
        draftNoteData.contentClass = intent.getStringExtra("CONTENT_CLASS");
        draftNoteData.appDataKey = intent.getStringExtra("NOTEAPPDATA_KEY");
        draftNoteData.appDataValue = intent.getStringExtra("NOTEAPPDATA_VALUE");
        draftNoteData.enmlUri = intent.getParcelableExtra("EXTRA_ENML");
        draftNoteData.sourceApp = intent.getStringExtra("SOURCE_APP");
        draftNoteData.author = intent.getStringExtra("AUTHOR");
        draftNoteData.latitude = intent.getDoubleExtra("LATITUDE", 0);
        draftNoteData.longitude = intent.getDoubleExtra("LONGITUDE", 0);
        draftNoteData.tags = intent.getStringArrayListExtra("TAG_NAME_LIST");

        // Without an account only the extras read above are filled; linked, guid, title, body,
        // source URL, reminders and resources keep their DraftNoteData defaults.
        if (this.account != null)
        {
            draftNoteData.linked = isLinkedNotebookIntent(intent);
            String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
            if (TextUtils.isEmpty(linkedNotebookGuid))
            {
                // See if lower case was set; handle both
                linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");
            }
            String notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");

            if (!draftNoteData.linked)
            {
                // Use the notebook GUID if set, otherwise fall back to the account's default notebook
                if (!TextUtils.isEmpty(notebookGuid))
                {
                    linkedNotebookGuid = notebookGuid;
                }
                else if (this.account.info().isBusinessUser())
                {
                    // Business users get the business default notebook when the account is set to
                    // use it, otherwise their personal default notebook.
                    linkedNotebookGuid = this.account.usesBusinessDefaultNotebook() ?
                            this.account.info().getBusinessDefaultNotebookGuid() :
                            this.account.info().getDefaultNotebookGuid();
                }
                else
                {
                    // A personal account with no NOTEBOOK_GUID extra leaves guid null.
                    linkedNotebookGuid = null;
                }

            }
            // For a linked intent the guid is the value of either linked key, and NOTEBOOK_GUID is
            // ignored.
            draftNoteData.guid = linkedNotebookGuid;
            String url = intent.getStringExtra("SOURCE_URL");

            if (TextUtils.isEmpty(url))
            {
                url = intent.getDataString();
            }

            // If the text extra is a URL, use it as the source URL.

            if (TextUtils.isEmpty(url))
            {
                CharSequence charSequence = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                // Only texts of at most 256 characters are tried as a URL. URI.create throws on
                // invalid syntax, so "hello world" (with a space) leaves url empty, while a single
                // word such as "hello" parses as a relative URI and becomes the source URL.
                if (!TextUtils.isEmpty(charSequence) && charSequence.length() <= 256)
                {
                    try
                    {
                        url = URI.create(charSequence.toString()).toString();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            draftNoteData.sourceUrl = url;
            draftNoteData.title = intent.getStringExtra(Intent.EXTRA_TITLE);
            boolean isLinked = draftNoteData.linked;
            if (linkedNotebookGuid != null)
            {
                // A notebook GUID that belongs to a linked notebook (a business default, say) marks
                // the note linked, so its write permission is checked.
                draftNoteData.linked = isLinked || account.notebooks().hasLinkedNotebookRef(linkedNotebookGuid, true);
            }
            // The same EXTRA_TEXT also becomes the note body as ENML; a missing text is converted
            // as an empty string, and the body length starts the contentSize estimate.
            CharSequence charSequence = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (charSequence == null)
            {
                charSequence = "";
            }

            String body = RichTextComposer.toEnml(charSequence);
            draftNoteData.contentSize += body.length();

            draftNoteData.body = body;

            // Each reminder extra defaults to 0, which maps to a null date; any other value is
            // taken as epoch milliseconds.
            long order = intent.getLongExtra("REMINDER_ORDER", 0);
            draftNoteData.reminderStart = order != 0 ? new Date(order) : null;
            long onTime = intent.getLongExtra("REMINDER_TIME", 0);
            draftNoteData.reminderEnd = onTime != 0 ? new Date(onTime) : null;
            long complete = intent.getLongExtra("REMINDER_COMPLETE", 0);
            draftNoteData.reminderDone = complete != 0 ? new Date(complete) : null;

            // collect the attached stream URIs from the Intent
            ArrayList<DraftResource> resources = null;
            Bundle bundle = intent.getExtras();
            // resources stays null when there is no EXTRA_STREAM key but becomes a list, possibly
            // empty, once the key exists; checkUploadLimits runs its update-size check only when
            // resources is null.
            if ((bundle != null) && bundle.containsKey(Intent.EXTRA_STREAM))
            {
                resources = new ArrayList<DraftResource>();
                LOG.warn("Looking for attachments, which may generate warnings in the log; they can be safely ignored", null);

                // try to find a single item first
                Uri resourceUri = bundle.getParcelable(Intent.EXTRA_STREAM);

                // When the stream extra holds a list rather than a single Uri,
                // Bundle.getParcelable catches the ClassCastException, logs a warning and returns
                // null, so the list branch below handles it.
                if (resourceUri != null)
                {
                    // requestPermission is called only when needsUriPermission reports that read
                    // access is missing, and the resource is added either way.
                    boolean permissionsNeeded = UriPermissionUtils.needsUriPermission(context, resourceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (permissionsNeeded)
                    {
                        PermissionExplanationActivity.requestPermission(context, Permission.STORAGE, PermissionExplanationActivity.ExplanationType.STORAGE_ATTACHMENT);
                    }

                    // Each attachment adds its URI length plus a fixed 4096: a 50,000-byte image
                    // with a 1,000-character body gives contentSize 1,000 + 50,000 + 4,096 =
                    // 55,096.
                    draftNoteData.contentSize += FileUtils.getUriLength(context, resourceUri) + 4096;
                    resources.add(new DraftResource(resourceUri, null, null));
                }

                // The list is read only when no single Uri was found, so the two forms are never
                // combined.
                if (resources.size() == 0)
                {
                    ArrayList<Uri> imageUris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                    if (imageUris != null)
                    {
                        for (Uri uri : imageUris)
                        {
                            if (uri != null)
                            {
                                draftNoteData.contentSize += FileUtils.getUriLength(context, uri) + 4096;
                                resources.add(new DraftResource(uri, null, null));
                            }
                        }
                    }
                }
            }
            draftNoteData.resources = resources;
        }
        return draftNoteData;
    }

    /**
     * Checks the same two keys as parseIntent, upper case first, so an empty upper-case value
     * still lets the lower-case one decide.
     */
    public boolean isLinkedNotebookIntent(Intent intent)
    {
        // See if "linked" was set explicitly
        String linkedKeySimple = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
        if (TextUtils.isEmpty(linkedKeySimple))
        {
            // See if lower case was set
            linkedKeySimple = intent.getStringExtra("linked_notebook_guid");
        }

        // Linked if either key holds a value
        return !TextUtils.isEmpty(linkedKeySimple);
    }

    /**
     * Reflects the account captured at construction; the account manager is not asked again.
     */
    public int getNoAccountCode()
    {
        if (this.account == null)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }


    /**
     * Returns the code of the first failing check, in this order: 4 when the permission lookup
     * throws, 8 when a linked notebook forbids content updates, 5 when the draft or the updated
     * note exceeds the upload limit, 6 when external storage lacks room, else 0. The account must
     * be non-null, because the upload limit is read before any check.
     */
    public int checkUploadLimits(DraftNoteData draftNoteData, NoteDraft currentNote)
    {
        //check if the user can fit this note in the service
        long uploadLimit = this.account.info().getUploadLimit();

        //check if the user can edit this note in the notebook
        if (draftNoteData.linked)
        {
            boolean readOnly;
            try
            {
                // A new note checks the restrictions of the draft's guid and blocks the calling
                // thread until they arrive; an existing note checks the permissions of its
                // notebookGuid instead.
                if (currentNote == null)
                {
                    NotebookRestrictions restrictions = NotePermissionHelper.getNotebookRestrictions(account, draftNoteData.guid).blockingGet();
                    readOnly = NotePermissionHelper.buildPermissions(null, restrictions, draftNoteData.linked).noUpdateContent;
                }
                else
                {
                    readOnly = NotePermissionHelper.getPermissions2(account, draftNoteData.notebookGuid).noUpdateContent;
                }
            }
            catch (Exception exc)
            {
                return 4;
            }
            if (readOnly)
            {
                return 8;
            }
        }

        // validate uploaded content size
        if (draftNoteData.contentSize > uploadLimit)
        {
            return 5;
        }

        // If update + only content is changing, validate that the full size of the note will be under the upload limit
        if (currentNote != null && draftNoteData.resources == null && draftNoteData.body != null)
        {
            try
            {
                long currentNoteSize = currentNote.getTotalResourceSize();
                long currentContentSize = currentNote.getMetaInfo().getContentLength();
                // The new body replaces the current content: with resources totalling 5,000,000,
                // current content 2,000 and contentSize 3,000, the proposed size is 5,000,000 -
                // 2,000 + 3,000 = 5,001,000, which is compared with the limit.
                long proposedNoteSize = currentNoteSize - currentContentSize + draftNoteData.contentSize;

                if (proposedNoteSize > uploadLimit)
                {
                    return 5;
                }
            }
            catch (Exception exc)
            {
                // A failure while measuring the current note is only logged and does not stop the
                // remaining checks.
                LOG.error("Error while validating updated note size!", exc);
            }

        }


        // make sure there is enough free space left
        double maxAttachmentLimit = (double) MemoryUtils.getExternalAvailableBytes() - draftNoteData.contentSize;
        // The draft's estimate is subtracted from free external storage, so 10,000 bytes free
        // against a 55,096 draft gives a negative value and returns 6.
        if (maxAttachmentLimit <= 0)
        {
            return 6;
        }
        return 0;
    }

}
