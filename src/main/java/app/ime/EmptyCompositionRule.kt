package app.ime

import com.evernote.android.ce.input.EditCommand
import com.evernote.android.ce.input.ExtendedInputConnection
import priteto.PriteTo
import priteto.KnownPriteTo
import kotlin.reflect.KClass

/**
 * Commits the composing text for Cheetah and Google voice input patterns, but only when there is
 * no text before the cursor.
 *
 * @see InputRules
 */
internal class EmptyCompositionRule(private val contentHolder: ExtendedInputConnection) : InputEventRule {

    /**
     * Commits only when nothing is before the cursor, so the composition is not merged into
     * earlier text.
     */
    override fun matches(events: List<EditCommand>, keyboard: PriteTo, ruleType: KClass<out InputEventRule>?): Boolean {
        var matches = false

        when (keyboard.toSupportedPriteTo()) {
            // This pattern has no endBatchEdit; it is exactly two events.
            KnownPriteTo.CHEETAH -> {
                // cheetah
                /**
                 * 0. beginBatchEdit
                 * 1. deleteSurroundingText(1, 0)
                 */
                if (events.size == 2 && events[0].type == EditCommand.EditCommandType.BEGIN_BATCH_EDIT
                        && events[1].type == EditCommand.EditCommandType.DELETE_SURROUNDING_TEXT
                        && events[1].firstInt == 1 && events[1].secondInt == 0) {
                    // Ten chars is enough because only emptiness is tested.
                    val hasTextBeforeCursor = contentHolder.textBeforeCursor(10).isNotEmpty()
                    // finish composing only if there is no text before the cursor
                    if (!hasTextBeforeCursor) {
                        matches = contentHolder.commitComposing()
                    }
                }
            }
            // This shares its event sequence with other Google voice handling, and only the
            // empty-before-cursor case is claimed here.
            KnownPriteTo.GOOGLE_VOICE -> {
                // google voice
                /**
                 * 0. beginBatchEdit
                 * 1. finishComposingText
                 * 2. endBatchEdit
                 */
                if (events.size == 3 && events[0].type == EditCommand.EditCommandType.BEGIN_BATCH_EDIT
                        && events[1].type == EditCommand.EditCommandType.FINISH_COMPOSING_TEXT
                        && events[2].type == EditCommand.EditCommandType.END_BATCH_EDIT) {
                    // finish composing only if there is no text before the cursor
                    val hasTextBeforeCursor = contentHolder.textBeforeCursor(10).isNotEmpty()
                    // With text before the cursor the rule declines and commits nothing.
                    if (!hasTextBeforeCursor) {
                        matches = contentHolder.commitComposing()
                    }
                }
            }
            else -> {
            }
        }

        return matches
    }
}
