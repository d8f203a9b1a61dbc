package app.ime

import com.evernote.android.ce.input.EditCommand
import com.evernote.android.ce.input.ExtendedInputConnection
import priteto.PriteTo
import kotlin.reflect.KClass

/**
 * An input event rule that matches the following pattern:
 *
 * 1. beginBatchEdit
 * 2. setComposingText("", 1)
 * 3. endBatchEdit
 *
 * The composing text is committed only if `contentHolder` has enough text before the cursor and
 * that text ends with the composing text.
 */
internal class ComposingTextRule(private val contentHolder: ExtendedInputConnection) : InputEventRule {

    /**
     * Only an exact three-event batch is considered.
     */
    override fun matches(events: List<EditCommand>, keyboard: PriteTo, ruleType: KClass<out InputEventRule>?): Boolean {
        var matches = false

        // check if input pattern matches
        if (events.size == 3 && events[0].type == EditCommand.EditCommandType.BEGIN_BATCH_EDIT
                && events[1].type == EditCommand.EditCommandType.SET_COMPOSING_TEXT
                && events[2].type == EditCommand.EditCommandType.END_BATCH_EDIT) {

            val composingText = events[1].text
            // composingText is empty here, so the read below asks for exactly one char.
            val isSetComposingEmpty = events[1].firstInt == 1 && composingText != null && composingText.isEmpty()

            // if setComposingText("", 1) matched
            if (isSetComposingEmpty) {
                // "+ 1" so that one more char before the composing text is read
                val composingTextLength = composingText!!.length + 1
                // Fewer chars than requested means the cursor is at the start, and nothing is
                // committed then.
                val beforeCompositionText = contentHolder.textBeforeCursor(composingTextLength)

                // ensure that text before cursor has enough chars
                if (composingTextLength == beforeCompositionText.length) {
                    // if text before ends with the current composing text
                    if (beforeCompositionText.endsWith(composingText)) {
                        // The commit happens during matching, so a true result means the content
                        // has already changed.
                        contentHolder.commitComposing()
                        matches = true
                    }
                }
            }
        }
        return matches
    }
}
