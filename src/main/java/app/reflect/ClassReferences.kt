/*
 * Converts Kotlin class references to and from Java Class objects. It reads the Java class through
 * the Kotlin runtime's internal class container, and can optionally swap primitive classes for
 * their wrapper types.
 */
package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

@Suppress("unchecked_cast")
fun <T : Any> KClass<T>.toJavaClass(): Class<T> =
    (this as ClassBasedDeclarationContainer).jClass as Class<T>

/**
 * A primitive class's Java name selects its wrapper. For example, Int::class has the Java class
 * int, so the result is java.lang.Integer. Classes that are not primitive are returned unchanged.
 */
fun <T : Any> KClass<T>.toBoxedClass(): Class<T> {
    val clazz = (this as ClassBasedDeclarationContainer).jClass
    if (!clazz.isPrimitive) return clazz as Class<T>
    return (when (clazz.name) {
        "double" -> Double::class.javaObjectType
        "int" -> Integer::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Character::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "void" -> Void::class.javaObjectType
        "boolean" -> Boolean::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "short" -> Short::class.javaObjectType
        else -> clazz
    } as Class<T>)
}

fun <T : Any> Class<T>.toKClass(): KClass<T> = Reflection.getOrCreateKotlinClass(this) as KClass<T>
