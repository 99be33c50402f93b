// Stands in for Firebase Auth's user.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(val uid: String) {
    var displayName: String? = null
        private set

    fun updateProfile(request: UserProfileChangeRequest): Task<Void?> {
        // An unset name clears it, unlike Firebase.
        displayName = request.displayName
        return Tasks.forResult(null)
    }
}
