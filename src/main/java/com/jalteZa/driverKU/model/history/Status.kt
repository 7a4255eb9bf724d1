/*
 * Gson builds one status entry from JSON and nests detail_status into a DetailStatus. Because
 * catatan is typed Any, its JSON type decides the type of the Kotlin value.
 */
package com.jalteZa.driverKU.model.history

import com.google.gson.annotations.SerializedName

class Status(
    @SerializedName("nomor")
    var nomor: Int,
    @SerializedName("id_transaksi")
    var idTransaksi: Int,
    @SerializedName("id_driver")
    var idDriver: String,
    @SerializedName("waktu")
    var waktu: String,
    @SerializedName("status")
    var status: Int,
    @SerializedName("catatan")
    var catatan: Any,
    @SerializedName("detail_status")
    var detailStatus: DetailStatus
)
