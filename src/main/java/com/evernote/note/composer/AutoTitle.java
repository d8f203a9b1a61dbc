/*
 * Builds a suggested note title from the note's attachment counts, checklist flag, calendar
 * events, location and text. generateAutoTitle reads the counts that countAttachments sets and the
 * other public fields, so these must be filled first. It writes the title, a changed flag and a
 * level into the AutoTitleInfo it is given. fetchCalendarEventTitles looks up events on a
 * background thread, stores the titles in calendarEventTitles on the main thread, and then calls
 * titleListener so the title can be rebuilt.
 */
package com.evernote.note.composer;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.annotation.RequiresPermission;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.location.Address;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.TimeUtils;
import com.obnevio.oldEverTask.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AutoTitle {

    protected static final Logger2 LOG = new Logger2(AutoTitle.class.getSimpleName(), null);

    public int audioRecordingCount;

    public int attachAudioCount;

    public int attachVideoCount;

    public int videoRecordingCount;

    public int snapshotCount;

    public int pictureCount;

    public int documentCount;

    public int fileCount;

    public int daltetroCount;

    public int handwritingCount;

    public int postItCount;

    public boolean isChecklist;

    public String noteText;

    public Address location;

    /**
     * Accepts 1 to 255 characters with no control characters and no line or paragraph separators,
     * and with no space or other separator at either end. Inner spaces are allowed. Example: "Team
     * sync" matches, while " Team sync" and "Team\nsync" do not.
     */
    static Pattern titlePattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    public String[] calendarEventTitles;

    /**
     * Applies its rules in order, and each rule can overwrite the one before it: checklist or
     * attachment summary, then a calendar or location decoration, otherwise the first line of the
     * note text, and finally the untitled fallback when allowEmpty is set. titleInfo is both input
     * and output, so an existing title is kept unless a rule replaces it.
     */
    public synchronized void generateAutoTitle(Context context, boolean allowEmpty, NewNoteFragment.AutoTitleInfo titleInfo, boolean isMindMap) {
        // compute note category
        String attachmentsDescription = getAttachmentSummary(context);

        // A checklist title wins over the attachment summary unless post-its are present, in which
        // case the post-it summary is used.
        if (isChecklist && this.postItCount <= 0) {
            titleInfo.title = context.getString(R.string.checklist);
            titleInfo.changed = true;
            titleInfo.level = 1;
        } else {
            if (!TextUtils.isEmpty(attachmentsDescription)) {
                titleInfo.title = attachmentsDescription;
                titleInfo.changed = true;
                titleInfo.level = 1;
            }
        }

        // Build meeting title and location title
        String titleMeeting = null;
        // Only the first title is used, which is the first event in the sort order of the calendar
        // query.
        if (PreferenceRegistry.enableAutoTitleCalendar.value()
                && this.calendarEventTitles != null && this.calendarEventTitles.length > 0) {
            titleMeeting = this.calendarEventTitles[0];
        }

        String titleLocation = getLocationText();

        // If there is a title from a calendar event make use of it
        boolean hasMeetingTitle = !TextUtils.isEmpty(titleMeeting) && titlePattern.matcher(titleMeeting).matches();
        boolean hasLocationTitle = !TextUtils.isEmpty(titleLocation) && titlePattern.matcher(titleLocation).matches();

        if (hasMeetingTitle || hasLocationTitle) {
            // The category word, or the generic note string when there is none, becomes the first
            // format argument, so a decorated title always has a base.
            if (TextUtils.isEmpty(titleInfo.title)) {
                titleInfo.title = context.getString(R.string.note);
                titleInfo.changed = true;
                titleInfo.level = 0;
            }

            // set title level
            if (hasLocationTitle && hasMeetingTitle) {
                // Titles that include a meeting get level 2, and titles with only a location get
                // level 1.
                titleInfo.title = context.getString(R.string.auto_title_from_meeting_at_location, titleInfo.title, titleMeeting, titleLocation);
                titleInfo.changed = true;
                titleInfo.level = 2;
            } else if (hasMeetingTitle) {
                titleInfo.title = context.getString(R.string.auto_title_from_meeting, titleInfo.title, titleMeeting);
                titleInfo.changed = true;
                titleInfo.level = 2;
            } else if (hasLocationTitle) {
                titleInfo.title = context.getString(R.string.auto_title_at_location, titleInfo.title, titleLocation);
                titleInfo.changed = true;
                titleInfo.level = 1;
            }
        } else if (TextUtils.isEmpty(titleInfo.title) && !TextUtils.isEmpty(this.noteText)) {
            // Takes the first 80 characters of the text and cuts them at the first newline. A
            // newline at index 0 is not cut but trimmed away. Example: "\nmilk\neggs" trims to
            // "milk\neggs" and becomes "milk eggs", while "Groceries\nmilk" becomes "Groceries".
            titleInfo.title = this.noteText.substring(0, Math.min(this.noteText.length(), 80));
            if (!TextUtils.isEmpty(titleInfo.title)) {
                int newlineIdx = titleInfo.title.indexOf("\n");
                if (newlineIdx > 0) {
                    titleInfo.title = titleInfo.title.substring(0, newlineIdx);
                }
                // Each remaining whitespace character, such as a tab, becomes a single space.
                titleInfo.title = titleInfo.title.trim().replaceAll("\\s", " ");
            }
            titleInfo.changed = true;
            titleInfo.level = 1;
        }


        boolean isUrl = false;
        if (!TextUtils.isEmpty(titleInfo.title)) {
            try {
                URL aURL = new URL(titleInfo.title);
                isUrl = true;
            } catch (MalformedURLException e) {
                isUrl = false;
            }
        }

        // Without allowEmpty, an empty title or a URL title is left as it is.
        if (allowEmpty && (TextUtils.isEmpty(titleInfo.title) || isUrl)) {
            if (isMindMap) {
                titleInfo.title = context.getString(R.string.untitled_mindmap);
            } else {
                titleInfo.title = context.getString(R.string.untitled_note);
            }
            titleInfo.changed = true;
            titleInfo.level = 0;
        }

        if (!Evernote.isPublicBuild()) {
            LOG.debug("generateAutoTitle()::title=" + titleInfo.title, null);
        }
    }

    /**
     * computes the summary string for attachments depending on the AutoTitle categories
     */
    public String getAttachmentSummary(Context context) {
        StringBuilder formats = new StringBuilder("");
        String attachmentsDescription = "";
        if (this.postItCount > 0) {
            // We have post-its, this overrides everything else.
            formats.append(context.getString(
                    this.postItCount == 1 ? R.string.post_it_note : R.string.post_it_notes));
            attachmentsDescription = formats.toString();
        } else {
            // Each listed category uses one slot; a separator is written only when a slot was
            // already used, i.e. allowedCategories < 3. Example: handwriting, daltetro and a picture
            // fill all three, so audio, documents, video and files are dropped.
            int allowedCategories = 3; // at most 3 categories are listed
            if (this.handwritingCount > 0) {
                formats.append(context.getString(R.string.handwriting));
                allowedCategories--;
            }
            if (allowedCategories > 0) {
                if (this.daltetroCount > 0) {
                    if (allowedCategories < 3) {
                        formats.append(", ");
                    }
                    formats.append(context.getString(R.string.daltetro));
                    allowedCategories--;
                }
                if (allowedCategories > 0) {
                    // Snapshots and pictures share one slot: when snapshots exist, pictures are
                    // not listed even if slots remain. Audio recordings take precedence over
                    // attached audio, and video recordings over attached video, in the same way.
                    if (this.snapshotCount > 0) {
                        if (allowedCategories < 3) {
                            formats.append(", ");
                        }
                        // Singular or plural text is chosen by whether the count is exactly 1.
                        formats.append(context.getString(this.snapshotCount == 1 ? R.string.snapshot
                                : R.string.snapshots));
                        allowedCategories--;
                    } else if (this.pictureCount > 0) {
                        if (allowedCategories < 3) {
                            formats.append(", ");
                        }
                        formats.append(context.getString(this.pictureCount == 1 ? R.string.picture
                                : R.string.attach_pictures));
                        allowedCategories--;
                    }
                    // Example: 2 pictures and 1 attached audio give the plural picture text, a
                    // comma, then the singular attached-audio text.
                    if (allowedCategories > 0) {
                        if (this.audioRecordingCount > 0) {
                            if (allowedCategories < 3) {
                                formats.append(", ");
                            }
                            formats.append(context.getString(this.audioRecordingCount == 1 ? R.string.audio_recording
                                    : R.string.audio_recordings));
                            allowedCategories--;
                        } else if (this.attachAudioCount > 0) {
                            if (allowedCategories < 3) {
                                formats.append(", ");
                            }
                            formats.append(context.getString(this.attachAudioCount == 1 ? R.string.attach_audio
                                    : R.string.attach_audios));
                            allowedCategories--;
                        }
                        if (allowedCategories > 0) {
                            if (this.documentCount > 0) {
                                if (allowedCategories < 3) {
                                    formats.append(", ");
                                }
                                formats.append(context.getString(this.documentCount == 1 ? R.string.document
                                        : R.string.documents));
                                allowedCategories--;
                            }
                            if (allowedCategories > 0) {
                                if (this.videoRecordingCount > 0) {
                                    if (allowedCategories < 3) {
                                        formats.append(", ");
                                    }
                                    formats.append(context.getString(this.videoRecordingCount == 1 ? R.string.video_recording
                                            : R.string.video_recordings));
                                    allowedCategories--;
                                } else if (this.attachVideoCount > 0) {
                                    if (allowedCategories < 3) {
                                        formats.append(", ");
                                    }
                                    formats.append(context.getString(this.attachVideoCount == 1 ? R.string.attach_video
                                            : R.string.attach_videos));
                                    allowedCategories--;
                                }
                                if (allowedCategories > 0 && this.fileCount > 0) {
                                    if (allowedCategories < 3) {
                                        formats.append(", ");
                                    }
                                    formats.append(context.getString(this.fileCount == 1 ? R.string.file
                                            : R.string.files));
                                    allowedCategories--;
                                }
                            }
                        }
                    }
                }
            }
            attachmentsDescription = formats.toString();
        }
        // Returns an empty string when every count is zero, which generateAutoTitle treats as
        // having no summary.
        return attachmentsDescription;
    }

    /**
     * Resets every count first so repeated calls reflect only the current list. A null or empty
     * list leaves all counts at zero. isChecklist, noteText, location and calendar titles are not
     * touched.
     */
    public synchronized void countAttachments(List<? extends DraftResource> list) {
        this.postItCount = 0;
        this.daltetroCount = 0;
        this.audioRecordingCount = 0;
        this.attachAudioCount = 0;
        this.attachVideoCount = 0;
        this.videoRecordingCount = 0;
        this.snapshotCount = 0;
        this.pictureCount = 0;
        this.documentCount = 0;
        this.handwritingCount = 0;
        this.fileCount = 0;

        if (list == null || list.size() == 0) {
            return;
        }

        for (DraftResource resource : list) {
            if (resource instanceof Attachment) {
                Attachment attachment = (Attachment) resource;

                // Maps type codes to counters. Any code not listed here, such as 7, counts as a
                // plain file.
                switch (attachment.type) {
                    case 1:
                        this.snapshotCount++;
                        break;
                    case 2:
                        this.audioRecordingCount++;
                        break;
                    case 3:
                        this.videoRecordingCount++;
                        break;
                    case 4:
                        this.pictureCount++;
                        break;
                    case 5:
                        this.attachVideoCount++;
                        break;
                    case 6:
                        this.attachAudioCount++;
                        break;
                    case 8:
                        this.daltetroCount++;
                        break;
                    case 9:
                        this.postItCount++;
                        break;
                    case 10:
                        this.documentCount++;
                        break;
                    case 11:
                        this.handwritingCount++;
                        break;
                    default:
                        this.fileCount++;
                }
            } else {
                // Resources that are not attachments are skipped and only logged.
                LOG.warn("This method expects a list of attachments", null);
            }
        }
    }

    /**
     * This method may only be called if the permission
     * {@code android.permission.READ_CALENDAR} is granted. You can only call this method on
     * the main thread.
     */
    @RequiresPermission(Manifest.permission.READ_CALENDAR)
    public void fetchCalendarEventTitles(Activity activity) {
        // The lookup runs in doInBackground, and its result is applied in onPostExecute on the
        // main thread.
        new AsyncTask<Void, Void, String[]>() {

            @Override
            protected String[] doInBackground(Void... params) {
                PermissionManager permissionManager = PermissionManager.get();
                // A missing permission is requested through the activity. Any status other than
                // GRANTED ends the task with null, which clears calendarEventTitles in
                // onPostExecute.
                if (!permissionManager.isGranted(Permission.CALENDAR)) {
                    PermissionManager.PermissionStatus status = PermissionManager.get().requestPermissionInActivity(Permission.CALENDAR, activity);
                    if (status != PermissionManager.PermissionStatus.GRANTED) {
                        // User denied the runtime permission
                        return null;
                    }
                }
                String calendarIds[] = null;
                try {
                    // When the visible column is not supported, calendarIds stays null and the
                    // event query below runs with no calendar filter.
                    calendarIds = queryCalendarIds(AutoTitle.this, activity, "visible <> 0");
                } catch (SQLiteException e) {
                    LOG.warn("visible column not supported", null);
                }
                String calendarIdSelection = null;
                if (calendarIds != null && calendarIds.length > 0) {
                    // Builds a filter such as "calendar_id IN ( 3 , 7)" and skips empty ids. If no
                    // ids remain, the selection stays null and all calendars are searched.
                    String selection = "calendar_id IN ( ";
                    boolean hasId = false;
                    for (String calendarId : calendarIds) {
                        if (!TextUtils.isEmpty(calendarId)) {
                            if (hasId) {
                                selection = selection + " , ";
                            } else {
                                hasId = true;
                            }
                            selection = selection + calendarId;
                        }
                    }
                    selection = selection + ")";
                    calendarIdSelection = hasId ? selection : null;
                } else {
                    LOG.warn("No visible calendar id", null);
                }

                int none = TimeUtils.NONE;
                // The window spans five minutes (300000 ms) on each side of now, so the query
                // finds events that overlap that ten-minute span.
                final long FIVE_MIN = 300000;
                long currentTime = System.currentTimeMillis();
                long startTime = currentTime - FIVE_MIN;
                long endTime = currentTime + FIVE_MIN;

                String result[] = null;

                ArrayList<CalendarEvent> events = new ArrayList<>();
                Cursor calendarCursor = null;

                ContentResolver contentResolver = activity.getContentResolver();

                try {
                    // The instances/when URI takes the window start and end, in milliseconds, as
                    // path segments.
                    Uri baseUri = Uri.parse("content://com.android.calendar/instances/when");
                    Uri queryUri = baseUri.buildUpon().appendEncodedPath(String.valueOf(startTime))
                            .appendEncodedPath(String.valueOf(endTime))
                            .build();

                    LOG.debug("starting events query+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);

                    // Sorting puts timed events before all-day ones, then earliest-ending and
                    // earliest-starting first. This order decides which title generateAutoTitle
                    // uses.
                    calendarCursor = contentResolver.query(queryUri,
                            null,
                            calendarIdSelection,
                            null,
                            "allDay ASC, end ASC, begin ASC");
                    if (calendarCursor != null) {
                        LOG.debug("events=" + calendarCursor.getCount(), null);
                        while (calendarCursor.moveToNext()) {
                            String title = calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Instances.TITLE));
                            String description = calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION));
                            long begin = calendarCursor.getLong(calendarCursor.getColumnIndex(CalendarContract.Instances.BEGIN));
                            long end = calendarCursor.getLong(calendarCursor.getColumnIndex(CalendarContract.Instances.END));
                            // Events with neither a title nor a description are dropped, so each
                            // kept event yields one string below.
                            if (!TextUtils.isEmpty(title)
                                    || !TextUtils.isEmpty(description)) {
                                events.add(new CalendarEvent(begin, end, title, description));
                            }
                        }
                    } else {
                        LOG.debug("events are null", null);
                    }
                } catch (Exception e) {
                    // Any failure in the query ends the task with null.
                    LOG.error("Error in fetching events", e);
                    return null;
                } finally {
                    if (calendarCursor != null) {
                        calendarCursor.close();
                    }
                }

                int eventCount = events.size();
                if (eventCount > 0) {
                    // Each slot gets the event title, or the description when the title is empty.
                    // The filter above means every slot is filled.
                    result = new String[eventCount];
                    int i = 0;
                    for (CalendarEvent event : events) {
                        if (!TextUtils.isEmpty(event.title)) {
                            result[i++] = event.title;
                        } else if (!TextUtils.isEmpty(event.description)) {
                            result[i++] = event.description;
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String[] result) {
                // The result is stored even when null, replacing any earlier titles. The listener
                // is called only when at least one title exists.
                calendarEventTitles = result;
                if (calendarEventTitles != null && calendarEventTitles.length > 0 && titleListener != null) {
                    titleListener.onTitlesReady();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Returns the _id of every calendar that matches the selection, or null when the provider
     * returns no cursor or a non-SQLite error occurs. A SQLiteException is logged and rethrown so
     * the caller can fall back to an unfiltered query. The cursor is closed in every case.
     */
    static String[] queryCalendarIds(AutoTitle autotitle, Context context, String calendarIdSelection) {
        String result[] = null;
        ContentResolver contentResolver = context.getContentResolver();

        Cursor calendarCursor = null;

        try {
            calendarCursor = contentResolver.query(Uri.parse("content://com.android.calendar/calendars"),
                    new String[]{"_id"},
                    calendarIdSelection,
                    null,
                    null);
            if (calendarCursor != null) {
                // The array is sized from the row count, so each row fills one slot.
                String[] ids = new String[calendarCursor.getCount()];
                int i = 0;
                while (calendarCursor.moveToNext()) {
                    ids[i++] = calendarCursor.getString(0);
                }
                result = ids;
            }
        } catch (SQLiteException e) {
            autotitle.LOG.error("Error in fetching calendar", e);
            throw e;
        } catch (Exception e) {
            autotitle.LOG.error("Error in fetching calendar", e);
        } finally {
            if (calendarCursor != null) {
                calendarCursor.close();
            }
        }
        return result;
    }

    public static class CalendarEvent {

        public String title;

        public String description;

        public CalendarEvent(long start, long end, String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    /**
     * Returns the place name if available
     */
    private String getLocationText() {
        // Returns an empty string when location auto-titling is off or no location is set, which
        // makes the caller skip the location title.
        if (PreferenceRegistry.enableAutoTitleLocation.value()) {
            if (this.location != null) {
                StringBuilder add = new StringBuilder();
                boolean cityFound = false;
                if (!TextUtils.isEmpty(this.location.city)) {
                    add.append(this.location.city);
                    cityFound = true;
                }

                if (!TextUtils.isEmpty(this.location.state)) {
                    // The state is added unless either name contains the other, ignoring case.
                    // Example: city "Austin" and state "TX" give "Austin, TX", while city "New
                    // York" and state "New York" give "New York".
                    if (!(!TextUtils.isEmpty(this.location.city) &&
                            (this.location.city.toLowerCase().contains(this.location.state.toLowerCase()) ||
                                    this.location.state.toLowerCase().contains(this.location.city.toLowerCase())))) {
                        if (cityFound) {
                            add.append(", ");
                        }
                        //  if we only have one of these the separator is not needed.
                        add.append(this.location.state);
                    }
                }
                // Trimmed because titlePattern rejects a title with spaces at either end.
                return add.toString().trim();
            }
        }
        return "";
    }

    public static synchronized boolean isCalendarAccessible() {
        return PreferenceRegistry.enableAutoTitleCalendar.value()
                // If calendar access is off, then location access may still be on, in which case gps
                // data can be used as backup to calendar data
                || (PreferenceRegistry.gpsAndOrNetworkUseEnabled.value() && PreferenceRegistry.enableAutoTitleLocation.value());
    }

    // <editor-fold defaultstate="collapsed" desc="Public interface">

    /**
     * When ready to update the UI asynchronously
     */
    public interface TitleListener {
        /**
         * Called on the main thread once calendar titles are stored and at least one exists.
         */
        void onTitlesReady();
    }

    /**
     * If autotitle requires some asynch calls, we can notify the app
     */
    public TitleListener titleListener;

    // </editor-fold>
}
