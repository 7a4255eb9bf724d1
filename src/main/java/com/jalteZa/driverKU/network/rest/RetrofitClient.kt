/*
 * Builds HTTP clients: getClient returns a new Retrofit instance for a given base address, and
 * getFcm prepares an unsent JSON POST carrying a Chat. Neither caches anything, so every call
 * builds a fresh OkHttpClient.
 */
package com.jalteZa.driverKU.network.rest

import android.util.Log

import com.google.gson.GsonBuilder
import com.jalteZa.driverKU.model.chat.Chat
import com.jalteZa.driverKU.util.StringApiUtils

import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {

    companion object {

        /**
         * Retrofit rejects a base address whose path does not end in '/', and endpoint paths
         * without a leading slash are resolved under it.
         */
        fun getClient(URL: String): Retrofit {
            val logging = HttpLoggingInterceptor()
            // BASIC level logs only the request line and the response status, so no password,
            // token or Authorization header reaches the log.
            logging.level = HttpLoggingInterceptor.Level.BASIC

            // The connect step waits up to 30 s and each read up to 20 s, while writes keep
            // OkHttp's 10 s default.
            val client = OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()

            // Retrofit's built-in converter returns responses typed ResponseBody, so Gson is only
            // reached for other return types.
            return Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
        }

        fun getFcm(message: Chat): Call {
            val builder = GsonBuilder()
            val gson = builder.create()

            val httpClient = OkHttpClient.Builder()

            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC
            httpClient.addInterceptor(logging)
            val client = httpClient.build()

            // Gson serialises the Chat's fields into a UTF-8 JSON body.
            val requestBody: RequestBody =
                gson.toJson(message)
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            Log.e("FCM REQUEST", requestBody.toString())
            val request =
                Request.Builder()
                    .url(StringApiUtils.URL_FIREBASE)
                    .addHeader("Content-Type", "application/json")
                    .addHeader(
                        "Authorization",
                        "key=" + "YOUR_FCM_SERVER_KEY"
                    )
                    .post(requestBody)
                    .build()

            // The call is returned unsent, so the caller must execute or enqueue it, and an OkHttp
            // Call runs only once.
            return client.newCall(request)
        }
    }
}
