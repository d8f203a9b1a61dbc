/*
 * Defines what the rest of the code reads from an account: validity, primary flag, id and profile.
 */
package account3

import profile.Profile

interface Account {
    val isValid: Boolean
    val isPrimary: Boolean
    val id: Int
    val profile: Profile
}
