package callback

/**
 * Hears the answer about a shared note's valid privileges: first whether the result is final,
 * second whether the note has more than one membership.
 */
interface SharingListener {
    fun onResult(result: Pair<Boolean, Boolean>)
}
