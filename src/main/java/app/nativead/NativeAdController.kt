/*
 * Runs one native ad unit from content to screen. showAd checks frequency limits, shows a loading
 * placeholder, parses the ad content into NativeAdContent, and builds a NativeAdHolder whose
 * layout is bound either to a publisher binder layout or to a built-in small, medium or big
 * layout. loadAd moves that prepared layout into the parent view and applies theme colours. It
 * then fires the showed, impression and viewability reports and updates the per-unit frequency
 * record, the request-limit counters and the capped-unit list. nativeHolder is the shared state:
 * showAd fills it, later showAd and loadAd calls reuse it, and onAdReset clears it.
 */
package app.nativead

import android.content.res.ColorStateList
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import io.weldero.mobile.ads.R
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.models.ErrorCode
import ads.FrequencyRecord
import ads.ShimmerAdView
import ads.reportMetrics
import tracking.AdEvent
import utils.DebugFlags
import utils.DeviceInfoUtils
import utils.FrequencyCapStore
import utils.RefreshTasks
import utils.RequestLimitStore
import utils.ShowHistory
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Constructor values go straight to ShimmerAdView; loadAd reads impressionInterval as the
 * frequency window in milliseconds and impressionCount as the number of shows allowed inside that
 * window.
 */
class NativeAdController(
    id: String,
    adCode: String,
    appKeyId: String,
    refreshTimeout: Long,
    impressionInterval: Long,
    impressionCount: Long
) : ShimmerAdView(id, adCode, appKeyId, refreshTimeout, impressionInterval, impressionCount) {

    val nativeAdViewBinderFactory by lazy { NativeAdViewBinderFactory() }

    /**
     * Holds the parsed content and its bound layout. While it is non-null, showAd skips parsing
     * and inflation and goes straight to reporting or showing.
     */
    var nativeHolder: NativeAdHolder? = null

    override fun showAd(isVisible: Boolean, request: AdRequest) {
        // A failed frequency check clears the parent view, schedules a retry, tells the instance
        // there is no result and reports REJECT_BY_FREQUENCY. Nothing is parsed or inflated on
        // this path.
        if (!isAdAllowed()) {
            val parentView = request.view
            parentView?.removeAllViews()
            parentView?.let {
                // A retry is scheduled only when the request carries a parent view to attach to
                // later.
                scheduleAdRequest(it, request)
            }
            adInstance?.onAdResult(null, false)
            this.notifyLoadError(
                request.adLoaderListener,
                ErrorCode.REJECT_BY_FREQUENCY
            )
            return
        }
        val parentView = request.view
        val context = request.context
        // With a holder already prepared, a visible request reports onLoaded and shows at once,
        // while an invisible one only reports onLoaded.
        if (nativeHolder != null) {
            if (isVisible) {
                request.adLoaderListener?.onLoaded()
                this.loadAd(request)
            } else {
                request.adLoaderListener?.onLoaded()
            }
        } else {
            // Display loading view
            if (parentView != null) {
                // The placeholder matches the native type. Medium and Big use their own shimmer
                // layouts, tinted with the request's theme colour and background. Custom uses the
                // binder's loadingView, and every other type gets the small shimmer.
                when (DeviceInfoUtils.nativeType(request)) {
                    NativeAdRequest.Type.Medium -> {
                        ShimmerAdView.inflateShimmerLayout(
                            context,
                            parentView,
                            R.layout.weldero_shimmer_native_medium,
                            DeviceInfoUtils.themeColor(request),
                            DeviceInfoUtils.backgroundRes(request)
                        )
                    }

                    NativeAdRequest.Type.Big -> {
                        ShimmerAdView.inflateShimmerLayout(
                            context,
                            parentView,
                            R.layout.weldero_shimmer_native_big,
                            DeviceInfoUtils.themeColor(request),
                            DeviceInfoUtils.backgroundRes(request)
                        )
                    }

                    NativeAdRequest.Type.Custom -> {
                        val nativeAdViewBinder = (request as? NativeAdRequest)?.nativeAdViewBinder
                        // If the binder gives no loadingView, the parent view keeps whatever
                        // children it already has.
                        nativeAdViewBinder?.loadingView?.also {
                            parentView.removeAllViews()
                            parentView.addView(it)
                        }
                    }

                    else -> {
                        ShimmerAdView.inflateShimmerLayout(
                            context,
                            parentView,
                            R.layout.weldero_shimmer_native_small,
                            DeviceInfoUtils.themeColor(request),
                            DeviceInfoUtils.backgroundRes(request)
                        )
                    }
                }
            }

            // Get content & assets
            val content = if (DebugFlags.MOCK_ADM) Base64.decode(
                "ewogICAgImxpbmsiOiB7CiAgICAgICJ1cmwiOiAiaHR0cHM6Ly9zdGFnZS5wdWJzdGFyLmlvLyIKICAgIH0sCiAgICAiYXNzZXRzIjogWwogICAgICB7CiAgICAgICAgImlkIjogMTIzLAogICAgICAgICJyZXF1aXJlZCI6IDEsCiAgICAgICAgInRpdGxlIjogewogICAgICAgICAgInRleHQiOiAiV2F0Y2ggdGhpcyBhd2Vzb21lIHRoaW5nIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyNCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJ2aWRlbyI6IHsKICAgICAgICAgICJ2YXN0dGFnIjogImh0dHBzOi8vcHViYWRzLmcuZG91YmxlY2xpY2submV0L2dhbXBhZC9hZHM/aXU9LzIxNzc1NzQ0OTIzL2V4dGVybmFsL3NpbmdsZV9wcmVyb2xsX3NraXBwYWJsZSZzej02NDB4NDgwJmNpdV9zenM9MzAweDI1MCUyQzcyOHg5MCZnZGZwX3JlcT0xJm91dHB1dD12YXN0JnVudmlld2VkX3Bvc2l0aW9uX3N0YXJ0PTEmZW52PXZwJmltcGw9cyZjb3JyZWxhdG9yPSIKICAgICAgICB9CiAgICAgIH0sCiAgICAgIHsKICAgICAgICAiaWQiOiAxMjUsCiAgICAgICAgInJlcXVpcmVkIjogMSwKICAgICAgICAiaW1nIjogewogICAgICAgICJ0eXBlIiA6IDEsCiAgICAgICAgICAidXJsIjogImh0dHBzOi8vaS5pYmIuY28vU1Y3ZE41Mi9sb2dvLXB1YnN0YXIuanBnIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyOCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJpbWciOiB7CiAgICAgICAgICAidHlwZSIgOiAzLCAgICAgICAgICAgIAogICAgICAgICAgInVybCI6ICJodHRwczovL3B1YmZ1dHVyZS5jb20vc3RhdGljL21lZGlhL2Jhbm5lcjEuMGFmNzg2MDAucG5nIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyNiwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJkYXRhIjogewogICAgICAgICAgInR5cGUiIDogMSwgICAgICAgICAgICAKICAgICAgICAgICJ2YWx1ZSI6ICJNeSBCcmFuZCIKICAgICAgICB9CiAgICAgIH0sCiAgICAgIHsKICAgICAgICAiaWQiOiAxMjcsCiAgICAgICAgInJlcXVpcmVkIjogMSwKICAgICAgICAiZGF0YSI6IHsKICAgICAgICAgICJ0eXBlIiA6IDIsICAgICAgICAgICAgCiAgICAgICAgICAidmFsdWUiOiAiV2F0Y2ggYWxsIGFib3V0IHRoaXMgYXdlc29tZSBzdG9yeSBvZiBzb21lb25lIHVzaW5nIG15IHByb2R1Y3QuIgogICAgICAgIH0KICAgICAgfSwKICAgICAgewogICAgICAgICJpZCI6IDEyOCwKICAgICAgICAicmVxdWlyZWQiOiAxLAogICAgICAgICJkYXRhIjogewogICAgICAgICAgInR5cGUiIDogMTIsICAgICAgICAgICAgCiAgICAgICAgICAidmFsdWUiOiAiT1BFTiIKICAgICAgICB9CiAgICAgIH0KICAgIF0KICB9",
                Base64.DEFAULT
            ).decodeToString() else this.partnerId
            // The content is the embedded Base64 text when DebugFlags.MOCK_ADM is set, and
            // partnerId otherwise. It must be a JSON object with a "link" object holding "url" and
            // an "assets" array. Any exception, from bad JSON or a missing key, is printed and
            // turns the result into null.
            val nativeAd = try {
                val adObject = JSONObject(content)

                // Get link
                val nativeAdLink = adObject.getJSONObject("link").let {
                    NativeAdLink(it.getString("url"))
                }

                // Get assets
                val assets: MutableList<NativeAdAsset> = arrayListOf()
                val assetArray = adObject.getJSONArray("assets")
                // Every asset needs an integer "id". Each of video, title, img and data is
                // optional, but once present its inner fields are mandatory: img needs both "url"
                // and "type", so an img with only "url" fails the whole parse.
                for (i in 0..<assetArray.length()) {
                    val assetObject = assetArray.getJSONObject(i)
                    val id = assetObject.getInt("id")
                    // Example: {"id":5} gives required 0 and all four parts null, and it is still
                    // added to the list.
                    val required = if (assetObject.has("required")) assetObject.getInt("required") else 0

                    val nativeAdVideoAsset = if (assetObject.has("video")) assetObject.getJSONObject("video").let {
                        NativeAdVideoAsset(it.getString("vasttag"))
                    } else null

                    val nativeAdTitleAsset = if (assetObject.has("title")) assetObject.getJSONObject("title").let {
                        NativeAdTitleAsset(it.getString("text"))
                    } else null

                    val nativeAdImageAsset = if (assetObject.has("img")) assetObject.getJSONObject("img").let {
                        NativeAdImageAsset(it.getString("url"), it.getInt("type"))
                    } else null

                    val nativeAdDataAsset = if (assetObject.has("data")) assetObject.getJSONObject("data").let {
                        NativeAdDataAsset(it.getInt("type"), it.getString("value"))
                    } else null

                    assets.add(
                        NativeAdAsset(
                            id,
                            required,
                            nativeAdVideoAsset,
                            nativeAdTitleAsset,
                            nativeAdImageAsset,
                            nativeAdDataAsset
                        )
                    )
                }
                // This is the value of the try expression, so nativeAd is non-null only when every
                // asset parsed.
                NativeAdContent(nativeAdLink, assets)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // When parsing fails, loading stops, LOADED_ERROR is reported and the instance gets no
            // result. The placeholder stays in the parent view.
            if (nativeAd == null) {
                this.isLoading = false
                this.notifyLoadError(
                    request.adLoaderListener,
                    ErrorCode.LOADED_ERROR
                )
                adInstance?.onAdResult(null, false)
                return
            }

            // Set data to holder and prepare views
            val holder = NativeAdHolder(this, request.context, nativeAd)
            // The holder is stored before its views are bound, so loadAd can find it once
            // preparation succeeds.
            nativeHolder = holder
            val isPrepareSuccess: Boolean
            // The custom branch runs only when the type is Custom and the binder supplies a
            // layoutId. The && short-circuit means the cast is evaluated only for Custom. A Custom
            // request without a layoutId falls to the else branch and gets the small layout.
            if (DeviceInfoUtils.nativeType(request) == NativeAdRequest.Type.Custom &&
                (request as NativeAdRequest).nativeAdViewBinder?.layoutId != null
            ) {
                val nativeAdViewBinder = request.nativeAdViewBinder!!
                // The wrapper FrameLayout is inflated without a parent, and the publisher layout
                // is then inflated into it with attach set to true. This lets the binder ids below
                // be found under assetContainer.
                val assetContainer = LayoutInflater.from(request.context).inflate(
                    R.layout.weldero_ortb_native_custom,
                    null
                ) as FrameLayout
                LayoutInflater.from(request.context).inflate(
                    nativeAdViewBinder.layoutId,
                    assetContainer,
                    true
                )
                // This container is added after the publisher layout, so it is drawn above it; it
                // is handed to bindViews as the icon container.
                val iconContainer = RelativeLayout(context).apply {
                    layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        this.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        this.addRule(RelativeLayout.ALIGN_PARENT_END)
                    }
                }
                assetContainer.addView(iconContainer)
                // findViewById returns null for any id missing from the publisher layout, and
                // these values are passed to bindViews unchanged.
                val titleView = assetContainer.findViewById<TextView>(nativeAdViewBinder.titleTextViewId)
                val descView = assetContainer.findViewById<TextView>(nativeAdViewBinder.bodyTextViewId)
                val logoView = assetContainer.findViewById<ImageView>(nativeAdViewBinder.iconImageViewId)
                val ctaView = assetContainer.findViewById<TextView>(nativeAdViewBinder.callToActionButtonId)
                val contentView = assetContainer.findViewById<ViewGroup>(nativeAdViewBinder.mediaContentViewGroupId)
                // The layout is the view loadAd later attaches to the parent.
                holder.layout = assetContainer
                isPrepareSuccess = holder.bindViews(
                    iconContainer,
                    titleView,
                    descView,
                    logoView,
                    ctaView,
                    contentView,
                    request
                )
            } else {
                // Medium and Big get their own layouts. The small layout covers every other type,
                // including Custom without a layoutId.
                val assetContainer = when (DeviceInfoUtils.nativeType(request)) {
                    NativeAdRequest.Type.Medium -> LayoutInflater.from(request.context)
                        .inflate(R.layout.weldero_ortb_native_medium, null)
                    NativeAdRequest.Type.Big -> LayoutInflater.from(request.context)
                        .inflate(R.layout.weldero_ortb_native_big, null)
                    else -> LayoutInflater.from(request.context).inflate(R.layout.weldero_ortb_native_small, null)
                }
                // The built-in layouts share fixed ids. loadAd later looks up ad_call_to_action
                // and tv_ads in the same layout for tinting.
                val iconContainer = assetContainer.findViewById<RelativeLayout>(R.id.ad_icon)
                val titleView = assetContainer.findViewById<TextView>(R.id.ad_headline)
                val descView = assetContainer.findViewById<TextView>(R.id.ad_body)
                val logoView = assetContainer.findViewById<ImageView>(R.id.ad_logo)
                val ctaView = assetContainer.findViewById<TextView>(R.id.ad_call_to_action)
                val contentView = assetContainer.findViewById<ViewGroup>(R.id.ad_video)
                holder.layout = assetContainer as ViewGroup
                isPrepareSuccess = holder.bindViews(
                    iconContainer,
                    titleView,
                    descView,
                    logoView,
                    ctaView,
                    contentView,
                    request
                )
            }
            // On success, Pa_Inventories is reported and isLoading is set. A visible request shows
            // at once. An invisible one hands this controller to the instance through onAdResult
            // before reporting onLoaded.
            if (isPrepareSuccess) {
                this.reportMetrics(AdEvent.Pa_Inventories)
                this.isLoading = true
                if (isVisible) {
                    request.adLoaderListener?.onLoaded()
                    this.loadAd(request)
                } else {
                    adInstance?.onAdResult(this, false)
                    request.adLoaderListener?.onLoaded()
                }
            } else {
                // A binding failure takes the same error path as a parse failure, but nativeHolder
                // stays assigned.
                this.isLoading = false
                this.notifyLoadError(
                    request.adLoaderListener,
                    ErrorCode.LOADED_ERROR
                )
                adInstance?.onAdResult(null, false)
            }
        }
    }

    /**
     * Shows the prepared holder. The showed listener is stored first because every outcome, error
     * or success, reports through it.
     */
    override fun loadAd(request: AdRequest) {
        val parentView = request.view
        val context = request.context
        this.showedListener = request.adShowedListener
        // If showing is allowed but no holder exists, the error is SHOW_ERROR; a failed frequency
        // check gives REJECT_BY_FREQUENCY.
        if (!isAdAllowed() || nativeHolder == null) {
            parentView?.removeAllViews()
            val errorCode =
                if (isAdAllowed()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            notifyShowError(showedListener, errorCode)
        } else {
            if (parentView != null) {
                // A holder whose layout is still null counts as a show error.
                val adLayoutView: View? = this.nativeHolder?.layout
                if (adLayoutView != null) {
                    // The ad replaces the placeholder (shimmer or loadingView).
                    parentView.removeAllViews()
                    parentView.addView(adLayoutView)

                    // Update banner colors
                    if (DeviceInfoUtils.nativeType(request) != NativeAdRequest.Type.Custom) {
                        if (DeviceInfoUtils.themeColor(request) != -1) {
                            val ctaView = adLayoutView.findViewById<Button>(R.id.ad_call_to_action)
                            ctaView?.backgroundTintList = ColorStateList.valueOf(DeviceInfoUtils.themeColor(request))
                            val adBadgeView = adLayoutView.findViewById<TextView>(R.id.tv_ads)
                            adBadgeView?.backgroundTintList = ColorStateList.valueOf(DeviceInfoUtils.themeColor(request))
                        }
                        if (DeviceInfoUtils.backgroundRes(request) != -1) {
                            adLayoutView.setBackgroundResource(DeviceInfoUtils.backgroundRes(request))
                        }
                    }

                    // Fired
                    this.isLoading = false
                    this.adInstance?.onAdResult(null, false)
                    this.showedListener?.onAdShowed()
                    DebugFlags.log("updateReportImpression : ${this.getAdUnitId()}")
                    // The impression is reported and counted on the request only when
                    // request.impression is set, but Viewability is reported on every successful
                    // show.
                    if (request.impression) {
                        this.reportMetrics(AdEvent.Impression)
                        val message = "Impression : $this"
                        if (DebugFlags.debugMode || DebugFlags.logEnabled) {
                            Log.d("TQC-3", message)
                        }
                        request.updateImpression()
                    }
                    this.reportMetrics(AdEvent.Viewability)
                    // The record keeps counting only while its interval and maxCount still match
                    // the current settings; otherwise it restarts at 1. Example: settings of 60000
                    // ms and 3 with a matching entry at count 2 give count 3 and the current time.
                    // The key is the ad unit id, or partnerId when that is null.
                    val entry = this.adConfigCache[this.getAdUnitId()]
                    if (entry != null && entry.maxCount == this.impressionCount && entry.interval == this.impressionInterval) {
                        val key = this.getAdUnitId() ?: this.partnerId
                        val timestamp = System.currentTimeMillis()
                        val count = entry.count + 1
                        this.adConfigCache[key] = FrequencyRecord(this.impressionInterval, this.impressionCount, timestamp, count)
                    } else {
                        val key = this.getAdUnitId() ?: this.partnerId
                        val timestamp = System.currentTimeMillis()
                        this.adConfigCache[key] = FrequencyRecord(this.impressionInterval, this.impressionCount, timestamp, 1L)
                    }
                    // The request limit is per ad source. A window restarts when periodStart is 0
                    // or the period has elapsed, and the count then rises but never past maxCount.
                    // Example: period 3600000 and periodStart 2 hours ago reset the count to 0,
                    // then raise it to 1. The store is saved on the worker scope.
                    this.adUnitConfig?.adModel?.adUnit()?.also { adSource ->
                        RequestLimitStore.limits.value[adSource]?.also { networkConfig ->
                            if (networkConfig.periodStart == 0L || System.currentTimeMillis() - networkConfig.periodStart >= networkConfig.period) {
                                networkConfig.periodStart = System.currentTimeMillis()
                                networkConfig.count = 0
                            }
                            if (networkConfig.count < networkConfig.maxCount) {
                                networkConfig.count++
                            }
                        }
                        WeldeRoAd.workerScope.launch {
                            RequestLimitStore.save()
                        }
                    }
                    val adUnitIdKey = this.getAdUnitId() ?: this.partnerId
                    val frequencyRecord = this.adConfigCache[adUnitIdKey]
                    // The unit is capped when it was last shown within impressionInterval, its
                    // count reached impressionCount, and both limits are positive. Example:
                    // interval 60000, cap 3, count 3, last shown 10 s ago.
                    if (frequencyRecord != null &&
                        System.currentTimeMillis() - frequencyRecord.lastTime < this.impressionInterval &&
                        frequencyRecord.count >= this.impressionCount &&
                        frequencyRecord.maxCount > 0L &&
                        this.impressionInterval > 0L
                    ) {
                        // For a capped unit, entries whose own interval has passed are pruned from
                        // the source's list. Any older pair for this unit is replaced, and the
                        // list is created the first time it is needed.
                        val sourceAdId = this.adUnitConfig?.adModel?.adUnit()
                        val candidateAdId = this.getAdUnitId()
                        if (sourceAdId != null && candidateAdId != null) {
                            FrequencyCapStore.cappedUnits.value[sourceAdId]?.removeAll {
                                System.currentTimeMillis() - it.second.lastTime >= it.second.interval
                            }
                            FrequencyCapStore.cappedUnits.value.getOrPut(sourceAdId) { CopyOnWriteArrayList() }
                                .run {
                                    removeAll { it.first == candidateAdId }
                                    add(candidateAdId to frequencyRecord)
                                }
                            WeldeRoAd.workerScope.launch {
                                FrequencyCapStore.save()
                            }
                        }
                    }
                    // The show is recorded under the class's simple name, off the calling thread.
                    val adName = NativeAdController::class.java.simpleName
                    WeldeRoAd.workerScope.launch {
                        ShowHistory.record(adName)
                    }
                    // Any pending refresh task stored under this unit's key is cancelled.
                    val taskKey = this.getAdUnitId() ?: this.partnerId
                    val task = RefreshTasks.tasks[taskKey]
                    task?.cancel(true)

                    // Ads next packet
                    if (request.isAllowLoadNext) {
                        val nextRequest = AdRequest(AdRequest.Builder(context))
                        showAd(isVisible = false, request = nextRequest)
                        this.adInstance?.onAdResult(null, true)
                    } else {
                        this.adInstance?.onAdResult(null, false)
                    }
                } else {
                    notifyShowError(showedListener, ErrorCode.SHOW_ERROR)
                }
            } else {
                // Without a parent view, NO_VIEW_TO_ATTACH goes straight to the showed listener.
                this.showedListener?.onError(ErrorCode.NO_VIEW_TO_ATTACH)
            }
        }
        // When a parent view exists, the next request is scheduled on every path, including the
        // error paths above.
        parentView?.let {
            this.scheduleAdRequest(parentView, request)
        }
    }

    /**
     * The holder is cleared inside viewScope, not on the caller's thread; once that runs, the next
     * showAd parses and inflates again.
     */
    override fun onAdReset() {
        WeldeRoAd.viewScope.launch {
            nativeHolder = null
        }
    }
}
