/*
 * Carries one search hit, made up of material id, score and matched field names, which Gson reads
 * by the serialized names and Android passes between components as a Parcelable.
 */
package com.obnevio.library.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MaterialInfoBean(
  @SerializedName("materialId") val materialId: String?,
  @SerializedName("score") val score: Float,
  @SerializedName("matchedFields") val matchedFields: List<String?>?): Parcelable {

  /**
   * This constructor must read in the order writeToParcel writes: string, float, then string list.
   * Any other order misreads the data.
   */
  constructor(source: Parcel): this(
    source.readString(),
    source.readFloat(),
    source.createStringArrayList()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(materialId)
    writeFloat(score)
    writeStringList(matchedFields)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<MaterialInfoBean> = object : Parcelable.Creator<MaterialInfoBean> {
      override fun createFromParcel(source: Parcel): MaterialInfoBean = MaterialInfoBean(source)
      override fun newArray(size: Int): Array<MaterialInfoBean?> = arrayOfNulls(size)
    }
  }
}
