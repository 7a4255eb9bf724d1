/*
 * Describes the menu item behind a DetailBelanja line, with nama_menu, harga, stok and foto, bound
 * to JSON keys through @SerializedName.
 */
package com.jalteZa.driverKU.model.history

import com.google.gson.annotations.SerializedName

class Detail(@SerializedName("id") var id: Int,
                  @SerializedName("nama_menu") var namaMenu: String,
                  @SerializedName("harga") var harga: Int,
                  @SerializedName("kategori_menu_makanan") var kategoriMenuMakanan: Int,
                  @SerializedName("deskripsi_menu") var deskripsiMenu: String,
                  @SerializedName("stok") var stok: Int,
                  @SerializedName("foto") var foto: String)
