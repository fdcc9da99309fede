/*
 * Wraps one generational work id in a holder returned by WorkRunStore lookups.
 */
package app.work

import app.workmodel.WorkGenerationalId

class WorkGenerationalIdHolder(
    val id: WorkGenerationalId,
)
