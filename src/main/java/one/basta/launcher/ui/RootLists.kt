/*
 * Turns stored favourites, installed apps, usage figures and stats state into display models for
 * the root screen. Each builder reads the mindful package list from the selections and treats a
 * null Favorites as empty; most also index installed apps by package name, so packages that are no
 * longer installed drop out. statsUi builds the stats card from figures and top apps, and calls
 * transitUi for departures and weekUi for the bars. The current time comes in as a parameter, so
 * every countdown in one call measures from the same instant.
 */
package one.basta.launcher.ui

import java.text.NumberFormat
import java.util.Locale
import one.basta.launcher.data.AppInfo
import one.basta.launcher.data.AppUsage
import one.basta.launcher.data.FavoriteEntry
import one.basta.launcher.data.Favorites
import one.basta.launcher.data.UsageToday
import one.basta.launcher.data.holds
import one.basta.launcher.data.stats.StatsState
import one.basta.launcher.data.stats.TransitBoard
import one.basta.launcher.data.stats.minutesUntil
import one.basta.launcher.data.stats.stillToCome
import one.basta.launcher.ui.common.formatMinutes
import one.basta.launcher.ui.common.formatUsage
import one.basta.launcher.ui.model.DayBar
import one.basta.launcher.ui.model.EditEntry
import one.basta.launcher.ui.model.Figure
import one.basta.launcher.ui.model.SearchResult
import one.basta.launcher.ui.model.SelectableApp
import one.basta.launcher.ui.model.StatsUi
import one.basta.launcher.ui.model.TransitUi
import one.basta.launcher.ui.model.UsedApp
import one.basta.launcher.ui.model.WeekUi
import one.basta.launcher.ui.stats.StatsWords
import kotlin.math.roundToInt

private const val METRES_PER_KM = 1000.0
private const val MILLIS_PER_MINUTE = 60_000L
private const val TOP_APPS = 3

// Helpers that build the edit, folder, search, stats and transit lists for the root screen.

internal fun editEntries(
    installedApps: List<AppInfo>,
    selections: Favorites?,
    unnamedFolder: String,
): List<EditEntry> {
    // With null selections or no entries, this returns an empty list before building the package
    // lookup.
    val entries = selections?.entries ?: emptyList()
    if (entries.isEmpty()) return emptyList()
    val mindful = selections?.mindfulPackages ?: emptyList()
    val byPackage = installedApps.associateBy { it.packageName }
    // App entries whose package is not installed are dropped, but folders are always kept. A
    // folder's count includes only installed members, so a folder holding three packages, one of
    // them uninstalled, shows 2.
    return entries.mapNotNull {
        when (it) {
            is FavoriteEntry.App ->
                byPackage[it.packageName]?.let { info ->
                    EditEntry.App(
                        SelectableApp(info.label, it.packageName, isFavorite = true, isMindful = it.packageName in mindful),
                    )
                }
            is FavoriteEntry.Folder ->
                EditEntry.Folder(
                    id = it.id,
                    name = it.name.ifBlank { unnamedFolder },
                    count = it.packages.count { pkg -> pkg in byPackage },
                )
        }
    }
}

/** The installed apps of a folder, all marked as selected. */
internal fun folderMembers(
    installedApps: List<AppInfo>,
    selections: Favorites?,
    folder: FavoriteEntry.Folder,
): List<SelectableApp> {
    // Members keep the folder's own order, and packages not installed are skipped.
    val mindful = selections?.mindfulPackages ?: emptyList()
    val byPackage = installedApps.associateBy { it.packageName }
    return folder.packages.mapNotNull { pkg ->
        byPackage[pkg]?.let { info ->
            SelectableApp(info.label, pkg, isFavorite = true, isMindful = pkg in mindful)
        }
    }
}

/** Every installed app, selected when it is already in the folder. */
internal fun inFolderApps(
    installedApps: List<AppInfo>,
    selections: Favorites?,
    folder: FavoriteEntry.Folder,
): List<SelectableApp> {
    val mindful = selections?.mindfulPackages ?: emptyList()
    // Here isFavorite means membership in this folder, not in the favourites list, so every
    // installed app appears and the folder's apps come out pre-selected.
    return installedApps.map { app ->
        SelectableApp(
            app.label,
            app.packageName,
            isFavorite = app.packageName in folder.packages,
            isMindful = app.packageName in mindful,
        )
    }
}

/**
 * Usage is looked up only for mindful packages; every other result carries null usage.
 */
internal fun searchResults(
    matches: List<AppInfo>,
    selections: Favorites?,
    usage: UsageToday,
): List<SearchResult> {
    val mindful = selections?.mindfulPackages ?: emptyList()
    return matches.map { app ->
        SearchResult(
            label = app.label,
            packageName = app.packageName,
            usage = if (app.packageName in mindful) usage.forPackage(app.packageName) else null,
        )
    }
}

/**
 * isFavorite is decided by entries.holds for the package name.
 */
