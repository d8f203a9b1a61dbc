/*
 * Renders a script command as a direct call on a window bridge object, e.g.
 * window.superTemplate.handleBackward(arg).
 */
package bridge.commands

import release.ReleaseType

class ScriptCommand(data: Any?,
                    private val jsCommandType: JsCommandType,
                    sequenceNumber: Int,
                    releaseType: ReleaseType = ReleaseType.CURRENT)
    : Command(data, jsCommandType, sequenceNumber, releaseType) {

    override fun buildScript(): String {
        val methodName = jsCommandType.name
        val bridgeName = jsCommandType.bridgeName
        return ArgListBuilder()
                .apply {
                    mStringBuilder.append("window.${bridgeName}.$methodName(")
                    // String data is appended verbatim as the only argument, so it must already be
                    // valid script text. Null or any other type gives an empty call, e.g.
                    // window.EN.resolveDeleteTemplate().
                    when (data) {
                        is String -> appendArg(data)
                        null -> Unit
                    }
                }
                .build()
    }
}
