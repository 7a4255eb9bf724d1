/*
 * Pairs a status id with its status_transaksi text from JSON.
 */
package com.jalteZa.driverKU.model.history

import com.google.gson.annotations.SerializedName

class DetailStatus(@SerializedName("id") var id: Int,
                        @SerializedName("status_transaksi") var statusTransaksi: String
)
