/*
 * Holds the outcome of a sign-in: the session, the user, an error message and an extra string, all
 * nullable. equals, hashCode and toString all work over these values.
 */
package com.evernote.client

import app.account.User

class LoginResult(
    private val session: EvernoteSession?,
    private val user: User?,
    authToken: String?,
    private val errMessage: String?,
    private val extra: String?
) {

    // The passed token is not kept.
    private val authToken: String? = null

    fun getErrMessage(): String? {
        return errMessage
    }

    fun getExtra(): String? {
        return extra
    }

    fun getSession(): EvernoteSession? {
        return session
    }

    fun getUser(): User? {
        return user
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is LoginResult -> false
            session != other.session -> false
            user != other.user -> false
            // The authToken property is always null, so this check, its hash term and its toString
            // part never tell two results apart and never show a token.
            authToken != other.authToken -> false
            errMessage != other.errMessage -> false
            extra != other.extra -> false
            else -> true
        }
    }

    /**
     * Combines the same five fields as equals with the 31 multiplier, using 0 for null, so equal
     * results hash alike.
     */
    override fun hashCode(): Int {
        var result = (session?.hashCode() ?: 0)
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (authToken?.hashCode() ?: 0)
        result = 31 * result + (errMessage?.hashCode() ?: 0)
        result = 31 * result + (extra?.hashCode() ?: 0)
        return result
    }

    /**
     * The printed name InitSessionResult differs from the class name.
     */
    override fun toString(): String {
        return "InitSessionResult(session=$session, user=$user, authToken=$authToken, " +
            "errMessage=$errMessage, extra=$extra)"
    }
}
