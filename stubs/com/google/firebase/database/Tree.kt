// Stands in for Firebase Realtime Database's data model: unchanging maps sorted by key, with
// Long, Double, String and Boolean leaves; lists are stored as maps by index.
package com.google.firebase.database

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.TreeMap

/** Integer keys first, by value, then the others as strings. */
internal val KEYS = Comparator<String> { a, b ->
    compareValuesBy(a, b, { it.toIntOrNull() == null }, { it.toIntOrNull() }, { it })
}

/** The store's clock. */
internal fun now() = System.currentTimeMillis()

internal fun nodeAt(node: Any?, path: List<String>) = path.fold(node) { n, key -> (n as? Map<*, *>)?.get(key) }

/** A copy of node with value at path; empty maps vanish. */
internal fun put(node: Any?, path: List<String>, value: Any?): Any? {
    if (path.isEmpty()) return value
    val map = TreeMap<String, Any>(KEYS)
    (node as? Map<*, *>)?.forEach { (k, v) -> map[k as String] = v!! }
    val child = put(map[path[0]], path.subList(1, path.size), value)
    if (child == null) map.remove(path[0]) else map[path[0]] = child
    return map.ifEmpty { null }
}

internal fun toTree(value: Any?): Any? = when (value) {
    null, is String, is Boolean, is Long, is Double -> value
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Float -> value.toDouble()
    // The timestamp comes from this process's clock when the value is converted, whereas Firebase
    // fills it in on the server.
    ServerValue.TIMESTAMP -> now()
    is Map<*, *> -> treeOf(value.entries.map { it.key as String to it.value })
    is List<*> -> treeOf(value.mapIndexed { i, v -> i.toString() to v })
    else -> treeOf(fields(value.javaClass).map { it.name to it.get(value) })
}

private fun treeOf(entries: List<Pair<String, Any?>>): Any? {
    val map = TreeMap<String, Any>(KEYS)
    for ((key, value) in entries) toTree(value)?.let { map[key] = it }
    return map.ifEmpty { null }
}

internal fun fromTree(value: Any?, type: Type): Any? {
    if (value == null) return null
    if (type is WildcardType) return fromTree(value, type.upperBounds[0])
    val c = ((type as? ParameterizedType)?.rawType ?: type) as Class<*>
    val args = (type as? ParameterizedType)?.actualTypeArguments
    return when (c.kotlin.javaObjectType) {
        // Only a map whose keys are exactly 0 to size-1 becomes a list, whereas Firebase also
        // turns sparser integer-keyed maps, over half filled, into lists with null gaps.
        Any::class.java -> if (value !is Map<*, *>) value else fromTree(value,
            if (value.keys.all { (it as String).toIntOrNull() in 0 until value.size }) List::class.java else Map::class.java)
        Long::class.javaObjectType -> (value as Number).toLong()
        Int::class.javaObjectType -> (value as Number).toInt()
        Double::class.javaObjectType -> (value as Number).toDouble()
        Float::class.javaObjectType -> (value as Number).toFloat()
        String::class.java, Boolean::class.javaObjectType -> c.kotlin.javaObjectType.cast(value)
        else -> {
            val map = value as Map<*, *>
            when {
                c.isAssignableFrom(ArrayList::class.java) -> MutableList(map.keys.maxOf { (it as String).toInt() } + 1) {
                    fromTree(map[it.toString()], args?.get(0) ?: Any::class.java)
                }
                c.isAssignableFrom(LinkedHashMap::class.java) ->
                    map.entries.associateTo(LinkedHashMap()) { it.key to fromTree(it.value, args?.get(1) ?: Any::class.java) }
                else -> c.getDeclaredConstructor().newInstance().also { o ->
                    for (f in fields(c)) map[f.name]?.let { f.set(o, fromTree(it, f.genericType)) }
                }
            }
        }
    }
}

/**
 * Every non-static field, private or inherited, is mapped by its name, whereas Firebase's class
 * mapper uses public fields and getters and setters.
 */
private fun fields(c: Class<*>): List<Field> = generateSequence(c) { it.superclass }
    .flatMap { it.declaredFields.asSequence() }
    .filter { !Modifier.isStatic(it.modifiers) }
    .onEach { it.isAccessible = true }
    .toList()
