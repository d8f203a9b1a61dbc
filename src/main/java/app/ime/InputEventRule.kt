package app.ime

import com.evernote.android.ce.input.EditCommand
import priteto.PriteTo
import kotlin.reflect.KClass

/**
 * Input event rule represents certain input event patterns.
 */
interface InputEventRule {
    /**
     * Returns true when the events are handled; rules may change the content as a side effect.
     */
    fun matches(events: List<EditCommand>, keyboard: PriteTo, ruleType: KClass<out InputEventRule>?): Boolean
}
