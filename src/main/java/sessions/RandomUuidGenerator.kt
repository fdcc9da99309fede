/*
 * Supplies a new random version-4 UUID from java.util.UUID per call.
 */
package sessions

import java.util.UUID

internal object RandomUuidGenerator : UuidGenerator {
  override fun next(): UUID = UUID.randomUUID()
}
