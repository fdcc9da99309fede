/*
 * Holds a process-wide volatile flag that only activate and deactivate change.
 */
package app.events

object ActiveFlag {

    @Volatile
    var active: Boolean = false
        private set

    fun activate() {
        active = true
    }

    fun deactivate() {
        active = false
    }
}
