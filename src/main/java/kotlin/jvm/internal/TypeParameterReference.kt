/*
 * Describes a type parameter by its name, variance and reified flag. Reading upperBounds throws
 * KotlinReflectionNotSupportedError.
 */
package kotlin.jvm.internal

import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.KVariance

class TypeParameterReference(
    override val name: String,
    override val variance: KVariance,
    override val isReified: Boolean,
) : KTypeParameter {
    public override val upperBounds: List<KType>
        get() = throw KotlinReflectionNotSupportedError()

    companion object {
        // Writes variance as a prefix: an OUT parameter named T gives "out T", and an invariant
        // one gives just "T".
        public fun toString(typeParameter: KTypeParameter): String {
            val sb = StringBuilder();
            when (typeParameter.variance) {
                KVariance.INVARIANT -> {}
                KVariance.IN -> sb.append("in ")
                KVariance.OUT -> sb.append("out ")
            }
            sb.append(typeParameter.name)
            return sb.toString()
        }
    }
}
