/*
 * Bundles the contents of eight tables for a sync exchange, serialized by Gson under short keys:
 * t1 to t8 for the table lists, d1 for a date, and u1 and u2 for user info and app version name.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.sync

import com.google.gson.annotations.SerializedName
import entities.ListItem
import entities.TableKidProperty
import entities.TablePropertyTypeLink
import entities.TableSetting
import ru.NorneNia.BabyLife.App.serverdto.v1.DtoUserInfo
import models.TableEvent
import models.TableEventPropAttr
import models.TablePropertyType
import models.TablePropertyTypeAttr

/**
 * Each list defaults to empty, and the date, user info and app version name default to null; only
 * the lists and the date are var, so they can be reassigned after construction.
 */
data class DtoSyncStructure
(
    @SerializedName("t1") var tableSettings: List<TableSetting> = emptyList(),
    @SerializedName("t2") var tablePropertyTypes: List<TablePropertyType> = emptyList(),
    @SerializedName("t3") var tablePropertyTypeAttrs: List<TablePropertyTypeAttr> = emptyList(),
    @SerializedName("t4") var tablePropertyTypeLinks: List<TablePropertyTypeLink> = emptyList(),
    @SerializedName("t5") var tableKids: List<ListItem> = emptyList(),
    @SerializedName("t6") var tableKidProperties : List<TableKidProperty> = emptyList(),
    @SerializedName("t7") var tableEvents : List<TableEvent> = emptyList(),
    @SerializedName("t8") var tableEventPropAttrs : List<TableEventPropAttr> = emptyList(),
    @SerializedName("d1") var date: Long? = null,
    @SerializedName("u1") val userInfo: DtoUserInfo? = null,
    @SerializedName("u2") val appVersionName: String? = null,
)
