/*
 * Gson payload carrying an error's text, app and database versions, Android version and device
 * time under short keys c1 to c6.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.error

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, and Gson by default leaves null fields out of its output.
 */
data class DtoErrorDetail (
    @SerializedName("c1")
    var appVersionName: String?,
    @SerializedName("c2")
    var appVersionCode: Int?,
    @SerializedName("c3")
    var appDbVersion: Int?,
    @SerializedName("c4")
    var androidVersion: String?,
    @SerializedName("c5")
    var textError: String?,
    @SerializedName("c6")
    var deviceTime: Long?
)
