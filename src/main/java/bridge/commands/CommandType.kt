/*
 * Names a bridge command and binds it to the Command subclass T it produces.
 */
package bridge.commands

sealed class CommandType<T : Command>(val name: String, log: Boolean = false) {
    override fun toString() = name
}
