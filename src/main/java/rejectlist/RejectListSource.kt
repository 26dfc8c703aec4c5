/*
 * Contract for anything that keeps a network's rejected config ids.
 */
package rejectlist

/** Holds the config ids that a network has rejected. */
interface RejectListSource {
    val netName: String
    val rejectList: MutableList<String>
}
