/*
 * Holds one user's score and card, a list of nullable Longs, and serializes both to a Parcel
 * behind 0/1 presence flags. GameState writes one of these per user without its own flag, so this
 * layout must stay in step with createFromParcel here.
 */
package com.david.spotit.model

import android.os.Parcel
import android.os.Parcelable
import database.DatabaseModel

@DatabaseModel
data class GameUserState(var score: Long? = null, var card: List<Long?>? = null): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (score == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(score!!)
        }
        if (card == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(card!!.size)
            // Every card entry carries its own flag, so nulls inside the list survive the round
            // trip.
            for (item in card!!) {
                if (item == null) {
                    out.writeInt(0)
                } else {
                    out.writeInt(1)
                    out.writeLong(item)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<GameUserState> {
        override fun createFromParcel(parcel: Parcel): GameUserState {
            return GameUserState(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else mutableListOf<Long?>().apply {
                    val usersSize = parcel.readInt()
                    repeat(usersSize) {
                        this.add(if (parcel.readInt() == 0) null else parcel.readLong())
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<GameUserState?> {
            return arrayOfNulls(size)
        }
    }
}
