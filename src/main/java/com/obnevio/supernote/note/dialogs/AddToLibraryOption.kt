/*
 * Defines the Add To Library dialog option, whose action reacts only to attachment menu events.
 * The action builds a Single from DownloadAttachmentSource, runs the export on the io scheduler
 * and hands the file to AddToLibraryOnSuccess or any failure to AddToLibraryOnError, both also on
 * io. The source needs storage permission first, and without it the Single fails and the error
 * toast appears.
 */
package com.obnevio.supernote.note.dialogs

import android.net.Uri
import android.os.Environment
import app.composer.EditorCommands
import com.evernote.Evernote
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.util.FileUtils
import com.evernote.util.Global
import com.evernote.util.MimeUtil
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.note.SuperNoteFragment
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Implementation of the Add To Library option on the SuperNote dialog.
 */
object AddToLibraryOption: SuperNoteOption(
    R.string.add_to_library, AddToLibraryAction) {

    /**
     * Stateless action shared by the option; the SuperNoteOption constructor stores it as
     * optionClick.
     */
    private object AddToLibraryAction :
        (SuperNoteFragment?, EditorCommands?, CeEvent, ((String) -> Unit)?) -> Unit {

        override fun invoke(
            fragment: SuperNoteFragment?,
            commands: EditorCommands?,
            ceEvent: CeEvent,
            onTrack: ((String) -> Unit)?
        ) {
            if (ceEvent is OpenAttachmentMenuEvent) {
                if (MimeUtil.isAudioMimeType(ceEvent.mime)) {
                    onTrack?.invoke("audio_buttom_click_library")
                }
                // runCatching catches only exceptions thrown synchronously while assembling and
                // subscribing; the export runs later on an io thread, and its failures reach
                // AddToLibraryOnError.
                kotlin.runCatching {
                    Single
                        .create(DownloadAttachmentSource(ceEvent, fragment))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(
                            AddToLibraryOnSuccess(ceEvent, fragment),
                            AddToLibraryOnError
                        )
                }
            }
        }
    }

    class DownloadAttachmentSource(
        private val ceEvent: CeEvent,
        private val fragment: SuperNoteFragment?
    ) : SingleOnSubscribe<File> {

        override fun subscribe(emitter: SingleEmitter<File>) {
            // Without storage permission it requests it without waiting and fails this attempt, so
            // the user sees the error toast and must pick the option again after granting.
            if (!PermissionManager.get().isGranted(Permission.STORAGE)) {
                PermissionManager.get().requestPermissionAsync(Permission.STORAGE)
                emitter.onError(Throwable())
                return
            }
            val account = Global.accountManager().account
            // Target is the download folder under the external storage root, created when absent.
            val folder = Environment.getExternalStorageDirectory().path + "/download"
            val folderFile = File(folder)
            if (!folderFile.exists()) {
                folderFile.mkdir()
            }
            // The cast holds because the action subscribes only for an OpenAttachmentMenuEvent;
            // edit mode defaults to false when no fragment is given.
            emitter.onSuccess(File(FileUtils.exportAttachment(
                account,
                Evernote.getAppContext(),
                (ceEvent as OpenAttachmentMenuEvent).url, fragment?.isInEditMode() ?: false,
                folderFile.path)))
        }
    }

    class AddToLibraryOnSuccess(
        private val ceEvent: CeEvent,
        fragment: SuperNoteFragment?
    ) : Consumer<File> {

        override fun accept(it: File?) {
            Uri.fromFile(it)
            (ceEvent as OpenAttachmentMenuEvent).mime
        }
    }

    /**
     * Shows the same toast for a missing permission and for any export failure, since both arrive
     * here.
     */
    object AddToLibraryOnError : Consumer<Throwable> {
        override fun accept(it: Throwable?) {
            // show no material error
            ToastUtils.showShortResource(R.string.library_no_material_attached)
        }
    }
}
