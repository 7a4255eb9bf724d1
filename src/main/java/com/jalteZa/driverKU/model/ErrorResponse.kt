/*
 * Gson model that reads an error response's "message" field.
 */
package com.jalteZa.driverKU.model

import com.google.gson.annotations.SerializedName

data class ErrorResponse (
        @SerializedName("message")
        var message: String
)
