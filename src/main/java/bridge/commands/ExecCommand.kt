/*
 * Renders a response command as an EN.execCommand call, followed by a callback that passes its
 * sequence number to the named handler.
 */
package bridge.commands

import release.ReleaseType

class ExecCommand(data: Any?,
                  commandType: CommandType<*>,
                  sequenceNumber: Int,
                  releaseType: ReleaseType = ReleaseType.CURRENT,
                  private val handlerName: String)
    : Command(data, commandType, sequenceNumber, releaseType) {

    override fun buildScript(): String {
        // Data that is not a String is treated as absent.
        return buildCommandString("execCommand", data as? String) + ";${handlerName}.commandExecuted($sequenceNumber);"
    }
}
