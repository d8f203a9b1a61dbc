/*
 * Builds the input event rules bound to one input connection.
 */
package app.ime

import com.evernote.android.ce.input.ExtendedInputConnection

interface InputRuleProvider {
    fun createRules(contentHolder: ExtendedInputConnection): List<InputEventRule>
}
