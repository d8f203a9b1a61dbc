package app.ime

import com.evernote.android.ce.input.EditCommand
import com.evernote.android.ce.input.ExtendedInputConnection
import priteto.PriteTo
import priteto.KnownPriteTo
import kotlin.reflect.KClass

/**
 * Commits the composing text for a Google voice input pattern that finishes the composition,
 * sets a one character composing region and then sets the composing text.
 */
internal class VoiceInputRule(private val contentHolder: ExtendedInputConnection) : InputEventRule {

    /**
     * Only Google voice is handled; every other keyboard returns false.
     */
    override fun matches(events: List<EditCommand>, keyboard: PriteTo, ruleType: KClass<out InputEventRule>?): Boolean {
        return when (keyboard.toSupportedPriteTo()) {
            KnownPriteTo.GOOGLE_VOICE -> {
                /**
                 * 0. beginBatchEdit
                 * 1. finishComposingText
                 * 2. setComposingRegion(n, n + 1)
                 * 3. setComposingText
                 * 4. endBatchEdit
                 */
                if (events.size == 5 && events[0].type == EditCommand.EditCommandType.BEGIN_BATCH_EDIT
                        && events[1].type == EditCommand.EditCommandType.FINISH_COMPOSING_TEXT
                        && events[2].type == EditCommand.EditCommandType.SET_COMPOSING_REGION
                        && events[3].type == EditCommand.EditCommandType.SET_COMPOSING_TEXT
                        && events[4].type == EditCommand.EditCommandType.END_BATCH_EDIT
                        && events[2].firstInt + 1 == events[2].secondInt
                        ) {
                    val text = events[3].text
                    // A null text counts as empty.
                    val emptyText = text == null || text.isEmpty()

                    // skip when a non-empty text is set with cursor position 1
                    (emptyText || events[3].firstInt != 1) && contentHolder.commitComposing()
                } else false
            }
            else -> false
        }
    }
}
