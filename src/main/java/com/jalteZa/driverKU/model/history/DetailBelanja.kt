/*
 * Holds one line of an order's detail_belanja list, linking idMakanan to idTransaksi and carrying
 * jumlah, catatan and totalHarga, plus the nested Detail for that item.
 */
package com.jalteZa.driverKU.model.history

import com.google.gson.annotations.SerializedName

class DetailBelanja(@SerializedName("id") var id: Int,
                         @SerializedName("id_makanan") var idMakanan: Int,
                         @SerializedName("id_transaksi") var idTransaksi: Int,
                         @SerializedName("jumlah") var jumlah: Int,
                         @SerializedName("catatan") var catatan: String,
                         @SerializedName("total_harga") var totalHarga: Int,
                         @SerializedName("detail") var detail: Detail
)
