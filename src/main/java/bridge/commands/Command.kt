/*
 * Builds commands that are sent as script text to a JavaScript bridge. The companion picks the
 * subclass from the command type and numbers every command from one shared counter. Each subclass
 * then renders its own script.
 */
package bridge.commands

import java.util.concurrent.atomic.AtomicInteger
import release.ReleaseType

sealed class Command(
        protected val data: Any?,
        private val commandType: CommandType<*>,
        val sequenceNumber: Int,
        private val releaseType: ReleaseType) {
    /**
     * Data and the rendered script appear only in DEV builds; other release types print just the
     * class, number and type name.
     */
    override fun toString() =
            "${javaClass.simpleName}($sequenceNumber): ceCommand=${commandType.name}" + if (releaseType == ReleaseType.DEV) ", data='$data', ${buildScript()}" else ""

    abstract fun buildScript(): String

    protected fun buildCommandString(commandName: String, data: String?): String {
        // Null or empty data drops the second argument, e.g. EN.execCommand('x') instead of
        // EN.execCommand('x', d).
        return if (data.isNullOrEmpty()) {
            "EN.$commandName('${commandType.name}')"
        } else {
            "EN.$commandName('${commandType.name}', $data)"
        }
    }

    companion object {
        /**
         * A single atomic counter starting at zero is shared by all commands, so concurrent
         * creation still yields distinct sequence numbers.
         */
        private val idCounter = AtomicInteger()

        /**
         * handlerName is used only for ExecCommand, which names the handler that receives the
         * completion callback.
         */
        fun create(commandType: CommandType<*>, data: Any?, handlerName: String) = when (commandType) {
            is JsCommandType -> ScriptCommand(data, commandType, nextId())
            is ResponseType -> ExecCommand(data, commandType, nextId(), handlerName = handlerName)
        }

        private fun nextId(): Int {
            return idCounter.getAndIncrement()
        }
    }
}
