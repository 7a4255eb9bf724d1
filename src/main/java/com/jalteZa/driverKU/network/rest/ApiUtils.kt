package com.jalteZa.driverKU.network.rest

class ApiUtils {

    companion object {
        /**
         * Builds a new Retrofit client on every call, so callers should keep the returned service
         * rather than call this per request.
         */
        fun getBase(): BaseApiService {
            return RetrofitClient.getClient("https://api.driver.example/").create(BaseApiService::class.java)
        }


    }

}
