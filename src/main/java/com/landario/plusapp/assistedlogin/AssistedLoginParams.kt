/*
 * Carries assisted-login parameters between Android components as a Parcelable. writeToParcel
 * writes the three strings, then the two flags as 1 or 0, then the challenge list. The Parcel
 * constructor reads them back in that same order, and both sides must keep that order.
 */
package com.landario.plusapp.assistedlogin

import android.os.Parcel
import android.os.Parcelable
import com.landario.common.masApi.Challenge

data class AssistedLoginParams(
		var sessionHandle: String="",
		var username: String="",
		var clientName: String="",
		var supportDM: Boolean=false,
		var requireAcceptInApp: Boolean=false,
		var additionalChallenges:List<Challenge>  = ArrayList()
) : Parcelable {

	/**
	 * A null string reads back as "", and a flag is true only when its int is 1. The list starts
	 * empty and readList then fills it.
	 */
	constructor(parcel: Parcel) : this(
			parcel.readString()?:"",
			parcel.readString()?:"",
			parcel.readString()?:"",
			(parcel.readInt() == 1),
			(parcel.readInt() == 1),
			ArrayList()
	) {
		parcel.readList(additionalChallenges,Challenge::class.java.classLoader)
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(sessionHandle)
		parcel.writeString(username)
		parcel.writeString(clientName)
		parcel.writeInt(if(supportDM) 1 else 0 )
		parcel.writeInt(if(requireAcceptInApp) 1 else 0 )
		parcel.writeList(additionalChallenges)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<AssistedLoginParams> {
		override fun createFromParcel(parcel: Parcel):AssistedLoginParams {
			return AssistedLoginParams(parcel)
		}

		override fun newArray(size: Int): Array<AssistedLoginParams?> {
			return arrayOfNulls(size)
		}
	}
}
