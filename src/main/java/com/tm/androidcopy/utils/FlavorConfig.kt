package com.tm.androidcopy.utils

import android.content.Context
import com.tm.androidcopy.BuildConfig

/**
 * What differs between the app's flavors, for the flavor in BuildConfig.FLAVOR.
 */
class FlavorConfig {

    // This flavor has no AirWatch SDK to start.
    fun initAirwatchSdk(context: Context) {
    }

    fun getEmailSupport(): String = "support@example.com"

    fun getAppName(): String = BuildConfig.FLAVOR.replaceFirstChar { it.uppercase() }

    fun supportGetAppSettings(): Boolean = true

    fun isPlayVersion(): Boolean = false

    companion object {
        private val config = FlavorConfig()

        @JvmStatic
        fun instance(): FlavorConfig = config
    }
}
