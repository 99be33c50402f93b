/*
 * Stores a user's name and ver for a game and writes them to a Parcel as the name string followed
 * by a 0/1 flag and, when present, the ver Long.
 */
package com.david.spotit.model

import android.os.Parcel
import android.os.Parcelable
import database.DatabaseModel

@DatabaseModel
data class GameUserMeta(val name: String? = null, val ver: Long? = 2): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        if (ver == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(ver)
        }
    }

    companion object CREATOR: Parcelable.Creator<GameUserMeta> {
        override fun createFromParcel(parcel: Parcel): GameUserMeta {
            // The flag is read after the name, mirroring writeToParcel; a 0 flag restores ver as
            // null rather than the default 2.
            return GameUserMeta(parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<GameUserMeta?> {
            return arrayOfNulls(size)
        }
    }
}
