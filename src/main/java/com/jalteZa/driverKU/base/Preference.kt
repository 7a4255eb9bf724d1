/*
 * Keeps the driver's session and order state in one private SharedPreferences file, reached only
 * through static companion methods. Preference.init(context).build() must run first to open the
 * file, because every other method uses the shared pref handle and fails while that lateinit is
 * unset. Simple values are stored as strings, booleans and one int, each with a fixed default on
 * read. Profile, saldo, order and chat data are held as JSON text and turned back into model
 * objects with Gson when read. Each setter writes one key through apply(), and removeAllData wipes
 * the whole file.
 */
package com.jalteZa.driverKU.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.jalteZa.driverKU.model.chat.ListChat
import com.jalteZa.driverKU.model.fcm.FCM
import com.jalteZa.driverKU.model.profile.Profile
import com.jalteZa.driverKU.model.saldo.Saldo

/**
 * Every editor opened below is finished with apply() in the same expression, which is the case
 * this lint warning checks for.
 */
@SuppressLint("CommitPrefEdits")
class Preference {
    companion object {
        /**
         * Prefix shared by every key below; changing it leaves values saved under the old keys
         * unreachable.
         */
        private const val APP = "WEBE_"
        private const val PREF_NAME = "webe-pref"

        private var USER_TOKEN = "${APP}USER_TOKEN"
        private var USER_PERMISSION = "${APP}USER_PERMISSION"
        private var USER_REG_ID = "${APP}USER_REG_ID"
        private var USER_USERNAME = "${APP}USER_USERNAME"
        private var USER_PASSWORD = "${APP}USER_PASSWORD"
        private var USER_PROFILE = "${APP}USER_PROFILE"
        private var USER_SALDO = "${APP}USER_SALDO"
        private var USER_TURN_ON = "${APP}USER_TURN_ON"
        private var USER_MINIMUM_ORDER = "${APP}USER_MINIMUM_ORDER"
        private var USER_LOADING = "${APP}USER_LOADING"
        private var USER_DATA_ORDER = "${APP}USER_DATA_ORDER"
        private var USER_ID_TRANSAKSI = "${APP}USER_ID_TRANSAKSI"
        private var USER_ACCEPT_ORDER = "${APP}USER_ACCEPT_ORDER"
        private var USER_RUN_TO_DESTINATION = "${APP}USER_RUN_TO_DESTINATION"
        private var USER_CHAT = "${APP}USER_CHAT"
        private var USER_REG_ID_CUSTOMER = "${APP}USER_REG_ID_CUSTOMER"

        /**
         * Both are set only by init and build; touching pref before build throws
         * UninitializedPropertyAccessException.
         */
        private  lateinit var pref : SharedPreferences
        private  lateinit var context : Context

        /**
         * apply returns the companion object itself, so this call can be chained straight into
         * build().
         */
        fun init(context: Context) = apply { this.context = context }
        fun build(){
            // MODE_PRIVATE limits the file to this app; the same named file is opened on every
            // build call.
            pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
        fun removeAllData(){
            // Removes every key at once, so the token, profile, order flags and chat all read back
            // as their defaults afterwards.
            pref.edit().clear().apply()
        }

        fun setPermission(permission : Boolean){
            pref.edit().putBoolean(USER_PERMISSION, permission).apply()
        }

        fun getPermission():Boolean{
            return pref.getBoolean(USER_PERMISSION, false)
        }

        fun setToken(token : String){
            // apply() updates the in-memory copy immediately and writes to disk in the background,
            // so a following getToken already sees the new value.
            pref.edit().putString(USER_TOKEN, token).apply()
        }

        fun getToken():String?{
            // A token that was never set reads back as an empty string, not null.
            return pref.getString(USER_TOKEN, "")
        }

        fun setUsername(username: String){
            pref.edit().putString(USER_USERNAME, username).apply()
        }

        fun getUsername():String?{
            return pref.getString(USER_USERNAME, "")
        }

        fun setPassword(password: String){
            pref.edit().putString(USER_PASSWORD, password).apply()
        }

        fun getPassword():String?{
            return pref.getString(USER_PASSWORD, "")
        }

        fun setRegId(regId : String){
            pref.edit().putString(USER_REG_ID, regId).apply()
        }

        fun getRegId():String?{
            return pref.getString(USER_REG_ID, "")
        }

        fun setProfile(profile : String){
            pref.edit().putString(USER_PROFILE, profile).apply()
        }

        /**
         * A missing key parses "{}", giving a Profile built from an empty object; stored text that
         * fails to parse is swallowed and yields null.
         */
        fun getProfile():Profile?{
            var getProfile : Profile? = null
            try{
                val gson = Gson()
                getProfile = gson.fromJson(pref.getString(USER_PROFILE, "{}"), Profile::class.java)
            }catch (e : Exception){}
            return getProfile
        }

        fun removeDataOrder(){
            pref.edit().remove(USER_DATA_ORDER).apply()
        }

        fun setDataOrder(text : String){
            pref.edit().putString(USER_DATA_ORDER, text).apply()
        }

        fun getDataOrder():FCM?{
            var getDataOrder : FCM? = null
            try{
                val gson = Gson()
                // Unlike the profile and saldo readers, the default for a missing key here is an
                // empty string, and any parse exception makes the method return null.
                getDataOrder = gson.fromJson(pref.getString(USER_DATA_ORDER, ""), FCM::class.java)
            }catch (e : Exception){}
            return getDataOrder
        }

        fun setIdTransaksi(idTransaksi : String){
            pref.edit().putString(USER_ID_TRANSAKSI, idTransaksi).apply()
        }

        fun getIdTransaksi():String?{
            return pref.getString(USER_ID_TRANSAKSI, "")
        }

        fun setAcceptOrder(acceptOrder : Boolean){
            pref.edit().putBoolean(USER_ACCEPT_ORDER, acceptOrder).apply()
        }

        fun getAcceptOrder():Boolean{
            return pref.getBoolean(USER_ACCEPT_ORDER, false)
        }

        fun setRunToDestination(runToDestination : Boolean){
            pref.edit().putBoolean(USER_RUN_TO_DESTINATION, runToDestination).apply()
        }

        fun getRunToDestination():Boolean{
            return pref.getBoolean(USER_RUN_TO_DESTINATION, false)
        }

        fun removeChat(){
            pref.edit().remove(USER_CHAT).apply()
        }

        fun setChat(chat : ArrayList<com.jalteZa.driverKU.model.chat.Data>){
            // The list is wrapped under a "data" key, so one message becomes {"data":[{...}]}, the
            // object shape that getChat parses back into ListChat.
            pref.edit().putString(USER_CHAT, "{\"data\":${Gson().toJson(chat)}}").apply()
        }

        fun getChat():ListChat? {
            var chat: ListChat? = null
            try {
                val gson = Gson()
                chat = gson.fromJson(pref.getString(USER_CHAT, "{}"), ListChat::class.java)
            } catch (e: Exception) {
            }
            return chat
        }

        fun removeRegIdCustomer(){
            pref.edit().remove(USER_REG_ID_CUSTOMER).apply()
        }

        fun setRegIdCustomer(regId : String){
            pref.edit().putString(USER_REG_ID_CUSTOMER, regId).apply()
        }

        fun getRegIdCustomer():String?{
            var regId: String? = null
            try {
               // getString throws ClassCastException when the key holds a non-string value; the
               // catch turns that into a null result.
               regId = pref.getString(USER_REG_ID_CUSTOMER, "")
            } catch (e: Exception) {
            }
            return regId
        }

        fun setLoading(text : String){
            pref.edit().putString(USER_LOADING, text).apply()
        }

        fun getLoading():String?{
            return pref.getString(USER_LOADING, "")
        }

        fun setTurnOn(turnOn : Boolean){
            pref.edit().putBoolean(USER_TURN_ON, turnOn).apply()
        }

        fun getTurnOn():Boolean{
            return pref.getBoolean(USER_TURN_ON, false)
        }

        /**
         * The argument is stored unchanged under the minimum-order key; if it was never set,
         * getMinimumSaldoOrder returns 0.
         */
        fun setMinimumSaldoOrder(position : Int){
            pref.edit().putInt(USER_MINIMUM_ORDER, position).apply()
        }

        fun getMinimumSaldoOrder():Int{
            return pref.getInt(USER_MINIMUM_ORDER, 0)
        }

        fun setSaldo(saldo : String){
            pref.edit().putString(USER_SALDO, saldo).apply()
        }

        fun getSaldo():Saldo?{
            var getSaldo : Saldo? = null
            try{
                val gson = Gson()
                // Follows the same pattern as getProfile: a missing key parses "{}", and a failed
                // parse returns null.
                getSaldo = gson.fromJson(pref.getString(USER_SALDO, "{}"), Saldo::class.java)
            }catch (e : Exception){}
            return getSaldo
        }
    }
}
