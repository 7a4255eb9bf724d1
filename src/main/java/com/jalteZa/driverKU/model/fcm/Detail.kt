/*
 * Gson fills this transaction record from the JSON keys named in each SerializedName; catatan is
 * typed Any, so Gson chooses its runtime type from the JSON.
 */
package com.jalteZa.driverKU.model.fcm

import com.google.gson.annotations.SerializedName

data class Detail(
    @SerializedName("id_transaksi")
    var idTransaksi: Int,
    @SerializedName("id_driver")
    var idDriver: String,
    @SerializedName("waktu")
    var waktu: String,
    @SerializedName("status")
    var status: String,
    @SerializedName("catatan")
    var catatan: Any,
    @SerializedName("detail_status")
    var detailStatus: DetailStatus
)
