/*
 * Supplies the current wall-clock time as epoch milliseconds wrapped in Time.
 */
package sessions

object SystemTimeProvider : TimeProvider {
  override fun now(): Time = Time(System.currentTimeMillis())
}
