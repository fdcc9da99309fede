/*
 * A Function that also reports its number of parameters through arity.
 */
package kotlin.jvm.internal

interface FunctionWithArity<R> : Function<R> {
    val arity: Int
}
