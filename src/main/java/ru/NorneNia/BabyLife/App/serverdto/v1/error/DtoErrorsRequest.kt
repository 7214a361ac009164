/*
 * Wraps a batch of error requests so they serialize as one JSON array under key c1.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.error

import com.google.gson.annotations.SerializedName

data class DtoErrorsRequest(
    @SerializedName("c1")
    var dtoErrors: List<DtoErrorRequest>
)
