/*
 * Top-level Gson wrapper pairing a Data object under "data" with a message string.
 */
package com.jalteZa.driverKU.model.fcm

import com.google.gson.annotations.SerializedName

data class FCM(
    @SerializedName("data")
    var data: Data,
    @SerializedName("message")
    var message: String
)
