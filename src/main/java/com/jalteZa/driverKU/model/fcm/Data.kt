/*
 * Describes one order record that Gson builds from JSON, with each Kotlin property bound to a
 * snake_case key by @SerializedName. Coordinates, distance, price and order time arrive as
 * strings, while final cost, promo credit and id are integers, and nested objects carry the
 * details, ordered items, feature and customer.
 */
package com.jalteZa.driverKU.model.fcm

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these non-null properties reflectively without running this constructor's null
 * checks, so a key missing from the JSON still leaves null behind; string values such as harga
 * need parsing before any numeric use.
 */
data class Data (
    @SerializedName("id_pelanggan")
    var idPelanggan: String,

    @SerializedName("order_fitur")
    var orderFitur: String,

    @SerializedName("start_latitude")
    var startLatitude: String,

    @SerializedName("start_longitude")
    var startLongitude: String,

    @SerializedName("end_latitude")
    var endLatitude: String,

    @SerializedName("end_longitude")
    var endLongitude: String,

    @SerializedName("jarak")
    var jarak: String,

    @SerializedName("harga")
    var harga: String,

    @SerializedName("waktu_order")
    var waktuOrder: String,

    @SerializedName("alamat_asal")
    var alamatAsal: String,

    @SerializedName("alamat_tujuan")
    var alamatTujuan: String,

    @SerializedName("biaya_akhir")
    var biayaAkhir: Int,

    @SerializedName("kode_promo")
    var kodePromo: String,

    @SerializedName("kredit_promo")
    var kreditPromo: Int,

    @SerializedName("pakai_mpay")
    var pakaiMpay: String,

    @SerializedName("id")
    var id: Int,

    @SerializedName("detail")
    var detail: Detail,

    @SerializedName("detail_mfood")
    var detailMfood: DetailMfood,

    @SerializedName("detail_pesanan")
    var detailPesanan: List<DetailPesanan>,

    @SerializedName("fitur")
    var fitur: Fitur,

    @SerializedName("pelanggan")
    var customer: Customer
)
