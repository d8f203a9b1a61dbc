package app.jobs

import com.evernote.android.appindexing.AppIndexingService
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.EvernoteService
import com.evernote.client.MessageSyncService
import com.evernote.client.ReminderService
import com.evernote.client.SyncService
import com.evernote.task.sync.TaskSyncService
import com.evernote.widget.EvernoteWidgetListService

/**
 * Stores the jobIds for JobIntentService classes
 */
val jobIds: Map<Class<out EvernoteJobIntentService>, Int> = arrayOf(
        Pair(EvernoteService::class.java, 2147000001),
        Pair(SyncService::class.java, 2147000002),
        Pair(MessageSyncService::class.java, 2147000003),
        Pair(ReminderService::class.java, 2147000004),
        Pair(EvernoteWidgetListService::class.java, 2147000005),
        Pair(TaskSyncService::class.java, 2147000009),
        Pair(AppIndexingService::class.java, 2147000010)).toMap()
