// Stands in for Firebase Realtime Database's key-ordered query.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.TreeMap

class Query internal constructor(private val path: List<String>, private val limit: Int) {
    fun limitToFirst(limit: Int) = Query(path, limit)

    /**
     * Completes at once from the in-process tree, whereas Firebase's get() asks the server.
     */
    fun get(): Task<DataSnapshot> {
        val value = FirebaseDatabase.getInstance().read(path)
        val first = (value as? Map<*, *>)?.entries?.take(limit)?.associateTo(TreeMap(KEYS)) { it.key as String to it.value!! }
        return Tasks.forResult(DataSnapshot(path.lastOrNull(), first ?: value))
    }
}
