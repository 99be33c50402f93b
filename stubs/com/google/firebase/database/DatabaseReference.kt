// Stands in for Firebase Realtime Database's reference: a path in the tree.
package com.google.firebase.database

import com.google.android.gms.tasks.Task

class DatabaseReference internal constructor(private val path: List<String>) {
    private val database get() = FirebaseDatabase.getInstance()

    val key: String? get() = path.lastOrNull()

    fun child(path: String) = DatabaseReference(this.path + split(path))

    fun setValue(value: Any?): Task<Void?> = database.write(mapOf(path to toTree(value)))

    fun updateChildren(update: Map<String, Any?>): Task<Void?> =
        database.write(update.entries.associate { (path + split(it.key)) to toTree(it.value) })

    fun removeValue() = setValue(null)

    /**
     * fireLocalEvents is ignored here; Firebase uses it to decide whether intermediate transaction
     * states raise local events.
     */
    fun runTransaction(handler: Transaction.Handler, fireLocalEvents: Boolean) = database.transaction(path, handler)

    /** Listens: the value now and on every change. */
    fun addValueEventListener(listener: ValueEventListener) = database.listen(path, listener)

    /** Stops listening. */
    fun removeEventListener(listener: ValueEventListener) = database.unlisten(path, listener)

    fun orderByKey() = Query(path, Int.MAX_VALUE)

    private fun split(path: String) = path.split('/').filter { it.isNotEmpty() }
}
