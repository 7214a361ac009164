/*
 * Gson payload naming the class and method where an error arose; rowId is @Transient, so Gson
 * never writes it to JSON.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.error

import com.google.gson.annotations.SerializedName

data class DtoError(
    @Transient
    var rowId: Long = 0L,
    @SerializedName("c1")
    var className: String,
    @SerializedName("c2")
    var methodName: String,
    @SerializedName("c3")
    var dbg: Double,
)
