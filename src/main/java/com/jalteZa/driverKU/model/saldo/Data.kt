/*
 * Maps a JSON object whose single "saldo" field is read as an Int.
 */
package com.jalteZa.driverKU.model.saldo

import com.google.gson.annotations.SerializedName

data class Data(
        @SerializedName("saldo")
        var saldo: Int
)
