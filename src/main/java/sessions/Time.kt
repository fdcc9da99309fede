/*
 * Serializable instant held in milliseconds, with microsecond and whole-second views.
 */
package sessions

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.google.firebase.sessions.Time")
data class Time(private val ms: Long) {
  fun durationSince(time: Time): Duration = (ms - time.ms).milliseconds
  val us = ms * 1000
  /**
   * Integer division truncates, so 1999 ms gives 1 second.
   */
  val seconds = ms / 1000
}
