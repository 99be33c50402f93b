// Stands in for Firebase Auth's profile change request.
package com.google.firebase.auth

class UserProfileChangeRequest private constructor(val displayName: String?) {
    class Builder {
        private var displayName: String? = null

        fun setDisplayName(name: String?) = apply { displayName = name }

        fun build() = UserProfileChangeRequest(displayName)
    }
}
