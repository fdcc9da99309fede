/*
 * Abstraction over UUID creation; implementations return one UUID per call.
 */
package sessions

import java.util.UUID

internal interface UuidGenerator {
  fun next(): UUID
}
