/*
 * Holds one vehicle record as Gson reads or writes it, with each property bound to the JSON key
 * named in its annotation.
 */
package com.jalteZa.driverKU.model.profile

import com.google.gson.annotations.SerializedName

/**
 * Property names can differ from the keys: nomorKendaraan maps to "nomor_kendaraan",
 * jenisKendaraan to "jenis_kendaraan".
 */
data class Vehicle(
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
        var warna: String,
        @SerializedName("jenis_kendaraan")
        var jenisKendaraan: String
)
