/*
 * Factory taking one optional type parameter instead of a set: a non-null one becomes a singleton
 * visited set, and null leaves the set null. Flexibility and default type keep their defaults.
 */
package typeattributes

import descriptors.TypeParameterDescriptor

import types.TypeUsage

internal fun JavaTypeAttributes(
    howThisTypeIsUsed: TypeUsage,
    isForAnnotationParameter: Boolean = false,
    isRaw: Boolean = false,
    typeParameter: TypeParameterDescriptor? = null,
): JavaTypeAttributes {
    return JavaTypeAttributes(
        howThisTypeIsUsed,
        isRaw = isRaw,
        isForAnnotationParameter = isForAnnotationParameter,
        visitedTypeParameters = typeParameter?.let(::setOf),
    )
}
