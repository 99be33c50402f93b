// Stands in for Firebase Realtime Database: one tree per process, events on the main looper.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDatabase private constructor() {
    private var root: Any? = null
    private val listeners = mutableListOf<Pair<List<String>, ValueEventListener>>()

    val reference get() = DatabaseReference(emptyList())

    fun getReference(path: String) = reference.child(path)

    internal fun read(path: List<String>): Any? =
        if (path == OFFSET) now() - System.currentTimeMillis() else nodeAt(root, path)

    internal fun listen(path: List<String>, listener: ValueEventListener) {
        listeners += path to listener
        post(path, listener, read(path))
    }

    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        listeners.remove(path to listener)
    }

    internal fun write(updates: Map<List<String>, Any?>): Task<Void?> {
        val old = root
        for ((path, value) in updates) root = put(root, path, value)
        for ((path, listener) in listeners) {
            val value = nodeAt(root, path)
            if (value != nodeAt(old, path)) post(path, listener, value)
        }
        // The task is already complete because the tree changes at once, whereas Firebase
        // completes it only when the server accepts the write.
        return Tasks.forResult(null)
    }

    /**
     * doTransaction runs once on the stored value, whereas Firebase may call it several times:
     * first on cached, possibly null, data, then again when the server's value differs.
     */
    internal fun transaction(path: List<String>, handler: Transaction.Handler) = main {
        val result = handler.doTransaction(MutableData(read(path))).data
        if (result != null) write(mapOf(path to result.value))
        val snapshot = DataSnapshot(path.lastOrNull(), read(path))
        main { handler.onComplete(null, result != null, snapshot) }
    }

    private fun post(path: List<String>, listener: ValueEventListener, value: Any?) = main {
        if (path to listener in listeners) listener.onDataChange(DataSnapshot(path.lastOrNull(), value))
    }

    private fun main(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        private val OFFSET = listOf(".info", "serverTimeOffset")
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}
