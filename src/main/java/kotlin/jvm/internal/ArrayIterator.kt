/*
 * Iterates an object array front to back. Past the end, next throws NoSuchElementException and
 * index is restored, so hasNext stays false.
 */
package kotlin.jvm.internal

internal class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
