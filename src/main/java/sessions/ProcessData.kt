/*
 * Serializable pairing of a process ID with a UUID string.
 */
package sessions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.google.firebase.sessions.ProcessData")
data class ProcessData(val pid: Int, val uuid: String)
