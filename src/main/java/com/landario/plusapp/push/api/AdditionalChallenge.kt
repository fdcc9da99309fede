/*
 * Question-and-answer pair that Jackson can map from JSON, skipping unknown properties, and that
 * can be written to and read back from a Parcel. writeToParcel and the Parcel constructor must
 * keep the same field order: question, then answer.
 */
package com.landario.plusapp.push.api

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The additional challenge.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
data class AdditionalChallenge(val question: String, val answer: String) : Parcelable {
    /**
     * A null string read from the parcel becomes an empty string, so both fields stay non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(question)
        parcel.writeString(answer)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdditionalChallenge> {
        override fun createFromParcel(parcel: Parcel): AdditionalChallenge {
            return AdditionalChallenge(parcel)
        }

        override fun newArray(size: Int): Array<AdditionalChallenge?> {
            return arrayOfNulls(size)
        }
    }
}
