// Stands in for Firebase Auth: anonymous users of this process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Completes with the user, where Firebase gives an AuthResult.
     */
    fun signInAnonymously(): Task<FirebaseUser> {
        val user = currentUser ?: FirebaseUser(UUID.randomUUID().toString().replace("-", ""))
        currentUser = user
        return Tasks.forResult(user)
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
