/*
 * Pairs one TransitEnd, HOME or WORK, with a TransitStop.
 */
package one.basta.launcher.data

data class TransitAnchor(val end: TransitEnd, val stop: TransitStop)
