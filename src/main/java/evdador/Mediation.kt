package evdador

/** The mediation of a unit: the names of its ad sources. */
class Mediation(val sources: List<String>)
