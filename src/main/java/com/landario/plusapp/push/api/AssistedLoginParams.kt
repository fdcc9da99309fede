/*
 * Mutable set of login parameters, each with a default, that Jackson can map from JSON while
 * ignoring unknown properties and that can travel through a Parcel. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them: three strings, two booleans as ints, then
 * the challenge list. Changing one side without the other corrupts every later field.
 */
package com.landario.plusapp.push.api

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Parameters for an assisted login
 */
@JsonIgnoreProperties(ignoreUnknown=true)
data class AssistedLoginParams(
        var sessionHandle: String="",
        var username: String="",
        var clientName: String="",
        var supportDM: Boolean = false,
        var requireAcceptInApp: Boolean = false,
        var additionalChallenges: List<AdditionalChallenge> = ArrayList<AdditionalChallenge>()
) : Parcelable {
    /**
     * Null strings become empty; a boolean is true only when its int is exactly 1, matching the 1
     * or 0 that writeToParcel emits.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString()  ?: "",
        parcel.readString()  ?: "",
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        ArrayList<AdditionalChallenge>().apply {
            // On API 33 and later the typed readList overload is used; older releases have only
            // the class-loader form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                parcel.readList(this, AdditionalChallenge::class.java.classLoader,  AdditionalChallenge::class.java)
            } else {
                parcel.readList(this, AdditionalChallenge::class.java.classLoader)
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sessionHandle)
        parcel.writeString(username)
        parcel.writeString(clientName)
        parcel.writeInt(if (supportDM) 1 else 0)
        parcel.writeInt(if (requireAcceptInApp) 1 else 0)
        parcel.writeList(additionalChallenges)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssistedLoginParams> {
        override fun createFromParcel(parcel: Parcel): AssistedLoginParams {
            return AssistedLoginParams(parcel)
        }

        override fun newArray(size: Int): Array<AssistedLoginParams?> {
            return arrayOfNulls(size)
        }
    }


}
