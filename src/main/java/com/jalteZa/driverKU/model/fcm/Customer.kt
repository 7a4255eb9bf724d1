/*
 * Gson model for a customer record, mapping snake_case keys onto properties, including a nested
 * DataX object under "data".
 */
package com.jalteZa.driverKU.model.fcm

import com.google.gson.annotations.SerializedName

/**
 * SerializedName cannot target parameters, so these annotations land on the backing fields, where
 * Gson reads them.
 */
class Customer (
        @SerializedName("nama_depan")
        var namaDepan: String,

        @SerializedName("data")
        var data: DataX,

        @SerializedName("id")
        var id: String,

        @SerializedName("nama_belakang")
        var namaBelakang: String,

        @SerializedName("email")
        var email: String,

        @SerializedName("no_telepon")
        var noTelepon: String,

        @SerializedName("reg_id")
        var regId: String
)
