/*
 * Copies a collection into an array even when its reported size disagrees with its iterator.
 * Filling starts at the reported size, the array grows if more elements arrive, and it is trimmed
 * or null-terminated if fewer do.
 */
package kotlin.jvm.internal

import java.lang.reflect.Array as ReflectArray

private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

@Deprecated("")
@Suppress("DEPRECATION")
public fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    // Empty input returns one shared zero-length array.
    if (size == 0) return EMPTY_ARRAY
    val it = collection.iterator()
    if (!it.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grow by half; on overflow fall back to the largest allowed array size
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                newSize = 2147483645
                if (i >= 2147483645) throw OutOfMemoryError()
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            // Fewer elements than reported, such as 3 of 5, give a copy sized to those 3.
            return result.copyOf(i)
        }
    }
}

@Suppress("DEPRECATION")
@Deprecated("")
public fun toArrayTyped(collection: Collection<*>, a: Array<Any?>): Array<Any?> {
    var result: Array<Any?> = a
    val size = collection.size

    if (size == 0) {
        // Empty input leaves a unchanged, except for a null at index 0 when a has room.
        if (result.size > 0) {
            result[0] = null
        }
        return result
    }

    val it = collection.iterator()
    if (!it.hasNext()) {
        if (result.size > 0) {
            result[0] = null
        }
        return result
    }

    if (size <= result.size) {
        result = a
    } else {
        // An a that is too small is replaced by a new array of its component type at the reported
        // size.
        result = ReflectArray.newInstance(a.javaClass.componentType, size) as Array<Any?>
    }

    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) {
                return result
            }
            // Grow by half; on overflow fall back to the largest allowed array size
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                newSize = 2147483645
                if (i >= 2147483645) throw OutOfMemoryError()
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            // When filled in place with room to spare, a null goes just after the last element,
            // for example a[3] for 3 elements in a 5-slot a.
            if (result === a) {
                a[i] = null
                return result
            }
            return result.copyOf(i)
        }
    }
}
