/*
 * Lists subscription tiers, each with a lowercase string form used in place of its name.
 */
package account3

enum class ServicePlan {
    BASIC,
    PLUS,
    PREMIUM,
    BUSINESS,
    PRO;

    fun toStringValue(): String =
        when (this) {
            PLUS -> "plus"
            PREMIUM -> "premium"
            BUSINESS -> "business"
            // The only value whose string form differs from its lowercased name.
            PRO -> "professional"
            else -> "basic"
        }
}
