/*
 * Supplies the five default rules, which all share the given contentHolder.
 */
package app.ime

import com.evernote.android.ce.input.ExtendedInputConnection

object InputRules : InputRuleProvider {
    override fun createRules(contentHolder: ExtendedInputConnection): List<InputEventRule> {
        // The rules are returned in this fixed order, starting with SelectionDeleteRule.
        return listOf(
                SelectionDeleteRule(contentHolder),
                DeleteSurroundingRule(contentHolder),
                ComposingTextRule(contentHolder),
                EmptyCompositionRule(contentHolder),
                VoiceInputRule(contentHolder)
        )
    }
}
