/*
 * Wraps an InputConnection so that edits an input method sends between beginBatchEdit and
 * endBatchEdit are recorded as EditCommand lists instead of reaching the target at once. When the
 * innermost batch ends, the rules from InputRules are offered the whole list, and one that matches
 * takes over; otherwise the commands are replayed on the target in arrival order. Edits arriving
 * outside any batch go straight to the target. Query and lifecycle calls flush open batches first,
 * but only when the detected keyboard requires it, and Gboard's setComposingText always forces a
 * flush.
 */
package com.evernote.android.ce.input

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.view.inputmethod.InputMethodManager
import com.evernote.android.ce.input.EditCommand.EditCommandType.*
import app.ime.InputEventRule
import app.ime.InputRules
import priteto.PriteToDetector
import priteto.KnownPriteTo
import kotlin.reflect.KClass

class BatchingInputConnection(
    private val target: InputConnection,
    private val hostView: View,
    priteToResolver: PriteToDetector
) : InputConnectionWrapper(target, false), ExtendedInputConnection {

  /**
   * Stack of open batches, outermost first; each list starts with its BEGIN_BATCH_EDIT and
   * receives END_BATCH_EDIT only when its batch closes.
   */
  private val batchStack: MutableList<MutableList<EditCommand>> = mutableListOf()
  /**
   * Class of the rule that handled a batch while an outer batch was still open; passed to the next
   * matches call and reset to null when no rule applies or a flush ends.
   */
  private var lastHandlerClass: KClass<out InputEventRule>? = null

  private val keyboardResolver by lazy {
    priteToResolver.detect()
  }

  /**
   * Initialized without synchronization on first use, from the detected keyboard.
   */
  private val priteTo by lazy(LazyThreadSafetyMode.NONE) { keyboardResolver.toSupportedPriteTo() }

  /**
   * Built once with this connection handed to the rules; list order decides which rule is tried
   * first.
   */
  private val commandHandlers: List<InputEventRule> by lazy {
    InputRules
        .createRules(this)
  }

  private val inputMethodManager
      by
      lazy { hostView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

  // Adds the command to the open batch, or applies it right away when there is none.
  private fun queueCommand(
      command: EditCommand,
      list: MutableList<EditCommand>? = batchStack.lastOrNull()
  ) {
    // The default list is read at call time, so a command lands in the innermost batch open at
    // that moment.
    list?.add(command) ?: applyCommand(command)
  }

  /**
   * This and the query and lifecycle overrides below flush open batches first when the keyboard
   * needs it, so the target reflects edits already sent.
   */
  override fun setTarget(connection: InputConnection?) {
    flushPendingCommands("setTarget")
    super.setTarget(connection)
  }

  override fun getTextBeforeCursor(length: Int, flags: Int): CharSequence? {
    flushPendingCommands("getTextBeforeCursor")
    return super.getTextBeforeCursor(length, flags)
  }

  /**
   * Reads straight from the target with flags 0 and no flush, so queued edits are not reflected;
   * null becomes an empty string.
   */
  override fun textBeforeCursor(length: Int): CharSequence {
    return target.getTextBeforeCursor(length, 0) ?: ""
  }

  override fun getTextAfterCursor(length: Int, flags: Int): CharSequence? {
    flushPendingCommands("getTextAfterCursor")
    return super.getTextAfterCursor(length, flags)
  }

  override fun getHandler(): Handler? {
    flushPendingCommands("getHandler")
    return super.getHandler()
  }

  override fun getCursorCapsMode(reqModes: Int): Int {
    flushPendingCommands("getCursorCapsMode")
    return super.getCursorCapsMode(reqModes)
  }

  override fun getExtractedText(
      request: ExtractedTextRequest?,
      flags: Int
  ): ExtractedText? {
    flushPendingCommands("getExtractedText")
    return super.getExtractedText(request, flags)
  }

  override fun getSelectedText(flags: Int): CharSequence? {
    flushPendingCommands("getSelectedText")
    return super.getSelectedText(flags)
  }

  override fun performContextMenuAction(id: Int): Boolean {
    flushPendingCommands("performContextMenuAction")
    return super.performContextMenuAction(id)
  }

  override fun reportFullscreenMode(enabled: Boolean): Boolean {
    flushPendingCommands("reportFullscreenMode")
    return super.reportFullscreenMode(enabled)
  }

  override fun closeConnection() {
    flushPendingCommands("closeConnection")
    super.closeConnection()
  }

  /**
   * The target's own beginBatchEdit is deferred: it is stored as the list's first command and
   * reaches the target only if the list is replayed.
   */
  override fun beginBatchEdit(): Boolean {
    val list = mutableListOf<EditCommand>()
    batchStack += list
    queueCommand(EditCommand.obtain(type = BEGIN_BATCH_EDIT), list)
    return true
  }

  override fun commitCompletion(text: CompletionInfo?): Boolean {
    queueCommand(EditCommand.obtain(type = COMMIT_COMPLETION, completion = text))
    return true
  }

  override fun endBatchEdit(): Boolean {
    // With no open batch, for example after a flush emptied the stack, the popped list is null and
    // END_BATCH_EDIT goes straight to the target, closing a batch the flush opened there.
    val deserializedMutableList = batchStack.removeLastOrNull()
    queueCommand(EditCommand.obtain(type = END_BATCH_EDIT), deserializedMutableList)

    if (deserializedMutableList == null) return true

    if (tryApplyHandlers(deserializedMutableList)) {
      // noop, already handled by matching handlers
    } else {
      // Replays BEGIN, the queued edits and END in arrival order; an inner batch is replayed as
      // soon as it ends, without waiting for outer ones.
      for (item in deserializedMutableList) {
        applyCommand(item)
      }
      deserializedMutableList.recycle()
      // no handler matched, fallback to default behaviour
      lastHandlerClass = null
    }

    return true
  }

  /**
   * Tries rules in order and stops at the first whose matches returns true. That rule's class is
   * kept only if an outer batch is still open; with an empty stack it becomes null.
   */
  private fun tryApplyHandlers(list: MutableList<EditCommand>): Boolean {
    for (i in commandHandlers) {
      if (i.matches(list, keyboardResolver, lastHandlerClass)) {
        list.recycle()
        lastHandlerClass = when {
          batchStack.isNotEmpty() -> i::class
          else -> null
        }
        return true
      }
    }
    return false
  }

  /**
   * Maps one command to the matching target call; any Throwable, including a failed cast of
   * contentInfo, yields false. The lint API-level check is suppressed for the newer
   * InputConnection calls.
   */
  @SuppressLint("NewApi")
  private fun applyCommand(command: EditCommand): Boolean {
    return try {
      when (command.type) {
        BEGIN_BATCH_EDIT -> {
          target.beginBatchEdit()
        }
        END_BATCH_EDIT -> {
          target.endBatchEdit()
        }
        SET_SELECTION -> {
          target.setSelection(command.firstInt, command.secondInt)
        }
        DELETE_SURROUNDING_TEXT -> {
          target.deleteSurroundingText(command.firstInt, command.secondInt)
        }
        FINISH_COMPOSING_TEXT -> {
          target.finishComposingText()
        }
        COMMIT_TEXT -> {
          target.commitText(command.text, command.firstInt)
        }
        COMMIT_COMPLETION -> {
          target.commitCompletion(command.completion)
        }
        SET_COMPOSING_REGION -> {
          target.setComposingRegion(command.firstInt, command.secondInt)
        }
        REQUEST_CURSOR_UPDATES -> {
          target.requestCursorUpdates(command.firstInt)
        }
        DELETE_SURROUNDING_TEXT_IN_CODE_POINTS -> {
          target.deleteSurroundingTextInCodePoints(command.firstInt, command.secondInt)
        }
        SET_COMPOSING_TEXT -> {
          target.setComposingText(command.text, command.firstInt)
        }
        CLEAR_META_KEY_STATES -> {
          target.clearMetaKeyStates(command.firstInt)
        }
        PERFORM_PRIVATE_COMMAND -> {
          target.performPrivateCommand(command.action, command.bundle)
        }
        SEND_KEY_EVENT -> {
          target.sendKeyEvent(command.keyEvent)
        }
        COMMIT_CORRECTION -> {
          target.commitCorrection(command.correction)
        }
        COMMIT_CONTENT -> {
          target.commitContent(
              command.contentInfo as InputContentInfo, command.firstInt,
              command.bundle
          )
        }
        PERFORM_EDITOR_ACTION -> {
          target.performEditorAction(command.firstInt)
        }
      }
    } catch (err: Throwable) {
      false
    }
  }

  /**
   * Selects start to end directly on the target, bypassing the queue, then sends a delete key
   * through commitComposing.
   */
  override fun matchesRange(start: Int, end: Int): Boolean {
    target.setSelection(start, end)
    return commitComposing()
  }

  override fun clearComposing() {
    inputMethodManager.restartInput(hostView)
  }

  /**
   * The up event is sent only if the down event was handled, and the result is true only if both
   * were.
   */
  override fun commitComposing(): Boolean {
    return hostView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
        hostView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
  }

  /**
   * Does nothing unless a batch is open and the keyboard needs flushing or force is set. The stack
   * is copied and cleared first, so rules see no open batch and lastHandlerClass stays null.
   */
  private fun flushPendingCommands(reason: String, force: Boolean = false) {
    if (batchStack.isNotEmpty() && (priteTo.flushingCommandsRequired || force)) {
      val result = batchStack.toList()
      batchStack.clear()

      // Outer lists have no END_BATCH_EDIT yet, so their replay leaves the target's batch open
      // until the input method's later endBatchEdit reaches it directly.
      for (list in result) {
        if (!tryApplyHandlers(list)) {
          for (item in list) {
            applyCommand(item)
          }
          list.recycle()
        }
      }

      lastHandlerClass = null
    }
  }

  override fun clearMetaKeyStates(states: Int): Boolean {
    queueCommand(EditCommand.obtain(type = CLEAR_META_KEY_STATES, firstInt = states))
    return true
  }

  override fun commitContent(
      inputContentInfo: InputContentInfo,
      flags: Int,
      opts: Bundle?
  ): Boolean {
    queueCommand(
        EditCommand.obtain(
            type = COMMIT_CONTENT, firstInt = flags,
            contentInfo = inputContentInfo,
            bundle = opts
        )
    )
    return true
  }

  override fun commitCorrection(correctionInfo: CorrectionInfo?): Boolean {
    queueCommand(
        EditCommand.obtain(
            type = COMMIT_CORRECTION, correction = correctionInfo
        )
    )
    return true
  }

  override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
    queueCommand(EditCommand.obtain(type = COMMIT_TEXT, text = text, firstInt = newCursorPosition))
    return true
  }

  override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
    queueCommand(
        EditCommand.obtain(
            type = DELETE_SURROUNDING_TEXT,
            firstInt = beforeLength,
            secondInt = afterLength
        )
    )
    return true
  }

  override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean {
    queueCommand(
        EditCommand.obtain(
            type = DELETE_SURROUNDING_TEXT_IN_CODE_POINTS,
            firstInt = beforeLength,
            secondInt = afterLength
        )
    )
    return true
  }

  override fun finishComposingText(): Boolean {
    queueCommand(EditCommand.obtain(type = FINISH_COMPOSING_TEXT))
    return true
  }

  override fun performEditorAction(actionCode: Int): Boolean {
    queueCommand(EditCommand.obtain(type = PERFORM_EDITOR_ACTION, firstInt = actionCode))
    return true
  }

  override fun performPrivateCommand(action: String?, data: Bundle?): Boolean {
    queueCommand(
        EditCommand.obtain(type = PERFORM_PRIVATE_COMMAND, action = action, bundle = data)
    )
    return true
  }

  override fun requestCursorUpdates(cursorUpdateMode: Int): Boolean {
    queueCommand(EditCommand.obtain(type = REQUEST_CURSOR_UPDATES, firstInt = cursorUpdateMode))
    return true
  }

  override fun sendKeyEvent(event: KeyEvent?): Boolean {
    queueCommand(EditCommand.obtain(type = SEND_KEY_EVENT, keyEvent = event))
    return true
  }

  override fun setComposingRegion(start: Int, end: Int): Boolean {
    queueCommand(
        EditCommand.obtain(type = SET_COMPOSING_REGION, firstInt = start, secondInt = end)
    )
    return true
  }

  override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean {
    // Gboard flushes every open batch regardless of flushingCommandsRequired before the composing
    // text is queued.
    if (priteTo == KnownPriteTo.GBOARD) {
      // Gboard: apply all queued commands before composing.
      flushPendingCommands("setComposingText Gboard", force = true)
    }

    queueCommand(
        EditCommand.obtain(type = SET_COMPOSING_TEXT, text = text, firstInt = newCursorPosition)
    )
    return true
  }

  override fun setSelection(start: Int, end: Int): Boolean {
    queueCommand(
        EditCommand.obtain(
            type = SET_SELECTION,
            firstInt = start,
            secondInt = end
        )
    )
    return true
  }
}
