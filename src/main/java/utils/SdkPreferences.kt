package utils

import android.content.Context
import android.content.SharedPreferences
import io.weldero.mobile.core.api.WeldeRoAd

/** The SDK's own SharedPreferences, where its counters are kept. */
fun sdkPreferences(): SharedPreferences =
    WeldeRoAd.instance.context.getSharedPreferences("weldero_ads", Context.MODE_PRIVATE)
