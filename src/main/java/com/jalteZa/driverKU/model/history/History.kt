/*
 * Wraps a response: Gson reads its message string and parses data into Data.
 */
package com.jalteZa.driverKU.model.history

import com.google.gson.annotations.SerializedName

class History(
    @SerializedName("message")
    var message: String,
    @SerializedName("data")
    var data: Data
)
