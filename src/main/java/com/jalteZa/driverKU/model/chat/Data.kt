/*
 * Gson model for one chat record, mapping snake_case JSON keys onto camelCase properties; Chat and
 * ListChat both embed it.
 */
package com.jalteZa.driverKU.model.chat

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so keys missing from the JSON stay null and
 * Kotlin also emits a no-argument constructor. This is a plain class, so equality is by identity.
 */
class Data(

        @field:SerializedName("id")
        var id: Int? = null,

        @field:SerializedName("id_sender")
        var idSender: String? = null,

        @field:SerializedName("id_transaksi")
        var idTransaksi: Int? = null,

        @field:SerializedName("message_chat")
        var messageChat: String? = null,

        @field:SerializedName("nama_sender")
        var namaSender: String? = null,

        @field:SerializedName("reg_id_destination")
        var regIdDestination: String? = null,

        @field:SerializedName("reg_id_sender")
        var regIdSender: String? = null,

        @field:SerializedName("time_chat")
        var timeChat: String? = null,

        @field:SerializedName("type")
        var type: Int? = null,

        @field:SerializedName("type_chat")
        var typeChat: Int? = null
)
