/*
 * Pairs one error's location with its detail in a single JSON object under keys c1 and c2.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.error

import com.google.gson.annotations.SerializedName

data class DtoErrorRequest(
    @SerializedName("c1")
    var dtoError: DtoError,
    @SerializedName("c2")
    var dtoErrorDetail: DtoErrorDetail
)
