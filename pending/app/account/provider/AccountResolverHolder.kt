package app.account.provider

/**
 * Exposes the resolver to hosts that need account-scoped dependencies.
 */
interface AccountResolverHolder {
    val accountResolver: ProviderComponent
}
