/*
 * Maps a response with a "message" string and a nested "data" object that holds the saldo.
 */
package com.jalteZa.driverKU.model.saldo

import com.google.gson.annotations.SerializedName

data class Saldo(
        @SerializedName("message")
        var message: String,
        @SerializedName("data")
        var data: Data
)
