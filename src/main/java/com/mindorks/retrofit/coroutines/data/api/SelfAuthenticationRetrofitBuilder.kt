/*
 * Builds a Retrofit client for ApiService whose OkHttp stack logs each call at BASIC level and
 * adds a request-signature header made from the mobile and token given at construction. The lazy
 * chain runs okHttpClient, then retrofit, then apiService, so nothing is created until apiService
 * is first read. The same client instance is then reused for the builder's lifetime.
 */
package com.mindorks.retrofit.coroutines.data.api

import com.tm.authenticatorsdk.selfAuthenticator.AuthenticatorConstants
import com.tm.authenticatorsdk.selfAuthenticator.FCMUtils
import com.tm.logger.Log
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SelfAuthenticationRetrofitBuilder (private val mMobile: String,private val mToken: String) {

    val loggingInterceptor = HttpLoggingInterceptor { message ->
        Log.d("SelfAuthenticationRetrofitBuilder", message)
    }.apply { level = HttpLoggingInterceptor.Level.BASIC }

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            connectTimeout(10L, TimeUnit.SECONDS)
            readTimeout(30L, TimeUnit.SECONDS)
            // The logger is added first, so it sees each request before the signing interceptor
            // below adds its header.
            addInterceptor(loggingInterceptor)
            // Signs every request with the mobile number and token
            addInterceptor {
                val original = it.request()
                val requestBuilder = original.newBuilder()

                // Recomputed on every request with a freshly formatted date, so each call carries
                // its own signature; addHeader appends rather than replacing an existing header.
                requestBuilder.addHeader("request-signature", FCMUtils.getSignature(mMobile, mToken , FCMUtils.getDateFormatted()))

                it.proceed(requestBuilder.build())
            }
        }.build()
    }


     private val retrofit: Retrofit by lazy {
        Retrofit.Builder().apply {
            baseUrl(AuthenticatorConstants.BASE_URL.first)
            client(okHttpClient)
            addConverterFactory(GsonConverterFactory.create())
        }.build()
    }

     val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }

}
