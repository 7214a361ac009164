/*
 * Carries, for each synced table, its list of device-to-server row id pairs under the same keys t1
 * to t8 and d1 that DtoSyncStructure uses, so each id list lines up with its table.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.sync

import com.google.gson.annotations.SerializedName

/**
 * All id lists default to empty and are read-only; only date is var.
 */
data class DtoSyncStructureLinkId
(
    @SerializedName("t1") val tableSettingIds: List<DtoSyncLinkId> = emptyList(),
    @SerializedName("t2") val tablePropertyTypeIds: List<DtoSyncLinkId> = emptyList(),
    @SerializedName("t3") val tablePropertyTypeAttrIds: List<DtoSyncLinkId> = emptyList(),
    @SerializedName("t4") val tablePropertyTypeLinkIds: List<DtoSyncLinkId> = emptyList(),
    @SerializedName("t5") val tableKidIds: List<DtoSyncLinkId> = emptyList(),
    @SerializedName("t6") val tableKidPropertyIds : List<DtoSyncLinkId> = emptyList(),
    @SerializedName("t7") val tableEventIds : List<DtoSyncLinkId> = emptyList(),
    @SerializedName("t8") val tableEventPropAttrIds : List<DtoSyncLinkId> = emptyList(),
    @SerializedName("d1") var date: Long? = null,

    )
