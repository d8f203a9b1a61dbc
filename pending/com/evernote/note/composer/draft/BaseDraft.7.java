package com.evernote.note.composer.draft;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.edam.HexUtils;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.client.Account;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileCopyUtil;
import com.evernote.util.Global2;
import com.evernote.util.ObjectsUtil;
import app.draft.DraftLockManager;
import app.draft.DraftSource;
import app.errors2.ErrorDetail;
import app.util.flags.FlagBits;
import logging.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public class BaseDraft {

	protected static final Logger2 LOG64;
	protected DraftCallback listener;
	/**
	 * The Context that should be used for resolving URIs.
	 */
	protected final Context context;
	/**
	 * The Account to which this note belongs.
	 */
	protected Account account;
	/**
	 * Directory holding the draft's files.
	 */
	protected String draftPath;
	protected String contentPath2;
	/**
	 * Metadata about the note.
	 */
	@NonNull
	protected NoteMetaInfo draft;
	/**
	 * USN of the note.
	 */
	protected int editedUsn;
	protected boolean dirty;
	protected boolean dirty2;
	protected boolean hasError;
	protected boolean exited;
	protected boolean hasDraft;
	protected boolean isSaving;
	/**
	 * The list of resources associated with the note.
	 */
	protected List<DraftResource> resources = null;
	protected int pendingAction;
	protected boolean linked;
	/**
	 * Handler thread that receives the draft's queued requests.
	 */
	private CallbackLooperThread saveHandler;
	protected int retryCount;
	protected final Object lock;
	protected boolean hasPostIt;
	protected String contentHash2;
	protected String contentHash;
	protected DraftSource autoSaver;
	@NonNull
	protected List<String> guidList = new ArrayList<>();
	protected boolean done;

	public void updateNote3(int usn, String oldNoteGuid, String newNoteGuid) throws IOException {
		LOG64.debug("updateNote()::mbIsExited=" + exited + "::mMetaInfo.guid=" + draft.getGuid() + "::old noteGuid=" + oldNoteGuid + "::newNoteGuid noteGuid=" + newNoteGuid + "::new usn=" + usn + "::current usn=" + editedUsn, null);
		String curGuid = draft.getGuid();
		try {
			DraftLockManager.getInstance().lockEditing(curGuid);
			if (exited) {
				return;
			}
			// Only an update for the guid this draft currently holds is applied; anything else is
			// logged and ignored.
			if (oldNoteGuid.equals(draft.getGuid())) {
				this.editedUsn = usn;
				if (!draft.getGuid().equals(newNoteGuid)) {
					try {
						// The new guid is locked as well, so nothing can edit under it while the
						// guid, the session and the files are renamed.
						DraftLockManager.getInstance().lockEditing(newNoteGuid);
						draft.setGuid2(newNoteGuid);
						DraftLockManager.getInstance().renameSession(oldNoteGuid, newNoteGuid);
						Objects.requireNonNull(account);
						BaseDraft.moveFileDirectory(oldNoteGuid, newNoteGuid);
						hasAppData();
						// Outside a save, the cached content path is cleared so it is resolved
						// again under the new guid.
						if (!isSaving) {
							contentPath2 = null;
							hasSourceUrl();
						}
					} finally {
						DraftLockManager.getInstance().unlockEditing2(newNoteGuid);
						LOG64.debug("updateNote::released lock" + newNoteGuid, null);
					}
				} else {
					hasAppData();
				}
				LOG64.debug("updateNote::Guid changed", null);
				return;
			}
			LOG64.debug("updateNote::Not for us", null);
			return;
		} catch (Exception e) {
			LOG64.error("updateNote::error" + e.toString(), e);
			return;
		} finally {
			DraftLockManager.getInstance().unlockEditing2(curGuid);
		}
	}

	/**
	 * Moves the ENML content to the note path, validating and repairing it first unless already repaired.
	 */
	protected void createEnml(Uri enmlUri, String noteFullPath, boolean repaird) throws IOException {
		String noteGuid;
		LOG64.debug("createENML()::sourceENML=" + enmlUri + "::newContentPath=" + noteFullPath, null);
		noteGuid = draft.getGuid();
		try {
			DraftLockManager.getInstance().lockEditing(noteGuid);
			boolean rebuild = false;
			try {
				String path = enmlUri.getPath();
				// A successful repair swaps in a temp file and deletes the original source. A
				// failed repair keeps the old note content as ".prev", and a successful check
				// removes any stale ".prev".
				if (!repaird) {
					RepairResult repair = validateAndRepairEnml(path);
					if (!TextUtils.equals(path, repair.path)) {
						File f = new File(path);
						if (f.exists()) {
							f.delete();
						}
						enmlUri = Uri.fromFile(new File(repair.path));
					}
					rebuild = repair.failed;
					if (rebuild) {
						File f = new File(noteFullPath);
						if (f.exists()) {
							f.renameTo(new File(noteFullPath + ".prev"));
						}
					} else {
						File f = new File(noteFullPath + ".prev");
						if (f.exists()) {
							f.delete();
						}
					}
				}
			} catch (Throwable t) {
				LOG64.error(t, null);
			} finally {
				// The move runs in finally, so content is still moved even when validation throws.
				boolean isDone = false;
				String err = null;
				try {
					isDone = FileCopyUtil.moveFileOrCopy(new File(enmlUri.getPath()), new File(noteFullPath));
				} catch (IOException e3) {
					IOException ex = e3;
					LOG64.error("move file failed with exception", ex);
					err = classifyIoError(ex);
				}
				if (!isDone) {
					try {
						// This fallback reads through the content resolver. A copy of zero bytes
						// counts as failure, so an empty source ends up on the error path below.
						isDone = FileCopyUtil.copyStream(this.context.getContentResolver().openInputStream(enmlUri), new File(noteFullPath)) > 0;
						if (isDone) {
							err = null;
						}
					} catch (IOException e4) {
						IOException ex2 = e4;
						LOG64.error("copy file failed with exception", ex2);
						err = classifyIoError(ex2);
					}
				}
				if (!isDone) {
					String source = "";
					File src = null;
					// These checks only feed the log line. Their errors are swallowed so that the
					// IOException below is still raised.
					try {
						source = enmlUri.getPath();
						src = new File(source);
						boolean bSrcExist = src.exists();
						if (!bSrcExist) {
							FileCopyUtil.verifyPathExists(src);
						}
						File tgt = new File(noteFullPath);
						boolean bToExist = tgt.exists();
						if (!bToExist) {
							FileCopyUtil.verifyPathExists(tgt);
						}
						LOG64.debug("source = " + source + " tgt = " + noteFullPath + " src exists = " + bSrcExist + " tgtExists = " + bToExist, null);
					} catch (Throwable th) {
						LOG64.error(th, null);
					}
					// The source path markers take priority over the classified error when
					// choosing the message.
					if (source.contains("clip_content")) {
						throw new IOException("createENML move failed for web clip");
					} else if (source.contains("enex")) {
						throw new IOException("createENML move failed for ENEX import");
					} else if (err == null) {
						throw new IOException("createENML move failed");
					} else if (err.equals("EBUSY")) {
						throw new IOException("createENML move failed EBUSY");
					} else if (err.equals("ENOENT")) {
						throw new IOException("createENML move failed ENOENT");
					}
				}
			}
		} finally {
			DraftLockManager.getInstance().unlockEditing2(noteGuid);
		}
	}

	/**
	 * Updates this note's resource row whose hash matches the given one.
	 */
	protected synchronized void updateResourceByHash(byte[] hash, ContentValues values) {
		String hashHex = HexUtils.bytesToHex(hash);
		// The same getPosition() value chooses between the linked and regular resource tables. The
		// hash blob is compared as hex with lower() on both sides, so hex letter case does not
		// matter.
		if (getPosition()) {
			account.getProviderClient().update(ProviderUris.LinkedResources.CONTENT_URI, values, "note_guid=? AND lower(hex(hash)) = lower(?)",
					new String[]{draft.getGuid(), hashHex});
		} else {
			account.getProviderClient().update(ProviderUris.Resources.CONTENT_URI, values, "note_guid=? AND lower(hex(hash)) = lower(?)",
					new String[]{draft.getGuid(), hashHex});
		}
	}

	static final class RepairResult {
		String path;
		boolean failed;
	}

	/**
	 * Returns the source path unchanged when it is null, missing, a directory, already valid, or
	 * when an unexpected error occurs. It returns a temp file path only after a successful repair,
	 * and that file then belongs to the caller. failed is true when the content could not be
	 * repaired.
	 */
	protected RepairResult validateAndRepairEnml(String enmlSource) {
		RepairResult result = new RepairResult();
		result.path = enmlSource;
		try {
			if (enmlSource != null) {
				File source = new File(enmlSource);
				if (source.exists() && !source.isDirectory()) {
					boolean bCorrupt = false;
					boolean bRepair = true;
					// In non-public builds the test preferences deliberately corrupt the source
					// first. If only the corrupt preference is on, bRepair stays false and the
					// "don't repair" branch runs. If neither preference is on, repair stays
					// enabled.
					if (!Evernote.isPublicBuild()) {
						bRepair = PreferenceRegistry.TestPrefs.corruptRepairEditNote.isEnabled();
						bCorrupt = PreferenceRegistry.TestPrefs.corruptEditNote.isEnabled();
						if (bCorrupt || bRepair) {
							EnmlValidator.corruptFile(enmlSource);
						} else {
							bRepair = true;
						}
					}
					if (EnmlValidator.isValidFile(source, false)) {
						return result;
					} else {
						LOG64.debug("enml is not valid:" + enmlSource, null);
						if (bRepair) {
							File tmpFile = null;
							FileInputStream input = null;
							FileOutputStream output = null;
							try {
								input = new FileInputStream(enmlSource);
								tmpFile = NetworkUtils.getTempFile("temp_" + Evernote.generateUuid() + "_repair.enml", false);
								output = new FileOutputStream(tmpFile);
								BufferedOutputStream out = new BufferedOutputStream(output, 8192);
								BufferedInputStream in = new BufferedInputStream(input, 8192);
								EnmlValidator.RepairOptions options = new EnmlValidator.RepairOptions();
								options.addDoctype = true;
								options.isEnml2 = false;
								EnmlValidator.repairEnml(in, out, options);
								input.close();
								input = null;
								out.flush();
								// Syncing to disk before validating means the repaired copy is
								// durable before the caller deletes the original source.
								output.getFD().sync();
								output.close();
								output = null;
								if (EnmlValidator.isValidFile(tmpFile, true)) {
									result.path = tmpFile.getAbsolutePath();
									// Clearing tmpFile hands the file to the caller, so the
									// finally block below does not delete it.
									tmpFile = null;
								} else {
									LOG64.error("enml validation failed after repair", null);
									try {
										this.draft.setNoteStateMask(FlagBits.combineFlags(this.draft.getNoteStateMask(), 1, 2));
										autoSaver.reportError("enml_val_err", this.draft.getGuid(), this.done);
										result.failed = true;
									} catch (Throwable th) {
										LOG64.error(th, null);
									}
								}
							} catch (Throwable th2) {
								LOG64.error("enml validation failed", th2);
								try {
									this.draft.setNoteStateMask(FlagBits.combineFlags(this.draft.getNoteStateMask(), 1, 2));
									autoSaver.reportError("enml_val_err", this.draft.getGuid(), this.done);
									result.failed = true;
								} catch (Throwable th3) {
									LOG64.error(th3, null);
								}
							} finally {
								if (input != null) {
									try {
										input.close();
									} catch (Throwable th4) {
										LOG64.error(th4, null);
									}
								}
								if (output != null) {
									try {
										output.close();
									} catch (Throwable th5) {
										LOG64.error(th5, null);
									}
								}
								if (tmpFile != null) {
									try {
										if (tmpFile.exists()) {
											tmpFile.delete();
										}
									} catch (Throwable th6) {
										LOG64.error(th6, null);
									}
								}
							}
						} else {
							LOG64.error("enml don't repair pref set", null);
							try {
								this.draft.setNoteStateMask(FlagBits.combineFlags(this.draft.getNoteStateMask(), 1, 2));
								autoSaver.reportError("enml_val_err", this.draft.getGuid(), this.done);
							} catch (Throwable th7) {
								LOG64.error(th7, null);
							}
							result.failed = true;
						}
					}
				}
			}
		} catch (Throwable t) {
			LOG64.error("validateAndRepairEnml", t);
		}
		return result;
	}

	/**
	 * Posts request 4 to the handler thread, or defers it while retries are pending.
	 */
	public void requestSave() throws IOException {
		synchronized (lock) {
			// While retries are pending, the request is only remembered, and it overwrites any
			// earlier deferred request (3 or 4). The listener runs under the lock before the
			// message is posted.
			if (retryCount > 0) {
				pendingAction = 4;
			} else {
				if (listener != null) {
					listener.onReady(this);
				}
				saveHandler.handler.sendEmptyMessage(4);
			}
		}
	}

	public interface DraftListener extends Completion {
		void onSyncCancelled();

		void onBgSyncStarted(String noteGuid);

		void onSyncError(@Nullable ErrorDetail errorDetail);

		void onSyncDone();
	}

	public interface DraftCallback {
		void onReady(BaseDraft draft);
	}

	public static abstract class SaveCallbackBase implements DraftListener {

		protected Context context;
		protected String guid;

		public SaveCallbackBase(Context context, String guid) {
			this.context = context;
			this.guid = guid;
		}

		public abstract void onNoteUploaded(Intent intent);

		public abstract void onSyncFailed();

		@Override
		public void onBgSyncStarted(String guid) {
			this.guid = guid;
			LOG64.debug("SaveCallbackExtended::onBgSyncStarted registering BroadcastReceiver", null);
			IntentFilter filter = new IntentFilter("com.obnevio.action.NOTE_UPLOADED");
			filter.addAction("com.obnevio.action.SYNC_CANCELLED");
			filter.addAction("com.obnevio.action.SYNC_DONE");
			filter.addAction("com.obnevio.action.SYNC_ERROR");

			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					LOG64.debug("SaveCallbackExtended::onReceive " + DiagnosticsReporter.intentToString(intent), null);
					if ("com.obnevio.action.NOTE_UPLOADED".equals(intent.getAction())) {
						// The upload is matched on either the new or the old guid, because a
						// note's guid can change when it is uploaded. An upload for another note
						// leaves the receiver registered.
						if (!ObjectsUtil.safeEquals(BaseDraft.SaveCallbackBase.this.guid, intent.getStringExtra("guid")) && !ObjectsUtil.safeEquals(BaseDraft.SaveCallbackBase.this.guid, intent.getStringExtra("old_guid"))) {
							return;
						}
						onNoteUploaded(intent);
						BaseDraft.SaveCallbackBase.this.context.unregisterReceiver(this);
						return;
					}
					// Every other registered action, SYNC_DONE included, is reported as
					// onSyncFailed, and it is not filtered by guid. The receiver is removed after
					// the first handled event.
					onSyncFailed();
					BaseDraft.SaveCallbackBase.this.context.unregisterReceiver(this);
				}
			}, filter);
		}
	}

	public static class CompletionMessage {
		Completion callback;
		CountDownLatch latch;
	}

	public interface Completion {
		void onComplete();
	}

	/**
	 * Finishes the draft if it was initialized, otherwise deletes its temp files, then stops the handler thread.
	 *
	 * @throws Exception When the draft cannot be released.
	 */
	protected void discard2(Context context) throws Exception {
		LOG64.debug("discard()::mbIsExited=" + this.exited, null);
		String curGuid = this.draft.getGuid();
		// Only Errors reach the outer catch, because the inner catch already handles Exceptions.
		// The outer catch repeats the same cleanup and then rethrows.
		try {
			try {
				DraftLockManager.getInstance().lockEditing(curGuid);
				if (!this.exited) {
					if (this.hasDraft) {
						// finishInternal also removes the session, unlocks and quits the looper,
						// so on this path the cleanup below runs a second time.
						finishInternal(context, false, null);
					} else {
						deleteTempFiles2();
						DraftLockManager.getInstance().removeSession(curGuid);
						this.exited = true;
					}
				}
			} catch (Exception e2) {
				LOG64.error("discardInternal()::error=" + e2.toString(), e2);
				ErrorReporter.reportCrash(e2);
			}
		} catch (Throwable exit) {
			DraftLockManager.getInstance().unlockEditing2(curGuid);
			DraftLockManager.getInstance().removeSession(curGuid);
			try {
				this.saveHandler.handler.getLooper().quit();
			} catch (Exception e3) {
				LOG64.error("discard::lopper exit crashed" + e3.toString(), e3);
			}
			throw exit;
		}
		DraftLockManager.getInstance().unlockEditing2(curGuid);
		DraftLockManager.getInstance().removeSession(curGuid);
		try {
			// Once the looper has quit, later sendEmptyMessage calls are no longer delivered.
			this.saveHandler.handler.getLooper().quit();
		} catch (Exception e) {
			LOG64.error("discard::lopper exit crashed" + e.toString(), e);
		}
	}

	/**
	 * Posts request 3 to the handler thread, or defers it while retries are pending.
	 */
	public void getAccount() throws Exception {
		synchronized (lock) {
			if (retryCount > 0) {
				pendingAction = 3;
			} else {
				if (listener != null) {
					listener.onReady(this);
				}
				saveHandler.handler.sendEmptyMessage(3);
			}
		}
	}

	protected void finishInternal(Context context, boolean syncNeeded, Completion completion) throws Exception {
		LOG64.debug("doneInternal()::mbIsExited=" + this.exited + "++++++++++++++++++++++++", null);
		String curGuid = this.draft.getGuid();
		this.draft.getNotebookGuid();
		try {
			// Thumbnail, temp file cleanup and cache clearing run only once per draft, guarded by
			// exited. The finally block still removes the session and stops the handler thread
			// when the draft has already exited.
			DraftLockManager.getInstance().lockEditing(curGuid);
			if (!this.exited) {
				updateThumbnail(context);
				deleteTempFiles2();
				ProviderCacheUtils.clearHtml(this.account, curGuid, getPosition());
				if (syncNeeded) {
					syncIfLocked(true, completion);
				}
				this.exited = true;
			}
		} finally {
			DraftLockManager.getInstance().removeSession(curGuid);
			DraftLockManager.getInstance().unlockEditing2(curGuid);
			try {
				this.saveHandler.handler.getLooper().quit();
			} catch (Exception e) {
				LOG64.error("discard::lopper exit crashed" + e.toString(), e);
			}
		}
	}

	@Override
	public String toString() {
		return "Draft{mDone=" + this.done + ", mMetaInfo=" + this.draft + ", mUSN=" + this.editedUsn + ", mbIsNewNote=" + this.dirty + ", mbIsSimpleRichText=" + this.hasError + ", mbIsInited=" + this.hasDraft + ", isLinked()=" + getPosition() + ", mbIsExited=" + this.exited + ", mDraftPath='" + this.draftPath + '\'' + '}';
	}

	public Uri getUploadUri(Context context) throws IOException {
		return null;
	}

	/**
	 * Returns the simple-rich-text content once, loading it first if it is not cached.
	 *
	 * @throws IllegalArgumentException If invoked when not in simple-rich-text mode.
	 */
	public String getAppData() throws IOException {
		// The cached content is handed out once and then cleared, so the next call loads it again.
		// In this class loadContent is empty, so without an override the result is null.
		if (!getReminder()) {
			throw new IllegalArgumentException("This method must be used only for simple rich text");
		} else if (contentHash2 == null) {
			String curGuid = this.draft.getGuid();
			try {
				DraftLockManager.getInstance().lockEditing(curGuid);
				loadContent();
			} finally {
				DraftLockManager.getInstance().unlockEditing2(curGuid);
			}
		}
		String contents = contentHash2;
		contentHash2 = null;
		return contents;
	}

	public void loadContent() throws IOException {
	}

	/**
	 * Opens a reader for the note's ENML content.
	 *
	 * @return Reader over the ENML content.
	 */
	public Reader openReader(boolean local) throws IOException {
		return openContentReader(local, false, false);
	}

	/**
	 * Opens a reader for either the note's ENML or YDoc content.
	 *
	 * @return Reader over the content.
	 */
	public Reader openContentReader(boolean local, boolean ydoc, boolean localYDoc) throws IOException {
		InputStream input;
		// ydoc takes priority over local. The caller must close the returned reader. Bytes are
		// decoded with the platform default charset.
		if (ydoc) {
			File contentFile = new File(getMoveToNotebookGuid(), localYDoc ? "local_content.ydoc" : "remote_content.ydoc");
			input = new FileInputStream(contentFile);
		} else if (local) {
			input = new FileInputStream(new File(getDraftPath2(), "content.enml"));
		} else {
			input = this.account.getLocalStore().openEnmlStream(draft
							.getGuid(),
					getPosition());
		}
		return new BufferedReader(new InputStreamReader(input), 2048);
	}

	public String getDraftPath2() throws IOException {
		getMoveToNotebookGuid();
		String curGuid = this.draft.getGuid();
		try {
			LOG64.debug("getDraftPath::abt to get lock", null);
			DraftLockManager.getInstance().lockEditing(curGuid);
			// The cached path is recomputed only when it is unset or the directory has
			// disappeared. During a save the note directory in the local store is used; otherwise
			// the draft directory is used.
			if (this.draftPath == null || !new File(this.draftPath).exists()) {
				if (this.isSaving) {
					this.draftPath = this.account.getLocalStore().getNoteDirectory(curGuid, getPosition(), true);
				} else {
					this.draftPath = Global2.file().getDraftDirectory(curGuid, true);
				}
				File f = new File(this.draftPath);
				f.mkdirs();
				// The result of mkdirs is not relied on. isDirectory decides, which also covers a
				// directory that already existed.
				if (!f.isDirectory()) {
					ErrorReporter.reportCrash(new Exception("getDraftPath() Draft directory was not created!"));
					FileCopyUtil.verifyPathExists(f);
				}
			}
		} catch (Throwable th) {
			DraftLockManager.getInstance().unlockEditing2(curGuid);
			LOG64.debug("getDraftPath::release lock::mDraftPath=" + this.draftPath, null);
			throw th;
		}
		DraftLockManager.getInstance().unlockEditing2(curGuid);
		LOG64.debug("getDraftPath::release lock::mDraftPath=" + this.draftPath, null);
		return this.draftPath;
	}
}
