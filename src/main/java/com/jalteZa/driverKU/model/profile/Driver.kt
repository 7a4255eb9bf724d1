/*
 * Gson binds a profile reply's driver object onto this class by its SerializedName keys, including
 * the nested saldo and config objects.
 */
package com.jalteZa.driverKU.model.profile

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without calling its constructor, since it has no no-arg one, so a key
 * missing from the JSON leaves that non-null field null. Int fields reject fractional or
 * non-numeric JSON values. resetKey, typed Any, takes any JSON value: a string stays a String, a
 * number becomes a Double, and an object becomes a map.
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
    var kendaraan: Int,
    @SerializedName("nama_bank")
    var namaBank: String,
    @SerializedName("rekening_bank")
    var rekeningBank: String,
    @SerializedName("atas_nama")
    var atasNama: String,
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
    @SerializedName("driver_saldo")
    var driverSaldo: Int,
    @SerializedName("foto_path")
    var fotoPath: String,
    @SerializedName("saldo")
    var saldo: Saldo,
    @SerializedName("config")
    var config: Config
)
