/*
 * Holds each user's GameUserState by key and the shared main card as a list of nullable Longs, and
 * flattens both into a Parcel. Presence flags of 0 or 1 precede each nullable part, and
 * createFromParcel must read them back in exactly the order writeToParcel writes them.
 */
package com.david.spotit.model

import android.os.Parcel
import android.os.Parcelable
import database.DatabaseModel

@DatabaseModel
data class GameState(val users: Map<String, GameUserState>? = null, var mainCard: List<Long?>? = null): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (users == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(users.size)
            for ((key, value) in users) {
                out.writeString(key)
                // Map values are non-null, so no flag is written before each nested GameUserState.
                value.writeToParcel(out, flags)
            }
        }

        // Each card entry gets its own flag, so a list like [3, null] writes 1, 2, 1, 3, 0.
        if (mainCard == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(mainCard!!.size)
            for (item in mainCard!!) {
                if (item == null) {
                    out.writeInt(0)
                } else {
                    out.writeInt(1)
                    out.writeLong(item)
                }
            }
        }
    }

    companion object CREATOR: Parcelable.Creator<GameState> {
        override fun createFromParcel(parcel: Parcel): GameState {
            val creatorRetVal = parcel.readInt()
            // keys read from the parcel may be null
            val retval = if (creatorRetVal == 0) null else {
                val usersSize = parcel.readInt()
                mutableMapOf<String?, GameUserState>().apply {
                    repeat(usersSize) {
                        this[parcel.readString()] = GameUserState.CREATOR.createFromParcel(parcel)
                    }
                }
            }
            // The main card is read only after every user entry, matching the write order.
            return GameState(retval as Map<String, GameUserState>?, if (parcel.readInt() == 0) null else mutableListOf<Long?>().apply {
                val usersSize = parcel.readInt()
                repeat(usersSize) {
                    this.add(if (parcel.readInt() == 0) null else parcel.readLong())
                }
            })
        }

        override fun newArray(size: Int): Array<GameState?> {
            return arrayOfNulls(size)
        }
    }
}
