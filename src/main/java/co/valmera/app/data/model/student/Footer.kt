/*
 * Parcels the description first, then the nested Cta, which writes its own three strings. The
 * reading side mirrors that order, so adding a field means changing both ends together. A null
 * cta1 is written as a null parcelable and reads back as null.
 */
package co.valmera.app.data.model.student

import android.os.Parcel
import android.os.Parcelable

class Footer(val description: String?, val cta1: Cta?) : Parcelable {

    /**
     * Passing Cta's class loader lets the nested type be found when the parcel is read.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readParcelable(Cta::class.java.classLoader))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeParcelable(cta1, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Footer> {
        override fun createFromParcel(parcel: Parcel) = Footer(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Footer>(size)
    }

    /** type is UPDATE, HELPANDSUPPORT or anything else (back). */
    class Cta(val type: String?, val text: String?, val color: String?) : Parcelable {

        /**
         * Reads type, text and color in the order writeToParcel wrote them, so the two must stay
         * in step.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeString(text)
            parcel.writeString(color)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Cta> {
            override fun createFromParcel(parcel: Parcel) = Cta(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Cta>(size)
        }
    }
}
