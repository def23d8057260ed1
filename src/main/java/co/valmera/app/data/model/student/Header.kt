/*
 * Two optional texts parcelled in order, text1 then text2; the Parcel constructor reads them back
 * in that same order, so both ends must change together.
 */
package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable

class Header(val text1: String?, val text2: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text1)
        parcel.writeString(text2)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Header> {
        override fun createFromParcel(parcel: Parcel) = Header(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Header>(size)
    }
}
