/*
 * Wraps one se.ColorMode so that it can be parcelled; only the enum's name is written, and reading
 * it back looks that name up again.
 */
package com.raltetia.core.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The partner's colour-mode override for one execute. It travels inside PartnerDataInfo to the
 * overlay and bottom-sheet activities, so it is Parcelable.
 */
data class PartnerAppConfigMode(private val colorMode: se.ColorMode) : Parcelable {

    fun colorMode(): se.ColorMode = colorMode

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(colorMode.name)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcel looks up;
     * valueOf throws IllegalArgumentException for a name se.ColorMode lacks.
     */
    companion object CREATOR : Parcelable.Creator<PartnerAppConfigMode> {
        override fun createFromParcel(parcel: Parcel): PartnerAppConfigMode =
            PartnerAppConfigMode(se.ColorMode.valueOf(parcel.readString()!!))

        override fun newArray(size: Int): Array<PartnerAppConfigMode?> = arrayOfNulls(size)
    }
}
