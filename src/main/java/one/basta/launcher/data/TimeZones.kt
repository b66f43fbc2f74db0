/*
 * Builds display names and short codes from zone ids. The city is the text after the last slash
 * and the region is the text before it, with underscores shown as spaces.
 */
package one.basta.launcher.data

import java.time.ZoneId

fun availableTimeZones(ids: Set<String> = ZoneId.getAvailableZoneIds()): List<TimeZoneOption> =
    ids
        .asSequence()
        .filter { '/' in it }
        .filterNot { it.startsWith("Etc/") || it.startsWith("SystemV/") }
        .map { id ->
            val cut = id.lastIndexOf('/')
            TimeZoneOption(
                id = id,
                city = id.substring(cut + 1).replace('_', ' '),
                region = id.substring(0, cut).replace('_', ' '),
            )
        }
        .sortedBy { it.city }
        .toList()

fun cityOf(zoneId: String): String = zoneId.substringAfterLast('/').replace('_', ' ')

/**
 * For example, America/New_York becomes "New York" and gives NY, while Europe/London gives LON.
 */
fun zoneCode(zoneId: String): String {
    val parts = cityOf(zoneId).split(' ', '-').filter(String::isNotEmpty)
    return if (parts.size > 1) parts.take(3).joinToString("") { it.first().uppercase() }
        else parts.firstOrNull().orEmpty().take(3).uppercase()
}
