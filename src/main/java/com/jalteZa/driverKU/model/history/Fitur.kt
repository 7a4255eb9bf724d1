/*
 * Gson maps one JSON object onto a Fitur, with each property taking the value of the snake_case
 * key in its annotation. The biaya, biaya_minimum, driver_job and set_radius values must be whole
 * numbers.
 */
package com.jalteZa.driverKU.model.history

import com.google.gson.annotations.SerializedName

class Fitur(
    @SerializedName("id")
    var id: Int,
    @SerializedName("fitur")
    var fitur: String,
    @SerializedName("biaya")
    var biaya: Int,
    @SerializedName("biaya_minimum")
    var biayaMinimum: Int,
    @SerializedName("keterangan_biaya")
    var keteranganBiaya: String,
    @SerializedName("driver_job")
    var driverJob: Int,
    @SerializedName("set_radius")
    var setRadius: Int,
    @SerializedName("keterangan")
    var keterangan: String
)
