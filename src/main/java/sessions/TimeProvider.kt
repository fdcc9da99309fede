/*
 * Abstraction over the clock; implementations return the current moment as a Time.
 */
package sessions

interface TimeProvider {
  fun now(): Time
}
