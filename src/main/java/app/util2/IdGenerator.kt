/*
 * Supplies UUIDs, one for each generate() call.
 */
package app.util2

import java.util.UUID

interface IdGenerator {
    fun generate(): UUID
}
