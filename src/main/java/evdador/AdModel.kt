/*
 * Describes one placement and, as a RejectListSource, collects the config ids its network
 * rejected, starting empty; displayName and adUnit just return name and source.
 */
package evdador

import rejectlist.RejectListSource

/**
 * A placement: its name, the ad source key that the frequency and request-limit stores use, and
 * an optional daily "HH:mm-HH:mm" window in which it may show.
 */
class AdModel(
    override val netName: String,
    private val name: String,
    private val source: String,
    val timeKey: String? = null
) : RejectListSource {
    override val rejectList: MutableList<String> = mutableListOf()

    fun displayName() = name

    fun adUnit() = source
}
