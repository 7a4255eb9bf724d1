package com.jalteZa.driverKU.network.rest

class ApiUtils {

    companion object {
        // The driver API's base address; the tests and the start command point it at this machine.
        var BASE_URL = "https://api.driver.example/"

        /**
         * Builds a new Retrofit client on every call, so callers should keep the returned service
         * rather than call this per request.
         */
        fun getBase(): BaseApiService {
            return RetrofitClient.getClient(BASE_URL).create(BaseApiService::class.java)
        }


    }

}
