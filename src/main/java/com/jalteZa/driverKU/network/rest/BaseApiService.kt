package com.jalteZa.driverKU.network.rest

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Every call returns the raw ResponseBody, so callers parse the JSON themselves; the Authorization
 * value is sent exactly as passed, with no prefix added here.
 */
interface BaseApiService {

    /**
     * Form-encoded POST; the phone number travels in the "no_telepon" field even though the
     * parameter is called username.
     */
    @FormUrlEncoded
    @POST("auth/driver/login")
    fun setLogin(
        @Field("no_telepon") username: String,
        @Field("password") password: String
    ): Call<ResponseBody>

    @GET("driver/profile")
    fun getProfile(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/update_reg_id")
    fun setUpdateRegId(
        @Field("reg_id") regId: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/my_location")
    fun setMyLocation(
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/rate/user")
    fun setRateUser(
        @Field("rating") rating: String,
        @Field("id_transaksi") idTransaksi: String,
        @Field("catatan") note: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/turnon_bekerja")
    fun setTurnOnWork(
        @Field("status") status: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/update_kendaraan")
    fun setUpdateVehicle(
        @Field("merek") brand: String,
        @Field("tipe") typeBrand: String,
        @Field("nomor_kendaraan") numberVehicle: String,
        @Field("warna") color: String,
        @Field("jenis") type: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/update_uang_belanja")
    fun setUpdateMoneyShopping(
        @Field("uang_belanja") moneyShop: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/verif_topup")
    fun setVerificationTopUp(
        @Field("id_user") idUser: String,
        @Field("no_rekening") numberRekening: String,
        @Field("atas_nama") nameRekening: String,
        @Field("jumlah") total: String,
        @Field("bukti") proofImage: String,
        @Field("bank") nameBank: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/update_bank")
    fun setUpdateRekeningBank(
        @Field("nama_bank") nameBank: String,
        @Field("atas_nama") rekeningName: String,
        @Field("rekening_bank") numberRening: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @GET("driver/saldo")
    fun setCekSaldo(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/withdrawl")
    fun setWithDrawl(
        @Field("jumlah") total: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * PUT with a form body; all six fields are always sent, so unchanged values must be passed
     * back as they are.
     */
    @FormUrlEncoded
    @PUT("driver/profile")
    fun setUpdateProfile(
        @Field("nama_depan") nameFront: String,
        @Field("nama_belakang") nameBack: String,
        @Field("no_telepon") numberTelepon: String,
        @Field("tgl_lahir") dateBirth: String,
        @Field("tempat_lahir") placeBirth: String,
        @Field("email") email: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("auth/driver/change_password")
    fun setChangePassword(
        @Field("password") password: String,
        @Field("password_confirmation") passwordConfirmation: String,
        @Field("password_old") passwordOld: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @PUT("driver/email")
    fun setChangeEmail(
        @Field("email_lama") lastEmail: String,
        @Field("email_baru") newEmail: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @GET("history/transaksi")
    fun getHistoryTransaction(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * Multipart upload; the part's own name and content type come from the MultipartBody.Part the
     * caller builds.
     */
    @Multipart
    @POST("driver/profile_image")
    fun setUpdateProfileImage(
        @Part image: MultipartBody.Part,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * Has no body, and Retrofit allows a POST without one only because no FormUrlEncoded
     * annotation is present here.
     */
    @POST("auth/driver/logout")
    fun setLogout(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

//AKTIVITAS -----------------------------------------------------------------

    @FormUrlEncoded
    @POST("driver/order/accept")
    fun setAcceptOrder(
        @Field("id_transaksi") password: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * The transaction id is bound to a parameter named password; only the "id_transaksi" field
     * name matters to the server.
     */
    @FormUrlEncoded
    @POST("driver/order/reject")
    fun setRejectOrder(
        @Field("id_transaksi") password: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/order/cancle")
    fun setCancelOrder(
        @Field("id_transaksi") password: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/order/start")
    fun setStartOrder(
        @Field("id_transaksi") password: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("driver/order/finish")
    fun setFinishOrder(
        @Field("id_transaksi") password: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @PUT("driver/send_message_to_driver")
    fun setSendMessageToDriver(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @PUT("driver/get_feedback")
    fun setGetFeedback(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @POST("driver/sync_account")
    fun setSynchronyAccount(
        @Header("Authorization") token: String
    ): Call<ResponseBody>


    /**
     * Shares the "driver/order/finish" path with setFinishOrder; the receipt photo is uploaded as
     * the "foto_struk" file part, beside the id and price text parts.
     */
    @Multipart
    @POST("driver/order/finish")
    fun setFinishOrderMart(
        @Part("id_transaksi") idTransaksi: RequestBody,
        @Part file: MultipartBody.Part,
        @Part("harga_akhir") totalPrice: RequestBody,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    //Booking -----------------------------------------------------------------
    @PUT("/driver/order/status/{id_transaksi}/{status}")
    fun setStatusBookingDriver(
        @Path("id_transaksi") idTransaksi: String,
        @Path("status") status: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>
}
