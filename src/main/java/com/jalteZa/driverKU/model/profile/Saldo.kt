/*
 * Binds the saldo object nested in Driver, and its saldo field is separate from Driver's
 * driverSaldo.
 */
package com.jalteZa.driverKU.model.profile

import com.google.gson.annotations.SerializedName

class Saldo(
    @SerializedName("nomor")
    var nomor: Int,
    @SerializedName("id_user")
    var idUser: String,
    @SerializedName("saldo")
    var saldo: Int,
    @SerializedName("update_at")
    var updateAt: String
)
