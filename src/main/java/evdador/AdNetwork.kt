/*
 * The ad networks a unit can be configured for.
 */
package evdador

enum class AdNetwork {
    DIRECT, ADMOB, MAX, VUNGLE, MINTEGRAL, INMOBI, OGURY, YANDEX, StartApp, APPODEAL, META, UNITY,
    TIKTOK, BIGO, PREBID
}
