package app.reflect

import ja.b_2
import kotlin.jvm.internal.h0_2
import kotlin.jvm.internal.h_2

@Suppress("unchecked_cast")
fun <T> b_2<T>.toJavaClass(): Class<T> =
    (this as h_2).b() as Class<T>

/**
 * Primitive classes such as int become their wrapper types, so isInstance and cast work on boxed
 * values. Other classes pass through unchanged.
 */
fun <T> b_2<T>.toBoxedClass(): Class<T> {
    val clazz = (this as h_2).b()
    if (!clazz.isPrimitive) return clazz as Class<T>
    // These nine names cover every primitive Class, including void, so else only keeps the when
    // exhaustive.
    return (when (clazz.name) {
        "double" -> java.lang.Double::class.javaObjectType
        "int" -> java.lang.Integer::class.javaObjectType
        "byte" -> java.lang.Byte::class.javaObjectType
        "char" -> java.lang.Character::class.javaObjectType
        "long" -> java.lang.Long::class.javaObjectType
        "void" -> java.lang.Void::class.javaObjectType
        "boolean" -> java.lang.Boolean::class.javaObjectType
        "float" -> java.lang.Float::class.javaObjectType
        "short" -> java.lang.Short::class.javaObjectType
        else -> clazz
    } as Class<T>)
}

fun <T : Any> Class<T>.toKClass(): b_2<T> = h0_2.b(this)
