/*
 * Generates random version-4 UUIDs through UUID.randomUUID.
 */
package app.util2

import java.util.UUID

object UuidGenerator : IdGenerator {
    override fun generate(): UUID {
        return UUID.randomUUID()
    }
}
