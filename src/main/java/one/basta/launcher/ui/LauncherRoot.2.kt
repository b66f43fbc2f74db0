package one.basta.launcher.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import one.basta.launcher.data.Access
import one.basta.launcher.data.AccessRepository
import one.basta.launcher.data.AppInfo
import one.basta.launcher.data.FavoritesRepository
import one.basta.launcher.data.LaunchGate
import one.basta.launcher.data.SettingsRepository
import one.basta.launcher.data.TimeZoneOption
import one.basta.launcher.data.TransitAnchor
import one.basta.launcher.data.TransitEnd
import one.basta.launcher.data.calendar.AgendaEvent
import one.basta.launcher.data.calendar.CalendarRepository
import one.basta.launcher.data.permission
import one.basta.launcher.data.stats.StatsRepository
import one.basta.launcher.data.stats.StatsState
import one.basta.launcher.data.stats.StopChoice
import one.basta.launcher.data.usage.UsageToday
import one.basta.launcher.data.weather.WeatherRepository
import one.basta.launcher.data.weather.WeatherState
import one.basta.launcher.data.weather.formatTemperature
import one.basta.launcher.ui.home.HomeScreen
import one.basta.launcher.ui.model.ClockText
import one.basta.launcher.ui.model.FavoriteApp
import one.basta.launcher.ui.model.NextEventSummary
import one.basta.launcher.ui.model.SelectableApp
import one.basta.launcher.ui.model.StopRow
import one.basta.launcher.ui.model.WeatherSummary
import one.basta.launcher.ui.stats.StatsScreen
import one.basta.launcher.ui.stats.StatsWords

/** Reloads everything that depends on a permission once the request returns. */
private fun refreshAfterPermission(
    accessRepository: AccessRepository,
    weatherRepository: WeatherRepository,
    calendarRepository: CalendarRepository,
    statsRepository: StatsRepository
) {
    accessRepository.refresh()
    weatherRepository.refresh()
    calendarRepository.refresh()
    statsRepository.refresh(true)
}

private fun refreshAfterStepsPermission(statsRepository: StatsRepository, granted: Set<String>) {
    statsRepository.refresh(true)
}

/** Asks for a runtime permission, or opens the usage access settings when the access has none. */
private fun requestAccess(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    access: Access
) {
    val permission = access.permission()
    if (permission == null) {
        openUsageAccessSettings(context)
    } else {
        launcher.launch(permission)
    }
}

private fun abandonLaunch(gate: LaunchGate) {
    gate.abandon()
}

private fun abandonWithIntention(gate: LaunchGate, navigate: (Screen) -> Unit, intention: String) {
    gate.abandon(intention)
    navigate(Screen.HOME)
}

private fun confirmWithIntention(gate: LaunchGate, navigate: (Screen) -> Unit, intention: String) {
    gate.confirm(intention)
    navigate(Screen.HOME)
}

private fun clearSelection(selectedId: MutableState<String?>) {
    selectedId.value = null
}

private fun showFirstPage(scope: CoroutineScope, pagerState: PagerState) {
    scope.launch { pagerState.animateScrollToPage(0) }
}

