package app.ime

import com.evernote.android.ce.input.EditCommand
import com.evernote.android.ce.input.ExtendedInputConnection
import priteto.PriteTo
import priteto.KnownPriteTo
import kotlin.reflect.KClass

/**
 * Matches a deletion right after a collapsed selection and asks `contentHolder` whether the
 * range before the cursor still matches.
 *
 * Case 1.
 *
 * 1. beginBatchEdit
 * 2. setSelection(17, 17)
 * 3. deleteSurroundingText(1, 0)
 * 4. endBatchEdit
 *
 * Case 2. Gboard
 *
 * 1. beginBatchEdit
 * 2. setSelection(17, 17)
 * 3. deleteSurroundingText(1, 0)
 * 4. finishComposingText
 * 5. endBatchEdit
 *
 * @see InputRules
 */
internal class SelectionDeleteRule(private val contentHolder: ExtendedInputConnection) : InputEventRule {

    /**
     * The generic four-event case is tried first and, when it matches, returns at once without the
     * keyboard check.
     */
    override fun matches(events: List<EditCommand>, keyboard: PriteTo, ruleType: KClass<out InputEventRule>?): Boolean {
        var matches = false

        // First case: match pattern #1
        // If it matches, the keyboard specific patterns are skipped.
        matches = handleDeletionCase(events)

        if (matches) {
            return true
        }

        // Second case: match pattern based on keyboard
        when (keyboard.toSupportedPriteTo()) {
            // Same checks as the generic case plus a trailing finishComposingText.
            KnownPriteTo.GBOARD -> {
                // Gboard
                matches = if (events.size == 5 && events[0].type == EditCommand.EditCommandType.BEGIN_BATCH_EDIT
                        && events[1].type == EditCommand.EditCommandType.SET_SELECTION
                        && events[2].type == EditCommand.EditCommandType.DELETE_SURROUNDING_TEXT
                        && events[3].type == EditCommand.EditCommandType.FINISH_COMPOSING_TEXT
                        && events[4].type == EditCommand.EditCommandType.END_BATCH_EDIT
                        && events[1].firstInt != 0 && events[1].firstInt == events[1].secondInt
                        && events[2].firstInt > 0 && events[2].secondInt <= 0) {
                    // A collapsed selection, so start equals end.
                    val selectionStart = events[1].firstInt
                    // Example: selection at 17 after deleting 1 char checks the range 15..17.
                    contentHolder.matchesRange(selectionStart - events[2].firstInt - 1, selectionStart)
                } else {
                    false
                }
            }
            else -> {
            }
        }
        return matches
    }

    private fun handleDeletionCase(events: List<EditCommand>): Boolean {
        // A selection at 0 is excluded, since there is nothing before it to delete.
        val commandsMatches = events.size == 4 && events[0].type == EditCommand.EditCommandType.BEGIN_BATCH_EDIT
                && events[1].type == EditCommand.EditCommandType.SET_SELECTION
                && events[2].type == EditCommand.EditCommandType.DELETE_SURROUNDING_TEXT
                && events[3].type == EditCommand.EditCommandType.END_BATCH_EDIT
                && events[1].firstInt != 0
                && events[1].firstInt == events[1].secondInt
                && events[2].firstInt > 0 && events[2].secondInt <= 0

        // check the selection
        val matches = if (commandsMatches) {
            // start of the range: selection start minus the deleted chars minus one
            val charCountBeforeText = events[1].firstInt - events[2].firstInt - 1
            // check if the range of chars between charCountBefore..selectionStart haven't changed
            contentHolder.matchesRange(charCountBeforeText, events[1].firstInt)
        } else {
            false
        }

        return matches
    }
}
