/*
 * Models one past order as Gson parses it, with its route, prices, promo and rating fields. It
 * nests Fitur, Status and Driver objects plus a list of DetailBelanja, so one JSON object fills
 * the whole tree in a single parse.
 */
package com.jalteZa.driverKU.model.history

import com.google.gson.annotations.SerializedName

/**
 * Coordinates are strings but jarak is a Double. waktuSelesai is typed Any, so Gson stores
 * whatever JSON value arrives there, whether a string, number, map or list, and callers must check
 * its type. This is a plain class, so two copies of the same order are not equal.
 */
class DataHistory(@SerializedName("id") var id: Int,
                       @SerializedName("id_pelanggan") var idPelanggan: String,
                       @SerializedName("id_driver") var idDriver: String,
                       @SerializedName("order_fitur") var orderFitur: Int,
                       @SerializedName("start_latitude") var startLatitude: String,
                       @SerializedName("start_longitude") var startLongitude: String,
                       @SerializedName("end_latitude") var endLatitude: String,
                       @SerializedName("end_longitude") var endLongitude: String,
                       @SerializedName("jarak") var jarak: Double,
                       @SerializedName("harga") var harga: Int,
                       @SerializedName("waktu_order") var waktuOrder: String,
                       @SerializedName("waktu_selesai") var waktuSelesai: Any,
                       @SerializedName("alamat_asal") var alamatAsal: String,
                       @SerializedName("alamat_tujuan") var alamatTujuan: String,
                       @SerializedName("kode_promo") var kodePromo: String,
                       @SerializedName("kredit_promo") var kreditPromo: Int,
                       @SerializedName("biaya_akhir") var biayaAkhir: Int,
                       @SerializedName("pakai_mpay") var pakaiMpay: Int,
                       @SerializedName("rate") var rate: Int,
                       @SerializedName("fitur") var fitur: Fitur,
                       @SerializedName("status") var status: Status,
                       @SerializedName("driver") var driver: Driver,
                       @SerializedName("detail_belanja") var detailBelanja: List<DetailBelanja>
)
