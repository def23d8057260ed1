/*
 * Writes name, mobile and error to a Parcel, and the Parcel constructor reads them back in that
 * same order, so both ends must change together. CREATOR lets Android rebuild the object from a
 * Parcel, and each field may be null.
 */
package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable

/** A student contact the server refused, with the reason. */
class ContactErrorModel(val name: String?, val mobile: String?, val error: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(mobile)
        parcel.writeString(error)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ContactErrorModel> {
        override fun createFromParcel(parcel: Parcel) = ContactErrorModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ContactErrorModel>(size)
    }
}
