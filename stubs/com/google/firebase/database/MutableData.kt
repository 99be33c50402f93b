// Stands in for Firebase Realtime Database's transaction data.
package com.google.firebase.database

class MutableData internal constructor(internal var value: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(type: Class<T>): T? = fromTree(value, type) as T?

    fun setValue(value: Any?) {
        this.value = toTree(value)
    }

    override fun toString() = "MutableData { value = $value }"
}
