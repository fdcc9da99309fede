/*
 * Contract for a store holding the current session ID and a string-keyed map of ProcessData;
 * reading allProcessData calls updateProcessData with an empty map.
 */
package sessions

interface SessionDataStore {
  // Defaults to updating with no new process data.
  val allProcessData: Map<String, ProcessData>
    get() = updateProcessData(emptyMap())
  val currentSessionId: String

  fun updateProcessData(processDataMap: Map<String, ProcessData>): Map<String, ProcessData>

  fun clear()

  fun isChangedProcess(processDataMap: Map<String, ProcessData>): Boolean
  fun isNewProcess(processDataMap: Map<String, ProcessData>): Boolean
}
