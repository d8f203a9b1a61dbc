/*
 * Maps each account kind to a fixed numeric id.
 */
package account2

enum class AccountType(val id: Int) {
    INDIVIDUAL(1), BUSINESS(2)
}
