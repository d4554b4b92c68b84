/*
 * Passes each of three JSON-array requests straight to the matching ApiService call and returns
 * its Response unchanged; only the device check also takes headers.
 */
package com.mindorks.retrofit.coroutines.data.api

import com.google.gson.JsonArray

class ApiHelper(private val apiService: ApiService) {

    suspend fun ensureIPDeviceSigned(aEnsureIPModel: JsonArray, headers: Map<String, String>) = apiService.ensureIP(aEnsureIPModel,headers)
    suspend fun retrieveOTP(otpData: JsonArray) = apiService.retrieveOneTime(otpData)
    suspend fun getUserCredentials(doRetrieveCredentialsRequest: JsonArray) = apiService.getUserCredentials(doRetrieveCredentialsRequest)

}
