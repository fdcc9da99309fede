/*
 * Defines a store of work id holders that can be looked up and removed by generational id or by
 * work spec id. findBySpec reduces a spec to its generationalId and passes that to getById. The
 * factory always builds an InMemoryWorkRunStore; createDefault also wraps it in
 * SynchronizedWorkRunStore.
 */
package app.work

import app.workmodel.WorkGenerationalId
import app.workmodel.WorkSpec
import app.workmodel.generationalId

/**
 * Keeps holders of generational work ids, looked up by id or by work spec id.
 */
interface WorkRunStore {

    fun remove(workSpecId: String): List<WorkGenerationalIdHolder>

    fun getById(id: WorkGenerationalId): WorkGenerationalIdHolder?

    fun removeById(id: WorkGenerationalId): WorkGenerationalIdHolder?

    fun isStopRequested(id: WorkGenerationalId): Boolean

    fun findBySpec(spec: WorkSpec): WorkGenerationalIdHolder? =
        getById(spec.generationalId)

    companion object Factory {

        @JvmStatic
        fun createDefault(): WorkRunStore = create(synchronizedStore = true)

        @JvmStatic
        fun create(
            synchronizedStore: Boolean,
        ): WorkRunStore {
            val store = InMemoryWorkRunStore()
            return if (synchronizedStore) {
                SynchronizedWorkRunStore(store)
            } else store
        }
    }
}
