/*
 * Pairs one row's device id with its server id for Gson.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.sync

import com.google.gson.annotations.SerializedName

data class DtoSyncLinkId
(
    @SerializedName("c1") val deviceRowId: Long,
    @SerializedName("c2") val serverRowId: Long,
)
