/*
 * Receives the outcome of each ad load or show.
 */
package evdador

import ads.AdBase

/**
 * Told the outcome of each load or show: the prepared ad (or null) and whether the next ad should
 * be loaded.
 */
interface AdListenerHolder {
    fun onAdResult(ad: AdBase?, loadNext: Boolean)
}
