package kotlin.jvm.internal

import kotlin.reflect.KDeclarationContainer

/**
 * Declaration container backed by a Java class.
 */
public interface ClassBackedKClass : KDeclarationContainer {
    /**
     * The Java class that backs this declaration container.
     */
    fun getJClass(): Class<*>
}
