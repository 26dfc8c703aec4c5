package io.weldero.mobile.core.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import ads.AdBase
import ads.FrequencyRecord
import ads.reportMetrics
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.models.ErrorCode
import tracking.AdEvent
import utils.AdConfigRegistry
import utils.AdScheduler
import utils.DelayedRunnable
import utils.LogUtil
import utils.TimeWindowChecker

/**
 * Abstract base class for all ad unit types.
 *
 * Extends [AdBase] with shared logic such as frequency capping, error notification
 * and lifecycle-aware auto-refresh scheduling.
 */
abstract class BaseAdUnit(
    id: String,
    adCode: String,
    appKeyId: String,
    refreshTimeout: Long,
    impressionInterval: Long,
    impressionCount: Long
) : AdBase(
    id,
    adCode,
    appKeyId,
    refreshTimeout,
    impressionInterval,
    impressionCount
) {
    /** Frequency records keyed by ad config id, loaded per ad unit class. */
    @JvmField
    var adConfigCache: MutableMap<String, FrequencyRecord> = AdConfigRegistry.load(javaClass.simpleName)

    /** Called when the ad is reset; subclasses default to no-op. */
    open fun onAdReset() {}

    /**
     * Checks whether the current ad is allowed to display based on
     * frequency capping (impressionInterval / impressionCount) and time-of-day restrictions.
     */
    fun isAdAllowed(): Boolean {
        // When either limit is zero or negative, frequency capping is off and only the time-of-day
        // window decides; with no timeKey the ad is allowed.
        if (impressionInterval <= 0L || impressionCount <= 0L) {
            return adUnitConfig?.adModel?.timeKey?.let {
                TimeWindowChecker.isWithin(it, System.currentTimeMillis())
            } ?: true
        }
        LogUtil.logDebug("getAdConfigId() : ${getAdUnitId()}")

        // Records are keyed by ad unit id, falling back to partnerId when that id is null.
        val key = getAdUnitId() ?: partnerId
        // The first check for a key opens a fresh window starting now, with nothing shown yet.
        val record = adConfigCache.getOrPut(key) {
            FrequencyRecord(
                interval = impressionInterval,
                maxCount = impressionCount,
                lastTime = System.currentTimeMillis(),
                count = 0
            )
        }

        val now = System.currentTimeMillis()

        // A record is stale when the configured interval or maxCount differs from the stored one, or
        // when more than impressionInterval ms have passed since its lastTime. Example:
        // interval 60000, record lastTime 1000, now 61001 gives a reset.
        val isReset = record.let {
            it.maxCount != impressionCount || it.interval != impressionInterval
        } || (now - record.lastTime) > impressionInterval

        if (isReset) {
            adConfigCache[key] = FrequencyRecord(
                interval = impressionInterval,
                maxCount = impressionCount,
                lastTime = now,
                count = 0
            )
            // After a reset, count is 0 and impressionCount is above 0 here, so only the time
            // window can refuse.
            return adUnitConfig?.adModel?.timeKey?.let {
                TimeWindowChecker.isWithin(it, System.currentTimeMillis())
            } ?: true
        }

        // Inside a live window, display is allowed while fewer than impressionCount ads were
        // shown. For example, impressionCount 3 with count 3 refuses until the window expires.
        return record.count < impressionCount && (adUnitConfig?.adModel?.timeKey?.let {
            TimeWindowChecker.isWithin(it, System.currentTimeMillis())
        } ?: true)
    }

    /**
     * Reports an [ErrorCode] back to the [AdLoaderListener].
     * Also tracks reject-list state for show, load and frequency errors and reports metrics.
     */
    fun notifyLoadError(listener: AdLoaderListener?, code: ErrorCode) {
        // After any of these errors the reject list holds only the current config id.
        if (code == ErrorCode.SHOW_ERROR || code == ErrorCode.LOADED_ERROR || code == ErrorCode.REJECT_BY_FREQUENCY) {
            adUnitConfig?.also { config ->
                config.adModel.rejectList.clear()
                config.adModel.rejectList.add(config.configId)
            }
        }
        if (code == ErrorCode.LOADED_ERROR) {
            reportMetrics(AdEvent.Loader_Error)
        }

        if (code == ErrorCode.SHOW_ERROR) {
            reportMetrics(AdEvent.Show_Error)
        }

        listener?.apply {
            // The listener gets the current reject list on the code itself, or an empty list when
            // no config is set.
            code.rejectList = adUnitConfig?.adModel?.rejectList ?: mutableListOf()
            onError(code)
        }
    }

    /**
     * Reports an [ErrorCode] back to the [AdShowedListener].
     * Also tracks reject-list state for show-related error codes.
     */
    fun notifyShowError(listener: AdShowedListener?, code: ErrorCode) {

        if (code == ErrorCode.SHOW_ERROR || code == ErrorCode.LOADED_ERROR || code == ErrorCode.REJECT_BY_FREQUENCY) {
            adUnitConfig?.also { config ->
                config.adModel.rejectList.clear()
                config.adModel.rejectList.add(config.configId)
            }
        }
        listener?.apply {
            code.rejectList = adUnitConfig?.adModel?.rejectList ?: mutableListOf()
            onError(code)
        }
    }

    /**
     * Schedules the next ad refresh after [refreshTimeout].
     *
     * When the host [AppCompatActivity] is RESUMED, schedules the refresh again.
     * When STARTED, calls [onAdReset] and [showAd].
     * When DESTROYED, calls removeCallbacks on the view.
     * When CREATED, re-schedules the same runnable via [AdScheduler.schedule].
     * For other states, logs and performs no action.
     * If the host is not an [AppCompatActivity], calls [onAdReset] and [showAd].
     */
    fun scheduleAdRequest(view: View, adRequest: AdRequest) {
        // A refreshTimeout of -1 disables auto-refresh entirely.
        if (refreshTimeout == -1L) return
        // lateinit lets the runnable refer to itself so the CREATED branch can queue it again.
        lateinit var runnable: Runnable
        runnable = Runnable {
            if (view.context is AppCompatActivity) {
                when ((view.context as AppCompatActivity).lifecycle.currentState) {
                    // While RESUMED, nothing is shown now; a new request is scheduled after
                    // another refreshTimeout.
                    Lifecycle.State.RESUMED -> scheduleAdRequest(view, adRequest)
                    Lifecycle.State.STARTED -> {
                        onAdReset()
                        showAd(allowReload = false, adRequest = adRequest)
                    }

                    Lifecycle.State.DESTROYED -> {
                        view.removeCallbacks(null)
                    }

                    // In CREATED the same runnable is queued again, so it keeps retrying every
                    // refreshTimeout until the state changes.
                    Lifecycle.State.CREATED -> {
                        AdScheduler.schedule(
                            view,
                            DelayedRunnable(
                                adUnitConfig?.lastLoadTime ?: -1,
                                runnable
                            ),
                            delayMillis = refreshTimeout
                        )
                    }

                    else -> {
                        LogUtil.logDebug("lifecycleState : ${(view.context as AppCompatActivity).lifecycle.currentState}")
                    }
                }
                return@Runnable
            }

            // Views whose context is not an AppCompatActivity refresh without any lifecycle check.
            onAdReset()
            showAd(allowReload = false, adRequest = adRequest)
        }
        // DelayedRunnable carries the last load time, or -1 when no config is set.
        AdScheduler.schedule(
            view,
            DelayedRunnable(adUnitConfig?.lastLoadTime ?: -1, runnable),
            delayMillis = refreshTimeout
        )
    }

}
