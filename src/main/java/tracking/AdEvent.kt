/*
 * The kinds of metric AdMetricsReporter sends, by name.
 */
package tracking

enum class AdEvent { Viewability, Loader_Error, Show_Error, Pa_Inventories, Est_Earning, Impression }
