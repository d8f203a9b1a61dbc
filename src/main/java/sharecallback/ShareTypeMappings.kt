package sharecallback

import enums.ActivationResult

/**
 * The switch map of ShareNoteDialog's share types (an int enum of three, 1 to 3): the case number
 * of each type's ordinal. Type n is case n.
 */
object ShareTypeMappings {
    @JvmField
    val caseByOrdinal = IntArray(3).also { map ->
        for (type in ActivationResult.values(3)) {
            map[ActivationResult.ordinal(type)] = type
        }
    }
}
