/*
 * String constants for network calls: relative endpoint paths, absolute URLs, and query fragments
 * that are joined to build directions requests.
 */
package com.jalteZa.driverKU.util

class StringApiUtils {
    companion object {
        //REQUEST
        const val LOGIN = "auth/driver/login"
        const val UPDATE_MONEY_SHOPPING = "driver/update_uang_belanja"
        const val UPDATE_REG_ID = "driver/update_reg_id"
        const val PROFILE = "driver/profile"
        const val MY_LOCATION = "driver/my_location"
        const val VERIFICATION_TOP_UP = "driver/verif_topup"
        const val FINISH_ORDER_MART = "driver/order/finish"
        const val TURN_ON_WORK = "driver/turnon_bekerja"
        const val SYSNCRON_ACCOUNT = "driver/sync_account"
        const val WITH_DRAWL = "driver/withdrawl"
        const val GET_FEEDBACK = "driver/get_feedback"
        const val SEND_MESSAGE_TO_DRIVER = "driver/send_message_to_driver"
        const val UPDATE_PROFILE_IMAGE = "driver/profile_image"
        /**
         * Same path as PROFILE.
         */
        const val UPDATE_PROFILE = "driver/profile"
        const val UPDATE_EMAIL = "driver/email"
        const val CEK_SALDO = "driver/saldo"
        const val UPDATE_REKENING_BANK = "driver/update_bank"
        const val UPDATE_VEHICLE = "driver/update_kendaraan"
        const val CHANGE_PASSWORD = "auth/driver/change_password"
        const val HISTORY_TRANSACTION = "history/transaksi"
        const val LOGOUT = "auth/driver/logout"
        const val RATE_USER = "driver/rate/user"


        /**
         * A complete directions query with fixed origin and destination coordinates.
         */
        const val MAPS = "json?origin=10.3181466,123.9029382&destination=10.311795,123.915864&key=YOUR_API_KEY"

        const val START_ORDER = "driver/order/start"
        /**
         * Same path as FINISH_ORDER_MART.
         */
        const val FINISH_ORDER = "driver/order/finish"
        const val ACCEPT_ORDER = "driver/order/accept"
        const val REJECT_ORDER = "driver/order/reject"
        const val CANCEL_ORDER = "driver/order/cancle"
        /**
         * Unlike the other paths, this one starts with a slash and has braced segments for a
         * transaction id and a status.
         */
        const val STATUS_BOOKING_DRIVER = "/driver/order/status/{id_transaksi}/{status}"

        val URL_REGISTRASI = "https://portal.example/partner/join/"
        val URL_FORGET_PASSWORD = "https://api.example/driver/forgotpassword"
        val URL_CHANGE_PHONE = "https://api.example/driver/changePhone"
        /**
         * URL_MAPS and URL_FIREBASE are var, so they can be reassigned at runtime.
         */
        var URL_MAPS = "https://maps.googleapis.com/maps/api/directions/json?"
        var URL_FIREBASE = "https://fcm.googleapis.com/fcm/send"
        //END REQUEST


        //PARAM
        val ORIGIN = "origin="
        /**
         * Every fragment after ORIGIN starts with &, so the fragments can be appended to URL_MAPS
         * one after another.
         */
        val DESTINATION = "&destination="
        /**
         * Besides mode=, this fragment also sets sensor=false and metric units.
         */
        val MODE = "&sensor=false&units=metric&mode="
        val KEY = "&key="
        val MODE_DRIVING = "driving"
        val MODE_WALKING = "walking"
    }
}
