/*
 * Holds a zone id together with its display city and region.
 */
package one.basta.launcher.data

data class TimeZoneOption(val id: String, val city: String, val region: String)
