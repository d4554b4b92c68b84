// Stand-in for the archiving SDK's Firebase realtime-database observer (that database is not served here): it only logs.
package com.tm.androidcopysdk.firebas_realtime_db

import android.content.Context
import com.tm.logger.Log

object RealTimeDbListener {
    fun setObserver(context: Context) {
        Log.d("RealTimeDbListener", "no realtime database here; observer not set for " + context.packageName)
    }
}
