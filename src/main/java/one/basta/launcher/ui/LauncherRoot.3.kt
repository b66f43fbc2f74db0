package one.basta.launcher.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import one.basta.launcher.R
import one.basta.launcher.data.AppInfo
import one.basta.launcher.data.FavoriteEntry
import one.basta.launcher.data.Favorites
import one.basta.launcher.data.TransitStop
import one.basta.launcher.data.UsageToday
import one.basta.launcher.data.calendar.AgendaEvent
import one.basta.launcher.data.calendar.EventWhen
import one.basta.launcher.data.calendar.relationOf
import one.basta.launcher.data.stats.StopChoice
import one.basta.launcher.data.stats.TransitStatus
import one.basta.launcher.data.weather.Weather
import one.basta.launcher.data.weather.conditionOf
import one.basta.launcher.data.weather.formatTemperature
import one.basta.launcher.data.weather.nextWetHour
import one.basta.launcher.data.weather.upcomingHours
import one.basta.launcher.ui.model.AgendaDay
import one.basta.launcher.ui.model.AgendaEntry
import one.basta.launcher.ui.model.FavoriteApp
import one.basta.launcher.ui.model.HomeEntry
import one.basta.launcher.ui.model.HourForecast
import one.basta.launcher.ui.model.StopRow

// The agenda folded into its local days, in date order, each day's events by
// start time. Today and tomorrow get their own labels.
private fun agendaDays(
    events: List<AgendaEvent>,
    now: Long,
    locale: java.util.Locale,
    is24Hour: Boolean,
    allDayLabel: String,
    todayLabel: String,
    tomorrowLabel: String,
): List<AgendaDay> {
    if (events.isEmpty()) return emptyList()
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now(zone)
    val timeFormat = DateTimeFormatter.ofPattern(if (is24Hour) "HH:mm" else "h:mm a", locale)
    val dayFormat = DateTimeFormatter.ofPattern("EEEE d MMMM", locale)
    return events
        .groupBy { Instant.ofEpochMilli(it.start).atZone(zone).toLocalDate() }
        .toSortedMap()
        .map { (day, dayEvents) ->
            val label = when (day) {
                today -> todayLabel
                today.plusDays(1) -> tomorrowLabel
                else -> dayFormat.format(day)
            }
            AgendaDay(
                label,
                dayEvents.sortedBy { it.start }.map { event ->
                    AgendaEntry(
                        "${event.id}-${event.start}",
                        if (event.allDay) {
                            allDayLabel
                        } else {
                            timeFormat.format(Instant.ofEpochMilli(event.start).atZone(zone))
                        },
                        event.title,
                    )
                },
            )
        }
}

// A short "when" for an event: now, minutes away, a time today, or a weekday.
private fun describeWhen(event: AgendaEvent, locale: java.util.Locale, is24Hour: Boolean): String {
    val zone = ZoneId.systemDefault()
    val now = System.currentTimeMillis()
    val endOfToday = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
    val timeFormat = DateTimeFormatter.ofPattern(if (is24Hour) "HH:mm" else "h:mm a", locale)
    val dayFormat = DateTimeFormatter.ofPattern("EEE", locale)
    return when (val relation = relationOf(event, now, endOfToday)) {
        EventWhen.Now -> "now"
        is EventWhen.InMinutes -> "${relation.minutes}m"
        is EventWhen.AtTime -> timeFormat.format(Instant.ofEpochMilli(relation.start).atZone(zone))
        is EventWhen.OnDay -> {
            val time = Instant.ofEpochMilli(relation.start).atZone(zone)
            if (event.allDay) {
                dayFormat.format(time)
            } else {
                dayFormat.format(time) + " " + timeFormat.format(time)
            }
        }
    }
}

