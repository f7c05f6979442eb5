/*
 * Extends KClass with a property giving its boxed Java class, so a primitive such as int yields
 * Integer, while a reference class comes back unchanged.
 */
package app.reflect

import java.lang.Boolean
import java.lang.Byte
import java.lang.Double
import java.lang.Float
import java.lang.Long
import java.lang.Short
import kotlin.reflect.KClass

inline val <T : Any> KClass<T>.javaObjectType: Class<T>
    /**
     * The when matches on Class.name; for example, int.class has the name "int" and maps to
     * Integer.
     */
    inline get() = (java as Class<T>).let { if (!it.isPrimitive) it else when (it.name) {
        "boolean" -> Boolean::class.java
        "byte" -> Byte::class.java
        "char" -> Character::class.java
        "short" -> Short::class.java
        "int" -> Integer::class.java
        "float" -> Float::class.java
        "long" -> Long::class.java
        "double" -> Double::class.java
        "void" -> Void::class.java
        else -> it
    } as Class<T> }
