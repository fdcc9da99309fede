/*
 * Carries the settings used when converting a Java type: its usage, flexibility, rawness and
 * whether it is for an annotation parameter, plus the visited type parameters and default type
 * that ErasureTypeAttributes reads. Instances are immutable, and each with method returns a
 * modified copy. Attributes that differ only in visited type parameters compare and hash equal.
 */
package typeattributes

import descriptors.TypeParameterDescriptor

import types.ErasureTypeAttributes
import types.SimpleType
import types.TypeUsage

internal data class JavaTypeAttributes(
    override val howThisTypeIsUsed: TypeUsage,
    val flexibility: Flexibility = Flexibility.INFLEXIBLE,
    val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
    override val visitedTypeParameters: Set<TypeParameterDescriptor>? = null,
    override val defaultType: SimpleType? = null,
) : ErasureTypeAttributes(howThisTypeIsUsed, visitedTypeParameters, defaultType) {
    /**
     * Adds the parameter to the visited set, creating a one-element set when none exists yet; the
     * receiver is left unchanged.
     */
    override fun withTypeParameter(typeParameter: TypeParameterDescriptor): JavaTypeAttributes {
        return copy(
            visitedTypeParameters = visitedTypeParameters?.plus(typeParameter) ?: setOf(typeParameter),
        )
    }

    override fun withDefaultType(typeParameter: SimpleType?): JavaTypeAttributes {
        return copy(defaultType = typeParameter)
    }

    fun withIsRaw(newIsRaw: Boolean): JavaTypeAttributes {
        return copy(isRaw = newIsRaw)
    }

    fun withFlexibility(flexibility: Flexibility): JavaTypeAttributes {
        return copy(flexibility = flexibility)
    }

    // Visited type parameters are not part of equality
    override fun equals(other: Any?): Boolean {
        if (other !is JavaTypeAttributes) return false
        return other.defaultType == defaultType &&
            other.howThisTypeIsUsed == howThisTypeIsUsed &&
            other.flexibility == flexibility &&
            other.isRaw == isRaw &&
            other.isForAnnotationParameter == isForAnnotationParameter
    }

    /**
     * Hashes the same five fields that equals compares, keeping the two consistent. Each step
     * computes result = 32 * result + next; for example a null default type gives 0, then the
     * usage hash h, then 32h plus the flexibility hash.
     */
    override fun hashCode(): Int {
        var result = defaultType?.hashCode() ?: 0
        result += 31 * result + howThisTypeIsUsed.hashCode()
        result += 31 * result + flexibility.hashCode()
        result += 31 * result + if (isRaw) 1 else 0
        result += 31 * result + if (isForAnnotationParameter) 1 else 0
        return result
    }
}
