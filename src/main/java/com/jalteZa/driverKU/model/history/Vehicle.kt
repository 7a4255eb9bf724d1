/*
 * Gson fills a Vehicle from JSON, such as the kendaraan object of a Driver. Every field is a
 * string except the integer id.
 */
package com.jalteZa.driverKU.model.history

import com.google.gson.annotations.SerializedName

class Vehicle(
    @SerializedName("id")
    var id: Int,
    @SerializedName("merek")
    var merek: String,
    @SerializedName("tipe")
    var tipe: String,
    @SerializedName("jenis")
    var jenis: String,
    @SerializedName("nomor_kendaraan")
    var nomorKendaraan: String,
    @SerializedName("warna")
    var warna: String
)
