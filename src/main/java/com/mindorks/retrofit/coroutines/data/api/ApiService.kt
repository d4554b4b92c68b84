/*
 * Declares three Retrofit POST endpoints, each sending a JSON array body and returning the raw
 * Response, so callers must check the status themselves.
 */
package com.mindorks.retrofit.coroutines.data.api

import com.google.gson.JsonArray
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface ApiService {
    /**
     * The leading slash resolves this path from the host root and drops any path in the base URL;
     * the other two paths resolve relative to the base URL.
     */
    @POST("/rest/user/ensureIPDeviceSigned")
    suspend fun ensureIP(
        @Body aEnsureIPModel: JsonArray,
        @HeaderMap headers: Map<String, String>): Response<JsonArray>

    @POST("rest/user/retrieveOneTimePINExt")
    suspend fun retrieveOneTime(@Body retrieveOTP: JsonArray): Response<JsonArray>

    @POST("rest/user/retrieveCredentials")
    suspend fun getUserCredentials(@Body retrieveCredentials: JsonArray): Response<JsonArray>

}
