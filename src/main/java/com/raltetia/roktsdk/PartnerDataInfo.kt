/*
 * Moves one execute's identity between activities by parcelling it by hand; createFromParcel must
 * read the fields in exactly the order writeToParcel writes them.
 */
package com.raltetia.roktsdk

import android.os.Parcel
import android.os.Parcelable

import com.raltetia.core.models.PartnerAppConfigMode

/**
 * Which execute and partner page a placement belongs to. The overlay and bottom-sheet activities
 * receive it in their Intent.
 */
data class PartnerDataInfo(
    val executeId: String,
    val viewName: String,
    val attributes: Map<String, String>?,
    val timeStampedViewName: String? = null,
    val partnerAppConfigMode: PartnerAppConfigMode? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(executeId)
        parcel.writeString(viewName)
        // A count of -1 marks a null map, which keeps null and empty distinct: {"a": "1"} writes
        // 1, "a", "1", while null writes only -1.
        parcel.writeInt(if (attributes == null) -1 else attributes.size)
        attributes?.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
        parcel.writeString(timeStampedViewName)
        // Written last and read last; a null mode comes back as null.
        parcel.writeParcelable(partnerAppConfigMode, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PartnerDataInfo> {
        /**
         * executeId and viewName are always written as non-null strings, so the !! reads hold for
         * anything this class wrote; the class loader lets readParcelable find
         * PartnerAppConfigMode.
         */
        @Suppress("DEPRECATION")
        override fun createFromParcel(parcel: Parcel): PartnerDataInfo =
            PartnerDataInfo(
                executeId = parcel.readString()!!,
                viewName = parcel.readString()!!,
                attributes = parcel.readInt().takeIf { it >= 0 }?.let { size ->
                    (0 until size).associate { parcel.readString()!! to parcel.readString()!! }
                },
                timeStampedViewName = parcel.readString(),
                partnerAppConfigMode = parcel.readParcelable(PartnerAppConfigMode::class.java.classLoader)
            )

        override fun newArray(size: Int): Array<PartnerDataInfo?> = arrayOfNulls(size)
    }
}
