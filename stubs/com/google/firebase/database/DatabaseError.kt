// Stands in for Firebase Realtime Database's error.
package com.google.firebase.database

class DatabaseError(val message: String) {
    override fun toString() = "DatabaseError: $message"
}
