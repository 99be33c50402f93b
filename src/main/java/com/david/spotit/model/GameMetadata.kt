/*
 * Holds a game's creator, per-user metadata, state, end value and time, and derives lobby rules
 * from them: whether another player may join, whether any user needs an upgrade, and whether the
 * current user created it. The same fields round-trip through a Parcel, with writeToParcel and
 * CREATOR.createFromParcel agreeing on field order and 0/1 presence flags.
 */
package com.david.spotit.model

import android.os.Parcel
import android.os.Parcelable
import app.game.ServerManager
import database.DatabaseModel

@DatabaseModel
data class GameMetadata(
    var creator: String? = null,
    var users: Map<String, GameUserMeta?>? = null,
    var state: String? = null,
    var end: Long? = null,
    val time: Long? = null
) : Parcelable {
    /**
     * A null end gives 20; otherwise end is narrowed to Int.
     */
    val endGameScore: Int
        get() = end?.toInt() ?: 20

    fun canJoinAnotherPlayer(): Boolean {
        // Joining needs fewer than 7 users, with a null map counting as 0, and state exactly
        // "create"; a null state never matches.
        return (users?.size ?: 0) < 7 && state.equals("create")
    }

    fun needToUpgrade(): Boolean {
        // A null entry or null ver counts as 2, so only a ver above 2 triggers; a null map gives
        // false.
        return users?.values?.any { (it?.ver ?: 2L) > 2L } ?: false
    }

    fun ownedByMe(): Boolean {
        // Kotlin's nullable equals makes a null creator match only when the current uid is also
        // null.
        return creator.equals(ServerManager.currentUser?.uid)
    }

    fun usersListString(): String? {
        // Null entries or null names become empty lines.
        return users?.values?.joinToString("\n") { it?.name ?: "" }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout is creator, a users flag then size and key/flag/meta triples, state, then end and
     * time each behind a flag; e.g. end null and time 5 write state, 0, 1, 5.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(creator)
        if (users == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(users!!.size)
            for ((key, value) in users!!) {
                out.writeString(key)
                if (value == null) {
                    out.writeInt(0)
                } else {
                    out.writeInt(1)
                    value.writeToParcel(out, flags)
                }
            }
        }
        out.writeString(state)
        if (end == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(end!!)
        }
        if (time == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(time)
        }
    }

    companion object CREATOR : Parcelable.Creator<GameMetadata> {
        override fun createFromParcel(parcel: Parcel): GameMetadata {
            val creatorRetVal = parcel.readString()
            val usersHasData = parcel.readInt() != 0
            // keys read from the parcel may be null
            val usersRetVal = if (usersHasData) {
                val usersSize = parcel.readInt()
                mutableMapOf<String?, GameUserMeta?>().apply {
                    repeat(usersSize) {
                        this[parcel.readString()] =
                            if (parcel.readInt() == 0) null else GameUserMeta.CREATOR.createFromParcel(parcel)
                    }
                }
            } else null
            // Constructor arguments are evaluated left to right, so state, end and time are read
            // in the order they were written.
            return GameMetadata(
                creatorRetVal,
                usersRetVal as Map<String, GameUserMeta?>?,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<GameMetadata?> = arrayOfNulls(size)
    }
}
