// Stands in for Firebase Realtime Database's snapshot: an unchanging node of the tree.
package com.google.firebase.database

class DataSnapshot internal constructor(val key: String?, private val value: Any?) {
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { DataSnapshot(it.key as String, it.value) } ?: emptyList()

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(type: Class<T>): T? = fromTree(value, type) as T?

    override fun toString() = "DataSnapshot { key = $key, value = $value }"
}
