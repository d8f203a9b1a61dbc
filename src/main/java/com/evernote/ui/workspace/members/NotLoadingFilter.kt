/*
 * Passes a members state downstream only when it is not loading; every item must be a
 * WorkspaceMembersState, or the cast throws.
 */
package com.evernote.ui.workspace.members

import io.reactivex.functions.Predicate

internal class NotLoadingFilter<T : Any> : Predicate<T> {

    override fun test(result: T): Boolean {
        return !(result as WorkspaceMembersState).isLoading
    }

    companion object {
        val instance: NotLoadingFilter<Any> = NotLoadingFilter()
    }

}
