/*
 * Wraps an object array in an ArrayIterator that starts at index zero.
 */
package kotlin.jvm.internal

fun <T> iterator(array: Array<T>): Iterator<T> = ArrayIterator(array)
