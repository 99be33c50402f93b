// Stands in for Firebase Realtime Database's transactions.
package com.google.firebase.database

/**
 * Builds transaction results; abort() gives a Result holding null data, and this stub's Result has
 * no isSuccess(), unlike Firebase's.
 */
object Transaction {
    @JvmStatic
    fun success(data: MutableData) = Result(data)

    @JvmStatic
    fun abort() = Result(null)

    interface Handler {
        fun doTransaction(currentData: MutableData): Result

        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }

    class Result internal constructor(internal val data: MutableData?)
}
