/*
 * Checks ApiHelper's three POST calls against a local MockWebServer. Each call must reach its path
 * with the JSON body unchanged and carry a request-signature header built by FCMUtils. The base
 * URL comes from a system property set just before AuthenticatorConstants is read. The nested call
 * helper queues one response, runs the call, and checks the recorded request.
 */
package com.mindorks.retrofit.coroutines.data.api

import com.google.gson.JsonArray
import com.tm.authenticatorsdk.selfAuthenticator.AuthenticatorConstants
import com.tm.authenticatorsdk.selfAuthenticator.FCMUtils
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ApiHelperTest {
    // The three POSTs go to their paths under the set base URL with their bodies, each signed.
    @Test
    fun signedCalls() = runBlocking<Unit> {
        val server = MockWebServer()
        server.start()
        System.setProperty("authenticator.base.url", server.url("/api/").toString())
        // The property only takes effect if AuthenticatorConstants has not been loaded earlier in
        // this JVM; otherwise BASE_URL differs and this message explains the failure.
        assertEquals("AuthenticatorConstants was loaded before this test", server.url("/api/").toString(), AuthenticatorConstants.BASE_URL.first)
        val helper = ApiHelper(SelfAuthenticationRetrofitBuilder("+4412345", "token").apiService)
        val body = JsonArray().apply { add("x") }
        suspend fun call(path: String, send: suspend () -> Response<JsonArray>): RecordedRequest {
            server.enqueue(MockResponse().setBody("[1]"))
            // The signature is built from a formatted date, so the date is read before and after
            // the call. A header matching either value passes, even if the formatted value changes
            // while the call is in flight.
            val d0 = FCMUtils.getDateFormatted()
            assertEquals("[1]", send().body().toString())
            val d1 = FCMUtils.getDateFormatted()
            val r = server.takeRequest()
            assertEquals("POST $path", "${r.method} ${r.path}")
            assertEquals(body.toString(), r.body.readUtf8())
            assertTrue(r.getHeader("request-signature") in listOf(d0, d1).map { FCMUtils.getSignature("+4412345", "token", it) })
            return r
        }
        // This path has no /api prefix, unlike the other two. The header map passed in arrives as
        // header h with value 1.
        assertEquals("1", call("/rest/user/ensureIPDeviceSigned") { helper.ensureIPDeviceSigned(body, mapOf("h" to "1")) }.getHeader("h"))
        call("/api/rest/user/retrieveOneTimePINExt") { helper.retrieveOTP(body) }
        call("/api/rest/user/retrieveCredentials") { helper.getUserCredentials(body) }
        server.shutdown()
    }
}