/** The content of one home pager page: page 1 is the stats page, every other page the home screen. */
@Composable
private fun LauncherPage(
    page: Int,
    clock: ClockText,
    locale: java.util.Locale,
    words: StatsWords,
    stepsLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    statsRepository: StatsRepository,
    favoriteApps: List<FavoriteApp>,
    gate: LaunchGate,
    selectedId: MutableState<String?>,
    navigate: (Screen) -> Unit,
    stats: State<StatsState>,
    apps: State<List<AppInfo>>,
    favorites: State<Any?>,
    usage: State<UsageToday>,
    weather: State<WeatherState>,
    is24Hour: Boolean,
    conditionTemplate: String,
    nextEvent: State<AgendaEvent?>,
    granted: State<Set<Access>>
) {
    if (page == 1) {
        val statsState = stats.value
        val appList = apps.value
        val ui = remember(statsState, appList, clock.time, locale, words) {
            statsUi(stats.value, apps.value, System.currentTimeMillis(), locale, words)
        }
        val onGrantSteps = remember(stepsLauncher, statsRepository) {
            { stepsLauncher.launch(statsRepository.stepsPermissions) }
        }
        StatsScreen(ui, onGrantSteps)
        return
    }
    // Favorites are loaded and apps exist, yet nothing is pinned.
    val showSetupHint = favorites.value != null && apps.value.isNotEmpty() && favoriteApps.isEmpty()
    val minutesToday = usage.value.totalMinutes.takeIf { usage.value.granted }
    val weatherSummary = weather.value.latest?.let {
        WeatherSummary(formatTemperature(it.temperatureC), conditionSummary(it, locale, is24Hour, conditionTemplate))
    }
    val eventSummary = nextEvent.value?.let {
        NextEventSummary(it.title, describeWhen(it, locale, is24Hour))
    }
    val accessMissing = granted.value.size < Access.entries.size
    val onLaunch = remember(gate) { { app: FavoriteApp -> gate.launch(app.packageName) } }
    val onSelect = remember(selectedId) {
        { id: String -> selectedId.value = if (selectedId.value == id) null else id }
    }
    val onEdit = remember(navigate) { { navigate(Screen.EDIT) } }
    val onSearch = remember(navigate) { { navigate(Screen.SEARCH) } }
    val onWeather = remember(navigate) { { navigate(Screen.WEATHER) } }
    val onAgenda = remember(navigate) { { navigate(Screen.AGENDA) } }
    val onAccess = remember(navigate) { { navigate(Screen.ACCESS) } }
    HomeScreen(
        clock, favoriteApps, selectedId.value, showSetupHint, minutesToday, weatherSummary, eventSummary,
        accessMissing, onLaunch, onSelect, onEdit, onSearch, onWeather, onAgenda, onAccess
    )
}

private fun anchorWord(words: StatsWords, anchor: TransitAnchor): CharSequence = words.wordFor(anchor.end)

private fun zoneCity(zone: TimeZoneOption): String = zone.city

private fun setQuery(query: MutableState<String>, value: String) {
    query.value = value
}

private fun chooseTimeZone(
    scope: CoroutineScope,
    done: () -> Unit,
    settingsRepository: SettingsRepository,
    zone: TimeZoneOption
) {
    scope.launch { settingsRepository.setTimeZone(zone) }
    done()
}

private fun resetTimeZone(scope: CoroutineScope, done: () -> Unit, settingsRepository: SettingsRepository) {
    scope.launch { settingsRepository.clearTimeZone() }
    done()
}

private fun saveTransitKey(scope: CoroutineScope, settingsRepository: SettingsRepository, key: String) {
    scope.launch { settingsRepository.setTransitKey(key) }
}

private fun openStopPicker(navigate: (Screen) -> Unit, pickerEnd: MutableState<TransitEnd?>, end: TransitEnd) {
    pickerEnd.value = end
    navigate(Screen.STOP_PICKER)
}

/** Saves the stop behind the picked row, if it is still among the choices, then closes the picker. */
private fun pickStop(
    scope: CoroutineScope,
    done: () -> Unit,
    choices: MutableState<List<StopChoice>>,
    settingsRepository: SettingsRepository,
    end: TransitEnd,
    row: StopRow
) {
    val stop = choices.value.firstOrNull { it.stop.stopId == row.stopId }?.stop
    if (stop != null) {
        scope.launch { settingsRepository.setStop(end, stop) }
    }
    done()
}

private fun clearStop(
    scope: CoroutineScope,
    done: () -> Unit,
    settingsRepository: SettingsRepository,
    end: TransitEnd
) {
    scope.launch { settingsRepository.clearStop(end) }
    done()
}

private fun toggleFavorite(scope: CoroutineScope, favoritesRepository: FavoritesRepository, app: SelectableApp) {
    scope.launch { favoritesRepository.toggle(app) }
}
