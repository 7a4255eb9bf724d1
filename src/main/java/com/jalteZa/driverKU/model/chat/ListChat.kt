/*
 * Gson wrapper that reads the JSON "data" array into Data records.
 */
package com.jalteZa.driverKU.model.chat

import com.google.gson.annotations.SerializedName

data class ListChat(
        @SerializedName("data")
        var data: List<Data>
)
