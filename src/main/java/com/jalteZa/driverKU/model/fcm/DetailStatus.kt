/*
 * Nested in Detail as detailStatus: a numeric id plus status text.
 */
package com.jalteZa.driverKU.model.fcm

import com.google.gson.annotations.SerializedName

data class DetailStatus(
    @SerializedName("id")
    var id: Int,
    @SerializedName("status_transaksi")
    var statusTransaksi: String
)
