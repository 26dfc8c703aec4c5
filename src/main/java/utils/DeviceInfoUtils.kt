/*
 * Small helpers that turn device and request data into metric strings and native layout options.
 */
package utils

import android.os.Build
import evdador.AdFormat
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest

object DeviceInfoUtils {
    fun deviceInfo() = "${Build.MANUFACTURER} ${Build.MODEL}; Android ${Build.VERSION.RELEASE}"

    /**
     * REWARDED_VIDEO becomes "rewarded_video".
     */
    fun formatName(format: AdFormat) = format.name.lowercase()

    /** A plain [AdRequest] is shown as a Small native ad with the layout's own colours. */
    fun nativeType(request: AdRequest) = (request as? NativeAdRequest)?.type ?: NativeAdRequest.Type.Small

    /**
     * Gives -1, which keeps the layout's own colour and background, when the request is not a
     * NativeAdRequest.
     */
    fun themeColor(request: AdRequest) = (request as? NativeAdRequest)?.themeColor ?: -1

    fun backgroundRes(request: AdRequest) = (request as? NativeAdRequest)?.backgroundRes ?: -1
}
