package evdador

/**
 * Reports for one [EvdaDorLoader]; the loader hands it to every controller and network loader it
 * creates.
 */
class EvdaDorReporter(val evdaDor: EvdaDorLoader)