internal fun selectableApps(installedApps: List<AppInfo>, selections: Favorites?): List<SelectableApp> {
    val entries = selections?.entries ?: emptyList()
    val mindful = selections?.mindfulPackages ?: emptyList()
    return installedApps.map { app ->
        SelectableApp(
            label = app.label,
            packageName = app.packageName,
            isFavorite = entries.holds(app.packageName),
            isMindful = app.packageName in mindful,
        )
    }
}

internal fun statsUi(
    stats: StatsState,
    installedApps: List<AppInfo>,
    now: Long,
    locale: Locale,
    words: StatsWords,
): StatsUi {
    val week = stats.week
    val byPackage = installedApps.associateBy { it.packageName }

    val figures = buildList {
        if (stats.usageGranted) {
            // Screen time and unlocks appear only with usage access. Milliseconds are truncated to
            // whole minutes, so 125_999 ms shows as 2 minutes.
            add(Figure(formatMinutes((week.today / MILLIS_PER_MINUTE).toInt()), words.screenTime))
            add(Figure(week.unlocksToday.toString(), words.unlocks))
        }
        // The steps figure depends only on step data being present, not on usage access.
        stats.steps?.let {
            val steps = NumberFormat.getIntegerInstance(locale).format(it.steps)
            // Show the distance walked alongside the steps when it is known.
            val label = it.metres?.let { m -> words.stepsDistance.format(locale, formatDistance(m, locale)) }
                ?: words.steps
            add(Figure(steps, label))
        }
    }

    // Apps are sorted by today's time, longest first. Uninstalled packages are skipped before
    // take(TOP_APPS), so the three shown are the busiest installed apps. A package with no open
    // count shows 0 opens.
    val topApps = week.perAppToday.entries
        .sortedByDescending { it.value }
        .mapNotNull { (pkg, time) ->
            val label = byPackage[pkg]?.label ?: return@mapNotNull null
            UsedApp(pkg, label, formatUsage(AppUsage((time / MILLIS_PER_MINUTE).toInt(), week.opensToday[pkg] ?: 0)))
        }

    return StatsUi(
        transit = stats.transit?.let { transitUi(it, now, locale, words) },
        transitLoading = stats.transitLoading,
        figures = figures,
        connectSteps = stats.stepsOffered,
        topApps = topApps.take(TOP_APPS),
        week = weekUi(if (stats.usageGranted) week.days else emptyList(), locale, words),
    )
}

/** Screen time per day, as bars scaled against the busiest day; null when there are no days. */
private fun weekUi(days: List<Long>, locale: Locale, words: StatsWords): WeekUi? {
    if (days.isEmpty()) return null
    // The floor of 1 avoids dividing by zero when every day is zero, and all bars then come out at
    // 0. Days of 30 and 60 minutes give bars of 0.5 and 1.0, and the last day is marked as today.
    val most = days.max().coerceAtLeast(1L)
    val bars = days.mapIndexed { index, ms -> DayBar(ms.toFloat() / most, isToday = index == days.lastIndex) }
    // The caption averages over all days, truncated to whole minutes.
    val caption = words.weekCaption.format(locale, formatMinutes((days.average() / MILLIS_PER_MINUTE).toInt()))
    return WeekUi(bars, caption)
}

internal fun transitUi(board: TransitBoard, now: Long, locale: Locale, words: StatsWords): TransitUi? {
    val soonest = stillToCome(board.departures, now)
    // Departures come from stillToCome with the same now. If none remain, there is no transit card
    // at all.
    val next = soonest.firstOrNull() ?: return null

    // Up to two more departures after the next one.
    val after = soonest.drop(1).take(2).map {
        val minutes = minutesUntil(it.at, now)
        // Name the route only when it differs from the next departure's.
        if (it.route == next.route) "${minutes}m" else "${it.route} ${minutes}m"
    }

    return TransitUi(
        where = words.where.format(
            locale,
            words.wordFor(board.anchor.end),
            words.wordFor(board.anchor.end.other),
        ),
        route = next.route,
        countdown = "${minutesUntil(next.at, now)}m",
        following = after.takeIf { it.isNotEmpty() }?.joinToString("  ·  ")?.let { words.then.format(locale, it) },
        footer = footerOf(board.stopName, next.delayMinutes, locale, words),
    )
}

/** The stop name, with the delay when late or a live note otherwise; null for a blank stop. */
private fun footerOf(stopName: String, delay: Int?, locale: Locale, words: StatsWords): String? = when {
    // The order of these checks matters. A blank stop hides the footer, a null delay shows just
    // the name, a positive delay adds the minutes, and zero or a negative delay gives the live
    // note.
    stopName.isBlank() -> null
    delay == null -> stopName
    delay > 0 -> words.delay.format(locale, stopName, delay)
    else -> words.live.format(locale, stopName)
}

/** Whole metres below a kilometre, kilometres at one decimal from there on. */
internal fun formatDistance(metres: Double, locale: Locale): String =
    if (metres >= METRES_PER_KM) "%.1f km".format(locale, metres / METRES_PER_KM)
    else "%d m".format(locale, metres.roundToInt())
