/*
 * Lists the commands ScriptCommand can call. Each is a method on window.<bridgeName>, which is
 * superTemplate unless set to EN.
 */
package bridge.commands

sealed class JsCommandType(name: String, log: Boolean = false, val bridgeName: String = "superTemplate") : CommandType<ScriptCommand>(name, log) {
    object UpdateAccountType : JsCommandType("updateAccountType")
    object HandleBackward : JsCommandType("handleBackward")
    object ResolveUpdateTemplate : JsCommandType("resolveUpdateTemplate", bridgeName = "EN")
    object ResolveDeleteTemplate : JsCommandType("resolveDeleteTemplate", bridgeName = "EN")
}
