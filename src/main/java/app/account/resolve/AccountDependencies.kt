package app.account.resolve

/**
 * The dependencies of one signed-in account (its component); the registry keeps one per account and
 * AccountResolver hands out the one of the account an activity or fragment is for.
 */
interface AccountDependencies
