/*
 * Lets any implementing type hand its AccountResolver to callers.
 */
package app.account.provider

import app.account.resolve.AccountResolver

interface AccountResolverHolder {
    val accountResolver: AccountResolver
}
