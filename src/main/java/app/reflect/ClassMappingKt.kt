package app.reflect

import kotlin.reflect.KClass

/**
 * Maps a primitive class to its boxed wrapper, e.g. Int's "int" to java.lang.Integer; other
 * classes return unchanged.
 */
inline val <T : Any> KClass<T>.javaObjectType: Class<T>
    inline get() = (java as Class<T>).let { if (!it.isPrimitive) it else when (it.name) {
        "boolean" -> java.lang.Boolean::class.java
        "byte" -> java.lang.Byte::class.java
        "char" -> java.lang.Character::class.java
        "short" -> java.lang.Short::class.java
        "int" -> java.lang.Integer::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "double" -> java.lang.Double::class.java
        "void" -> java.lang.Void::class.java
        else -> it
    } as Class<T> }
