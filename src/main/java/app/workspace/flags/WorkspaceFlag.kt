/*
 * Each flag owns one bit, from 1 for HOME to 32 for WORK.
 */
package app.workspace.flags

enum class WorkspaceFlag(val value: Int) {
    HOME(1 shl 0),
    ACTION(1 shl 1),
    REJECTED(1 shl 2),
    APPROVED(1 shl 3),
    TRAVEL(1 shl 4),
    WORK(1 shl 5);

    companion object {
        private val lookup: Map<Int, WorkspaceFlag> = values().associateBy { it.value }
    }
}
