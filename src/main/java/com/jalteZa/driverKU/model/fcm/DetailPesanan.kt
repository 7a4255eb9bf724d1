/*
 * Gson model tying a line item to a transaction through id_transaksi; nama reads the nama_menu
 * key, and catatan alone is declared nullable.
 */
package com.jalteZa.driverKU.model.fcm

import com.google.gson.annotations.SerializedName

data class DetailPesanan(
    @SerializedName("id_makanan")
    var idMakanan: String,
    @SerializedName("nama_menu")
    var nama: String,
    @SerializedName("jumlah")
    var jumlah: String,
    @SerializedName("total_harga")
    var totalHarga: String,
    @SerializedName("id_transaksi")
    var idTransaksi: Int,
    @SerializedName("catatan")
    var catatan: String?
)
