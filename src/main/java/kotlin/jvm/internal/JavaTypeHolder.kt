/*
 * A KType that also exposes the java.lang.reflect.Type behind it.
 */
package kotlin.jvm.internal

import java.lang.reflect.Type
import kotlin.reflect.KType

interface JavaTypeHolder : KType {
    val javaType: Type
}
