/*
 * Holds one driver record that Gson parses from JSON. Each property is filled from the key named
 * in its @SerializedName annotation, so the annotation strings, not the Kotlin names or parameter
 * order, decide the mapping. The nested kendaraan object becomes a Vehicle and config becomes a
 * Config.
 */
package com.jalteZa.driverKU.model.history

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any take whatever JSON value arrives: a string stays a String, a number becomes
 * a Double and an object becomes a map. The Int fields point, job and gender need whole numbers in
 * the JSON.
 */
class Driver(
    @SerializedName("id")
    var id: String,
    @SerializedName("nama_depan")
    var namaDepan: String,
    @SerializedName("nama_belakang")
    var namaBelakang: String,
    @SerializedName("no_ktp")
    var noKtp: String,
    @SerializedName("tgl_lahir")
    var tglLahir: String,
    @SerializedName("tempat_lahir")
    var tempatLahir: String,
    @SerializedName("no_telepon")
    var noTelepon: String,
    @SerializedName("email")
    var email: String,
    @SerializedName("foto")
    var foto: String,
    @SerializedName("rating")
    var rating: Double,
    @SerializedName("point")
    var point: Int,
    @SerializedName("job")
    var job: Int,
    @SerializedName("gender")
    var gender: Int,
    @SerializedName("kendaraan")
    var kendaraan: Vehicle,
    @SerializedName("nama_bank")
    var namaBank: Any,
    @SerializedName("rekening_bank")
    var rekeningBank: Any,
    @SerializedName("atas_nama")
    var atasNama: Any,
    @SerializedName("created_at")
    var createdAt: String,
    @SerializedName("update_at")
    var updateAt: String,
    @SerializedName("reg_id")
    var regId: String,
    @SerializedName("status")
    var status: String,
    @SerializedName("reset_key")
    var resetKey: Any,
    @SerializedName("foto_path")
    var fotoPath: String,
    @SerializedName("config")
    var config: Config
)
