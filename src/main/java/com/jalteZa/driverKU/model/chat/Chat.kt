/*
 * Gson model pairing one chat Data payload with a "to" string, each nullable.
 */
package com.jalteZa.driverKU.model.chat

import com.google.gson.annotations.SerializedName

data class Chat(

        @field:SerializedName("data")
        var data: Data? = null,

        @field:SerializedName("to")
        var to: String? = null
)