// The current condition, or, when rain is coming, the template filled with
// that condition and its hour.
private fun conditionSummary(
    reading: Weather,
    locale: java.util.Locale,
    is24Hour: Boolean,
    template: String,
): String {
    val wet = nextWetHour(reading.hours, System.currentTimeMillis()) ?: return conditionOf(reading.code)
    val time = DateTimeFormatter.ofPattern(if (is24Hour) "HH:mm" else "h a", locale)
        .format(Instant.ofEpochMilli(wet.at).atZone(ZoneId.systemDefault()))
    return String.format(locale, template, conditionOf(wet.code), time)
}

private fun hourForecasts(reading: Weather, locale: java.util.Locale, is24Hour: Boolean): List<HourForecast> {
    val zone = ZoneId.systemDefault()
    val timeFormat = DateTimeFormatter.ofPattern(if (is24Hour) "HH:mm" else "h:mm a", locale)
    var previousDay: LocalDate? = null
    return upcomingHours(reading.hours, System.currentTimeMillis()).map { hour ->
        val time = Instant.ofEpochMilli(hour.at).atZone(zone)
        val day = time.toLocalDate()
        // Marks the first hour that falls on a later day than the one before it.
        val newDay = previousDay != null && day != previousDay
        val chance = "${hour.precipitationChance}%"
        HourForecast(
            hour.at,
            timeFormat.format(time),
            formatTemperature(hour.temperatureC),
            conditionOf(hour.code),
            // The chance of rain only shows from 20% up.
            if (hour.precipitationChance >= 20) chance else null,
            newDay,
        ).also { previousDay = day }
    }
}

@Composable
private fun transitNote(status: TransitStatus?): String? = when {
    status == null -> null
    !status.locationGranted -> stringResource(R.string.departures_no_location)
    !status.located -> stringResource(R.string.departures_not_located)
    status.metresAway.isEmpty() -> null
    status.nearest == null -> stringResource(R.string.departures_nowhere_near)
    else -> stringResource(R.string.departures_showing) + " " + stringResource(R.string.departures_where)
}

private fun describeStop(stop: TransitStop): String =
    if (stop.platform.isBlank()) stop.name else stop.name + "  \u00b7  " + stop.platform

private fun stopRow(choice: StopChoice): StopRow = StopRow(
    choice.stop.stopId,
    describeStop(choice.stop),
    // At most three directions, none when the stop lists none.
    choice.directions.takeIf { it.isNotEmpty() }?.take(3)?.joinToString("  \u00b7  "),
)

private fun Context.openUsageAccessSettings() {
    val intent = Intent("android.settings.USAGE_ACCESS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // Without a usage access screen, fall back to this app's details page.
        startActivity(
            Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                .setData(Uri.fromParts("package", packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

// The saved favourites resolved against the installed apps: uninstalled ones
// drop out, and folders left empty drop out with them.
private fun homeEntries(
    installedApps: List<AppInfo>,
    selections: Favorites?,
    usage: UsageToday,
    unnamedFolder: String,
): List<HomeEntry> {
    val entries = selections?.entries.orEmpty()
    if (entries.isEmpty()) return emptyList()
    val mindful = selections?.mindfulPackages.orEmpty().toSet()
    val byPackage = installedApps.associateBy { it.packageName }

    // Today's usage is attached only to mindful apps.
    fun favorite(packageName: String): FavoriteApp? {
        val info = byPackage[packageName] ?: return null
        return FavoriteApp(info.label, packageName, if (packageName in mindful) usage.forPackage(packageName) else null)
    }

    return entries.mapNotNull { entry ->
        when (entry) {
            is FavoriteEntry.App -> favorite(entry.packageName)?.let { HomeEntry.App(it) }
            is FavoriteEntry.Folder -> {
                val apps = entry.packages.mapNotNull { favorite(it) }
                if (apps.isEmpty()) {
                    null
                } else {
                    HomeEntry.Folder(entry.id, entry.name.ifBlank { unnamedFolder }, apps)
                }
            }
        }
    }
}
