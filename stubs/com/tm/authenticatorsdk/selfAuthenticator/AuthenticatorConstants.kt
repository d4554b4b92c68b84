// Stand-in for the authenticator SDK's constants: BASE_URL.first is the base URL, read from the system property named in BASE_URL.second (default this machine).
package com.tm.authenticatorsdk.selfAuthenticator

object AuthenticatorConstants {
    @JvmField
    val BASE_URL = "authenticator.base.url".let { key ->
        Pair(System.getProperty(key, "http://localhost:8080/")!!.let { if (it.endsWith("/")) it else "$it/" }, key)
    }
}
