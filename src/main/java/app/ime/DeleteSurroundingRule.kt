/*
 * Recognises batches of edit commands that delete one character before the cursor, and when one is
 * seen it commits the composing text through contentHolder. A generic three-command pattern is
 * tried first for every keyboard. If that pattern does not match, or its commit returns false, the
 * keyboard-specific patterns chosen by toSupportedPriteTo are checked. The result is true only
 * when a pattern matched and the commit succeeded.
 */
package app.ime

import com.evernote.android.ce.input.EditCommand
import com.evernote.android.ce.input.ExtendedInputConnection
import priteto.PriteTo
import priteto.KnownPriteTo
import kotlin.reflect.KClass

/**
 * Matches patterns that delete one character before the cursor and commits the composing text.
 * Gboard, GO Keyboard and Kika have additional keyboard specific patterns.
 *
 * @see InputRules
 */
internal class DeleteSurroundingRule(private val contentHolder: ExtendedInputConnection) : InputEventRule {

    override fun matches(events: List<EditCommand>, keyboard: PriteTo, ruleType: KClass<out InputEventRule>?): Boolean {
        var matches = false

        // deleteSurroundingText(1, 0) means one character before the cursor and none after. Any
        // other counts fall through to the keyboard checks.
        if (events.size == 3 && events[0].type == EditCommand.EditCommandType.BEGIN_BATCH_EDIT
                && events[1].type == EditCommand.EditCommandType.DELETE_SURROUNDING_TEXT
                && events[2].type == EditCommand.EditCommandType.END_BATCH_EDIT
                && events[1].firstInt == 1 && events[1].secondInt == 0) {
            // A false commit does not end the method, so the same events still go through the
            // keyboard-specific checks below.
            if (contentHolder.commitComposing()) {
                return true
            }
        }

        when (keyboard.toSupportedPriteTo()) {
            KnownPriteTo.GBOARD -> {
                // Gboard
                /**
                 * 1. beginBatchEdit
                 * 2. finishComposingText
                 * 3. deleteSurroundingText(1, 0)
                 * 4. endBatchEdit
                 */
                if (events.size == 4 && events[0].type == EditCommand.EditCommandType.BEGIN_BATCH_EDIT
                        && events[1].type == EditCommand.EditCommandType.FINISH_COMPOSING_TEXT
                        && events[2].type == EditCommand.EditCommandType.DELETE_SURROUNDING_TEXT
                        && events[3].type == EditCommand.EditCommandType.END_BATCH_EDIT
                        && events[2].firstInt == 1 && events[2].secondInt == 0) {
                    // The result is whatever commitComposing returns, so a matched pattern whose
                    // commit fails still yields false.
                    matches = contentHolder.commitComposing()
                } else if (events.size == 5 && events[0].type == EditCommand.EditCommandType.BEGIN_BATCH_EDIT
                        && events[1].type == EditCommand.EditCommandType.FINISH_COMPOSING_TEXT
                        && events[2].type == EditCommand.EditCommandType.DELETE_SURROUNDING_TEXT
                        && events[3].type == EditCommand.EditCommandType.SET_SELECTION
                        && events[4].type == EditCommand.EditCommandType.END_BATCH_EDIT
                        && events[2].firstInt == 1 && events[2].secondInt == 0
                        && events[3].firstInt == events[3].secondInt) {
                    // This is the four-command case plus a collapsed selection whose start equals
                    // its end, for example setSelection(12, 12).
                    matches = contentHolder.commitComposing()
                }
            }
            KnownPriteTo.GO_KEYBOARD, KnownPriteTo.KIKA -> {
                // GO Keyboard or Kika
                /**
                 * 1. beginBatchEdit
                 * 2. deleteSurroundingText(1, 0)
                 * 3. deleteSurroundingText
                 * 4. setComposingText
                 * 5. endBatchEdit
                 */
                if (events.size == 5 && events[0].type == EditCommand.EditCommandType.BEGIN_BATCH_EDIT
                        && events[1].type == EditCommand.EditCommandType.DELETE_SURROUNDING_TEXT
                        && events[2].type == EditCommand.EditCommandType.DELETE_SURROUNDING_TEXT
                        && events[3].type == EditCommand.EditCommandType.SET_COMPOSING_TEXT
                        && events[4].type == EditCommand.EditCommandType.END_BATCH_EDIT
                        && events[1].firstInt == 1 && events[1].secondInt == 0) {
                    // The composing state is cleared before the commit here. Only the first delete
                    // must be (1, 0); the second may have any counts.
                    contentHolder.clearComposing()
                    // commit the composing text
                    matches = contentHolder.commitComposing()
                }
            }
            else -> {
            }
        }

        // Keyboards outside these branches only ever get the generic check, which leaves matches
        // false unless that check returned early.
        return matches
    }
}
