/*
 * Gson model sharing id_transaksi with Detail; total_biaya and harga_akhir stay Strings, so any
 * arithmetic needs parsing first.
 */
package com.jalteZa.driverKU.model.fcm

import com.google.gson.annotations.SerializedName

data class DetailMfood(
    @SerializedName("id_transaksi")
    var idTransaksi: Int,
    @SerializedName("id_resto")
    var idResto: String,
    @SerializedName("total_biaya")
    var totalBiaya: String,
    @SerializedName("harga_akhir")
    var hargaAkhir: String
)
