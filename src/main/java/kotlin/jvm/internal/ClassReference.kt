/*
 * Wraps a Java class as a class reference without reflection support. Equality and hash use only
 * the Java class and ignore moduleName. Reading members throws KotlinReflectionNotSupportedError.
 */
package kotlin.jvm.internal

import kotlin.reflect.KCallable

class ClassReference(
    private val jClass: Class<*>,
    private val moduleName: String
) : ClassBackedKClass {
    public override val members: Collection<KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    override fun equals(other: Any?): Boolean {
        return (other is ClassReference) && (jClass == other.jClass)
    }

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    public override fun toString(): String {
        return "$jClass (Kotlin reflection is not available)"
    }

    override fun getJClass(): Class<*> {
        return jClass
    }
}
