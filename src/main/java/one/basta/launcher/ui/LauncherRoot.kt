/*
 * Builds the launcher's whole interface: it turns the repositories' flows into Compose state and
 * draws the screen that `screen` names. Taps on apps go through `LaunchGate`. While a launch is
 * pending, the intention screen replaces every other screen. Each screen's callbacks go to small
 * helpers that start a coroutine on the root scope to save the change, and most of them then
 * navigate at once without waiting for the save. Pure formatting functions turn events, weather
 * readings and saved favourites into the model lists the screens draw. Those functions are
 * `agendaDays`, `describeWhen`, `conditionSummary`, `hourForecasts` and `homeEntries`.
 */
package one.basta.launcher.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.health.connect.client.PermissionController
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import one.basta.launcher.R
import one.basta.launcher.data.Access
import one.basta.launcher.data.AccessRepository
import one.basta.launcher.data.AppInfo
import one.basta.launcher.data.AppRepository
import one.basta.launcher.data.FavoriteEntry
import one.basta.launcher.data.Favorites
import one.basta.launcher.data.FavoritesRepository
import one.basta.launcher.data.LaunchGate
import one.basta.launcher.data.Settings
import one.basta.launcher.data.SettingsRepository
import one.basta.launcher.data.TimeZoneOption
import one.basta.launcher.data.TransitAnchor
import one.basta.launcher.data.TransitEnd
import one.basta.launcher.data.TransitStop
import one.basta.launcher.data.UsageRepository
import one.basta.launcher.data.UsageToday
import one.basta.launcher.data.allPackages
import one.basta.launcher.data.availableTimeZones
import one.basta.launcher.data.cityOf
import one.basta.launcher.data.folder
import one.basta.launcher.data.calendar.AgendaEvent
import one.basta.launcher.data.calendar.CalendarRepository
import one.basta.launcher.data.calendar.EventWhen
import one.basta.launcher.data.calendar.relationOf
import one.basta.launcher.data.permission
import one.basta.launcher.data.stats.StatsRepository
import one.basta.launcher.data.stats.StatsState
import one.basta.launcher.data.stats.StopChoice
import one.basta.launcher.data.stats.TransitConfig
import one.basta.launcher.data.stats.TransitStatus
import one.basta.launcher.data.weather.Weather
import one.basta.launcher.data.weather.WeatherRepository
import one.basta.launcher.data.weather.WeatherState
import one.basta.launcher.data.weather.conditionOf
import one.basta.launcher.data.weather.formatTemperature
import one.basta.launcher.data.weather.nextWetHour
import one.basta.launcher.data.weather.upcomingHours
import one.basta.launcher.ui.access.AccessScreen
import one.basta.launcher.ui.agenda.rememberAgendaPagerState
import one.basta.launcher.ui.agenda.AgendaScreen
import one.basta.launcher.ui.edit.EditFavoritesScreen
import one.basta.launcher.ui.edit.FolderScreen
import one.basta.launcher.ui.home.HomeScreen
import one.basta.launcher.ui.home.rememberClockText
import one.basta.launcher.ui.intention.IntentionScreen
import one.basta.launcher.ui.model.AccessItem
import one.basta.launcher.ui.model.AgendaDay
import one.basta.launcher.ui.model.AgendaEntry
import one.basta.launcher.ui.model.ClockText
import one.basta.launcher.ui.model.EditEntry
import one.basta.launcher.ui.model.FavoriteApp
import one.basta.launcher.ui.model.HomeEntry
import one.basta.launcher.ui.model.HourForecast
import one.basta.launcher.ui.model.NextEventSummary
import one.basta.launcher.ui.model.SearchResult
import one.basta.launcher.ui.model.SelectableApp
import one.basta.launcher.ui.model.StopRow
import one.basta.launcher.ui.model.TransitEndRow
import one.basta.launcher.ui.model.WeatherSummary
import one.basta.launcher.ui.search.SearchScreen
import one.basta.launcher.ui.search.filterApps
import one.basta.launcher.ui.search.filterByLabel
import one.basta.launcher.ui.search.searchApps
import one.basta.launcher.ui.settings.DeparturesScreen
import one.basta.launcher.ui.settings.SecondClockScreen
import one.basta.launcher.ui.settings.SettingsScreen
import one.basta.launcher.ui.settings.StopPickerScreen
import one.basta.launcher.ui.stats.StatsScreen
import one.basta.launcher.ui.stats.StatsWords
import one.basta.launcher.ui.stats.rememberStatsWords
import one.basta.launcher.ui.weather.WeatherScreen

/**
 * A single search match launches on its own only when the trimmed query has at least this many
 * characters. So "a" with one match does nothing, while "ab" with one match launches.
 */
private const val AUTO_LAUNCH_MIN_QUERY = 2
/**
 * The home pager has two pages, numbered from zero. Page 0 is the home screen and page 1 is the
 * stats page, and `LauncherPage` picks what to draw by comparing against these indices.
 */
private const val HOME_PAGE = 0
private const val PAGE_COUNT = 2
/**
 * The pause after the last keystroke before the stop search runs. Each keystroke restarts the
 * search effect, which cancels a delay still running.
 */
private const val SEARCH_SETTLE_MILLIS = 400L
private const val STATS_PAGE = 1

/**
 * The root of the launcher: collects the repositories' state and shows the screen asked for.
 */
@Composable
fun LauncherRoot(
  appRepository: AppRepository,
  favoritesRepository: FavoritesRepository,
  usageRepository: UsageRepository,
  weatherRepository: WeatherRepository,
  calendarRepository: CalendarRepository,
  statsRepository: StatsRepository,
  accessRepository: AccessRepository,
  launchGate: LaunchGate,
  settingsRepository: SettingsRepository,
  screen: Screen,
  homeResets: Int,
  onNavigate: (Screen) -> Unit,
  onBack: () -> Unit,
) {
  val context = LocalContext.current
  // This scope belongs to LauncherRoot's place in the composition. Every save started from a
  // callback runs here, and it is cancelled if LauncherRoot leaves the composition.
  val scope = rememberCoroutineScope()
  // Only the configuration's first locale is used, for every date, time and distance format below.
  val locale = LocalConfiguration.current.locales[0]
  // The system's 12/24-hour preference is read again on each recomposition. It picks between the
  // "HH:mm" and "h:mm a" style patterns.
  val twentyFourHour = DateFormat.is24HourFormat(context)
  // Resource strings are read here, where a composer is at hand, and passed to the formatting helpers.
  val allDay = stringResource(R.string.agenda_all_day)
  val rainFrom = stringResource(R.string.weather_rain_from)
  val today = stringResource(R.string.agenda_today)
  val tomorrow = stringResource(R.string.agenda_tomorrow)
  // The `State` objects themselves are kept as well as their delegated values, so they can be
  // handed to `LauncherPage`, which reads `.value` there.
  val appsState = appRepository.installedApps.collectAsState()
  // `null` here means the favourites have not been read yet. The cleanup effects below use that to
  // tell "not loaded" apart from "nothing saved".
  val selectionsState = favoritesRepository.selections.collectAsState(initial = null)
  val usageState = usageRepository.usage.collectAsState()
  val weatherState = weatherRepository.state.collectAsState()
  val nextEventState = calendarRepository.next.collectAsState()
  val apps by appsState
  val selections by selectionsState
  val usage by usageState
  val weather by weatherState
  // Until the store emits, the screens see a default `Settings()`.
  val settings by settingsRepository.settings.collectAsState(initial = Settings())
  val accessGrantedState = accessRepository.granted.collectAsState()
  val accessGranted by accessGrantedState
  val statsState = statsRepository.state.collectAsState()
  val words = rememberStatsWords()
  // Non-null while an app tap waits for the user to state an intention or back out.
  val pendingLaunch by launchGate.pending.collectAsState()

  // The folder opened from the edit screen and the transit end a stop is being picked for.
  var openFolder by remember { mutableStateOf<String?>(null) }
  // Kept at the root, so it lasts across screen switches. It is handed to the location collector
  // on the home pager.
  val askedForLocation = remember { mutableStateOf(false) }
  // `openStopPicker` sets this before navigating, and the stop picker backs out at once when it
  // finds it null.
  val transitEnd = remember { mutableStateOf<TransitEnd?>(null) }
  val defaultFolderName = stringResource(R.string.folder_default_name)

  // The answer itself is ignored: whether the permission was granted or denied, every
  // permission-dependent repository reloads.
  val requestPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
    refreshAfterPermission(accessRepository, weatherRepository, calendarRepository, statsRepository)
  }
  val requestHealth = rememberLauncherForActivityResult(
    PermissionController.createRequestPermissionResultContract(),
  ) { granted -> refreshAfterStepsPermission(statsRepository, granted) }
  // One callback shared by the access screen; `requestAccess` decides between a runtime request
  // and the settings page.
  val onAccessRequest: (Access) -> Unit = { access -> requestAccess(context, requestPermission, access) }

  // Drop favourites whose apps are no longer installed.
  LaunchedEffect(apps, selections) {
    // Skipping while favourites are still loading keeps them from being pruned against nothing.
    val stored = selections ?: return@LaunchedEffect
    // An empty app list is treated as not loaded yet. Without this check, `keepOnly(emptySet)`
    // would wipe every favourite.
    if (apps.isEmpty()) return@LaunchedEffect
    // Folder members count through `allPackages`, and the mindful list is checked too.
    val favorites = stored.entries.allPackages() + stored.mindfulPackages
    if (favorites.isEmpty()) return@LaunchedEffect
    val present = apps.mapTo(LinkedHashSet()) { it.packageName }
    // The store is written only when something is actually missing, so most changes to `apps`
    // cause no write. For example, favourites {a, b} with {a, c} installed leads to `keepOnly({a,
    // c})`.
    if (favorites.any { it !in present }) {
      favoritesRepository.keepOnly(present)
    }
  }

  // Until the user has ordered the favourites, seed the order from the installed apps.
  LaunchedEffect(apps, selections) {
    val stored = selections ?: return@LaunchedEffect
    // Nothing is seeded once the user has ordered the favourites or while no apps are known. The
    // effect runs again whenever either input changes.
    if (stored.ordered || apps.isEmpty()) return@LaunchedEffect
    favoritesRepository.applyInitialOrder(apps.map { it.packageName })
  }

  // With a launch pending, back abandons it without an intention. The two handlers after it are
  // disabled then, so only this one applies.
  BackHandler(pendingLaunch != null) { abandonLaunch(launchGate) }

  // Home is the bottom of the stack: back does nothing there.
  BackHandler(pendingLaunch == null && screen == Screen.HOME) {}
  BackHandler(pendingLaunch == null && screen != Screen.HOME) { onBack() }

  // A tapped app waits behind the intention screen before it is launched.
  pendingLaunch?.let { launch ->
    IntentionScreen(
      appLabel = launch.label,
      usage = usage.forPackage(launch.packageName),
      onOpenAnyway = { word -> confirmWithIntention(launchGate, onNavigate, word) },
      onNeverMind = { word -> abandonWithIntention(launchGate, onNavigate, word) },
    )
    // Returning here means the `when` below is not composed. State remembered inside its branches,
    // such as a search query, is dropped while the intention screen shows.
    return
  }

  when (screen) {
    Screen.HOME -> {
      // The home entries are rebuilt only when the apps, favourites, usage or folder fallback name
      // change.
      val entries = remember(apps, selections, usage, defaultFolderName) {
        homeEntries(apps, selections, usage, defaultFolderName)
      }
      // Keyed on `homeResets`: each new value creates a fresh null state, which closes any open
      // folder.
      val folderOpen = remember(homeResets) { mutableStateOf<String?>(null) }
      // Back closes an open folder before anything else on the home screen.
      BackHandler(folderOpen.value != null) {
        clearSelection(folderOpen)
      }

      val clock = rememberClockText(settings.secondClockZone)
      val pager = rememberPagerState { PAGE_COUNT }
      // This also runs on first composition. Every change of `homeResets` jumps straight to the
      // home page without animation.
      LaunchedEffect(homeResets) { pager.scrollToPage(HOME_PAGE) }
      // Back from the stats page slides to the home page instead of leaving.
      BackHandler(pager.currentPage != HOME_PAGE) { scope.launch { animateToFirstPage(pager) } }

      // Once the stats page has settled, ask for what it needs and refresh it.
      LaunchedEffect(pager, accessGranted, settings) {
        // The collection restarts when `accessGranted` or `settings` change, so the lambdas handed
        // to the collector return the values of that restart.
        snapshotFlow { pager.settledPage }.collect(
          LocationPermissionCollector(statsRepository, requestPermission, { settings }, { accessGranted }, askedForLocation),
        )
      }

      HorizontalPager(state = pager) { page ->
        LauncherPage(
          page, clock, locale, words, requestHealth, statsRepository, entries, launchGate, folderOpen, onNavigate,
          statsState, appsState, selectionsState, usageState, weatherState, twentyFourHour, rainFrom, nextEventState,
          accessGrantedState,
        )
      }
    }

    Screen.AGENDA -> {
      // Fixed when the agenda opens, so recompositions don't move the pager's starting point.
      val origin = remember { System.currentTimeMillis() }
      val agenda = rememberAgendaPagerState(from = origin, query = calendarRepository::eventsBetween)
      // The resource labels are not keys; they are read on every composition but only change with
      // the configuration.
      val days = remember(agenda.events, locale, twentyFourHour) {
        agendaDays(agenda.events, origin, locale, twentyFourHour, allDay, today, tomorrow)
      }
      AgendaScreen(
        days = days,
        exhausted = agenda.exhausted,
        onReachedFuture = agenda::loadMore,
        onClosed = { onNavigate(Screen.HOME) },
      )
    }

    Screen.SETTINGS ->
      SettingsScreen(
        secondClockCity = settings.secondClockZone?.let { cityOf(it) },
        departuresSummary = settings.transitAnchors().ifEmpty { null }
          ?.joinToString { anchor -> anchorWord(words, anchor) }
          ?: stringResource(R.string.settings_departures_off),
        accessSummary = stringResource(
          R.string.settings_access_summary,
          accessGranted.size,
          Access.entries.size,
        ),
        onOpenSecondClock = { onNavigate(Screen.SECOND_CLOCK) },
        onOpenDepartures = { onNavigate(Screen.DEPARTURES) },
        onOpenAccess = { onNavigate(Screen.ACCESS) },
        onClosed = { onBack() },
      )

    Screen.SECOND_CLOCK -> {
      var query by remember { mutableStateOf("") }
      val zones = remember { availableTimeZones() }
      // The zones are filtered by their city name only.
      val matching = remember(zones, query) { filterByLabel(zones, query, ::zoneCity) }
      SecondClockScreen(
        zones = matching,
        filter = query,
        selectedId = settings.secondClockZone,
        onFilterChange = { query = it },
        onSelect = { tz -> chooseTimeZone(scope, onBack, settingsRepository, tz) },
        onClear = { resetTimeZone(scope, onBack, settingsRepository) },
        onDone = { onBack() },
      )
    }

    Screen.WEATHER -> {
      val current = weather.latest
      if (current == null) {
        LaunchedEffect(Unit) { onNavigate(Screen.HOME) }
      } else {
        val summary = WeatherSummary(
          temperature = formatTemperature(current.temperatureC),
          condition = conditionOf(current.code),
        )
        val hourly = remember(current, locale, twentyFourHour) { hourForecasts(current, locale, twentyFourHour) }
        WeatherScreen(
          now = summary,
          hours = hourly,
          onDone = { onNavigate(Screen.HOME) },
        )
      }
    }

    Screen.DEPARTURES -> {
      // Null until the first status load finishes; `transitNote` then shows nothing.
      var status by remember { mutableStateOf<TransitStatus?>(null) }
      // What was typed shows at once; the store saves it behind.
      var typedKey by remember { mutableStateOf<String?>(null) }
      // The transit status reloads whenever either saved stop changes.
      LaunchedEffect(settings.homeStop, settings.workStop) { status = statsRepository.transitStatus() }
      DeparturesScreen(
        apiKey = typedKey ?: settings.golemioKey,
        hasKey = statsRepository.hasKey(settings),
        ends = TransitEnd.entries.map { end ->
          TransitEndRow(
            end = end,
            label = words.wordFor(end),
            stop = settings.stopAt(end)?.let { describeStop(it) },
            note = status?.metresAway?.get(end)?.let { metres ->
              val gap = formatDistance(metres, locale)
              // A distance at or under `NEAR_METRES` reads as "away"; anything further reads as
              // too far.
              if (metres <= TransitConfig.NEAR_METRES) stringResource(R.string.departures_away, gap)
              else stringResource(R.string.departures_too_far, gap)
            },
          )
        },
        status = transitNote(status),
        onKeyChange = { key -> typedKey = key; saveTransitKey(scope, settingsRepository, key) },
        onPick = { end -> openStopPicker(onNavigate, transitEnd, end) },
        onDone = { onBack() },
      )
    }

    Screen.STOP_PICKER -> {
      val end = transitEnd.value
      if (end == null) {
        // Reached with no end chosen, the picker leaves at once.
        LaunchedEffect(Unit) { onBack() }
      } else {
        var query by remember { mutableStateOf("") }
        // Kept as a `MutableState` instead of a plain value, because `pickStop` reads it later to
        // map a tapped row back to its full `StopChoice`.
        val results = remember { mutableStateOf<List<StopChoice>>(emptyList()) }
        var busy by remember { mutableStateOf(false) }
        // Searches once typing has paused, so every keystroke doesn't hit the network.
        LaunchedEffect(query) {
          // A blank query clears the results without searching.
          if (query.isBlank()) {
            results.value = emptyList()
            busy = false; return@LaunchedEffect
          }
          busy = true
          delay(SEARCH_SETTLE_MILLIS)
          results.value = statsRepository.searchStops(query)
          busy = false
        }
        // Rows are rebuilt only when a new result list arrives.
        val rows = remember(results.value) { results.value.map { choice -> stopRow(choice) } }
        StopPickerScreen(
          label = words.wordFor(end),
          query = query,
          results = rows,
          searching = busy,
          canClear = settings.stopAt(end) != null,
          onQueryChange = { query = it },
          onSelect = { row -> pickStop(scope, onBack, results, settingsRepository, end, row) },
          onClear = { clearStop(scope, onBack, settingsRepository, end) },
          onDone = { onBack() },
        )
      }
    }

    Screen.ACCESS ->
      AccessScreen(
        items = Access.entries.map { access -> AccessItem(access = access, granted = access in accessGranted) },
        onGrant = onAccessRequest,
        onDone = { onBack() },
      )

    Screen.EDIT -> {
      var query by remember { mutableStateOf("") }
      val searching = query.isNotBlank()
      // During a search the favourites list is empty, so only the matching apps show.
      val entries = remember(apps, selections, searching, defaultFolderName) {
        if (searching) emptyList() else
          editEntries(apps, selections, defaultFolderName)
      }
      // Outside a search, only the apps not yet among the favourites are offered.
      val sortedApps = remember(apps, selections, query) {
        val appPool = if (searching) filterApps(apps, query) else {
          // Folder members count as placed, so they are not offered again outside a search.
          val placed = (selections?.entries ?: emptyList()).allPackages().toSet()
          apps.filter { app -> app.packageName !in placed }
        }
        selectableApps(appPool, selections)
      }
      EditFavoritesScreen(
        entries = entries,
        others = sortedApps,
        filter = query,
        onFilterChange = { query = it },
        onToggleFavorite = { app -> toggleFavorite(scope, favoritesRepository, app) },
        onToggleMindful = { app -> scope.launch { toggleMindfulApp(favoritesRepository, app) } },
        onMove = { from, to -> scope.launch { moveFavorite(favoritesRepository, from, to) } },
        onDropInFolder = { index, folderId ->
          (entries.getOrNull(index) as? EditEntry.App)?.let { entry -> scope.launch { favoritesRepository.putInFolder(entry.app.packageName, folderId) } }
        },
        onOpenFolder = { id ->
          openFolder = id
          onNavigate(Screen.FOLDER)
        },
        onNewFolder = {
          scope.launch {
            // The folder is opened only after `createFolder` returns its id, which is why the
            // navigation sits inside the coroutine.
            openFolder = favoritesRepository.createFolder(defaultFolderName)
            onNavigate(Screen.FOLDER)
          }
        },
        onSettings = { onNavigate(Screen.SETTINGS) },
        onDone = { onNavigate(Screen.HOME) },
      )
    }

    Screen.FOLDER -> {
      val folderId = openFolder
      // A missing id or a folder no longer among the entries both give null, and the screen backs
      // out.
      val folder = folderId?.let { id -> (selections?.entries ?: emptyList()).folder(id) }
      if (folder == null) {
        LaunchedEffect(Unit) { onBack() }
      } else {
        var query by remember { mutableStateOf("") }
        var typedName by remember { mutableStateOf<String?>(null) }
        val searching = query.isNotBlank()
        // While searching, the member list is empty and only the filtered apps show.
        val members = remember(apps, selections, folder, searching) {
          if (searching) emptyList() else
            folderMembers(apps, selections, folder)
        }
        val others = remember(apps, selections, folder, query) {
          val appPool = if (searching) filterApps(apps, query) else
            apps.filter { app -> app.packageName !in folder.packages }
          inFolderApps(appPool, selections, folder)
        }
        FolderScreen(
          name = typedName ?: folder.name,
          members = members,
          others = others,
          filter = query,
          onNameChange = { title -> typedName = title; scope.launch { favoritesRepository.renameFolder(folder.id, title) } },
          onFilterChange = { query = it },
          onToggleMember = { app ->
            scope.launch {
              // When the app's `isFavorite` flag is set, the app is taken out of the folder;
              // otherwise it is put into this folder.
              if (app.isFavorite) favoritesRepository.takeOutOfFolder(app.packageName)
              else favoritesRepository.putInFolder(app.packageName, folder.id)
            }
          },
          onToggleMindful = { app -> scope.launch { toggleMindfulApp(favoritesRepository, app) } },
          onMove = { from, to -> scope.launch { favoritesRepository.moveInFolder(folder.id, from, to) } },
          onRemoveFolder = { scope.launch { favoritesRepository.removeFolder(folder.id) }; onBack() },
          onDone = { onBack() },
        )
      }
    }

    Screen.SEARCH -> {
      var query by remember { mutableStateOf("") }
      // Results are ranked from the raw matches together with favourites and usage, and recomputed
      // whenever any of them or the query changes.
      val results = remember(apps, selections, usage, query) {
        searchResults(searchApps(apps, query), selections, usage)
      }
      // Every launch from search hands the package to the gate and returns to home.
      val launch = { result: SearchResult ->
        launchGate.launch(result.packageName)
        onNavigate(Screen.HOME)
      }
      // A single match for a query of a few letters launches right away.
      LaunchedEffect(query, results) {
        // Zero or several matches do nothing. With one match, "sp" (two letters) launches it, but
        // "s" does not.
        val only = results.singleOrNull() ?: return@LaunchedEffect
        if (query.trim().length >= AUTO_LAUNCH_MIN_QUERY) launch(only)
      }
      SearchScreen(
        query = query,
        results = results,
        onQueryChange = { query = it },
        onLaunch = launch,
      )
    }
  }
}

/** Reloads everything that depends on a permission once the request returns. */
private fun refreshAfterPermission(
    accessRepository: AccessRepository,
    weatherRepository: WeatherRepository,
    calendarRepository: CalendarRepository,
    statsRepository: StatsRepository
) {
    // All four repositories are refreshed, since any one permission can affect each of them.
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
    // An access with no runtime permission is handled by opening the system usage access page.
    val permission = access.permission()
    if (permission == null) {
        context.openUsageAccessSettings()
    } else {
        launcher.launch(permission)
    }
}

private fun abandonLaunch(gate: LaunchGate) {
    // Used for back presses, so no intention is recorded.
    gate.abandon()
}

/**
 * Backing out and confirming both end on the home screen, and both pass the typed intention to the
 * gate.
 */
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
    scope.launch { pagerState.animateScrollToPage(HOME_PAGE) }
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
    favoriteApps: List<HomeEntry>,
    gate: LaunchGate,
    selectedId: MutableState<String?>,
    navigate: (Screen) -> Unit,
    stats: State<StatsState>,
    apps: State<List<AppInfo>>,
    favorites: State<Favorites?>,
    usage: State<UsageToday>,
    weather: State<WeatherState>,
    is24Hour: Boolean,
    conditionTemplate: String,
    nextEvent: State<AgendaEvent?>,
    granted: State<Set<Access>>
) {
    // Only page 1 is the stats page; every other index draws the home screen.
    if (page == STATS_PAGE) {
        val statsState = stats.value
        val appList = apps.value
        // `clock.time` is a key, so the stats rebuild as the clock ticks, each time with a fresh
        // current time.
        val ui = remember(statsState, appList, clock.time, locale, words) {
            statsUi(statsState, appList, System.currentTimeMillis(), locale, words)
        }
        // Asks for the step permissions that the stats repository lists, through the health
        // contract's launcher.
        val onGrantSteps = remember(stepsLauncher, statsRepository) {
            { stepsLauncher.launch(statsRepository.getStepsPermissions()) }
        }
        StatsScreen(ui, onGrantSteps)
        return
    }
    // Favorites are loaded and apps exist, yet nothing is pinned.
    val showSetupHint = favorites.value != null && apps.value.isNotEmpty() && favoriteApps.isEmpty()
    // Null when usage access is not granted, so no minute count shows.
    val minutesToday = usage.value.totalMinutes.takeIf { usage.value.granted }
    val weatherSummary = weather.value.latest?.let {
        WeatherSummary(formatTemperature(it.temperatureC), conditionSummary(it, locale, is24Hour, conditionTemplate))
    }
    val eventSummary = nextEvent.value?.let {
        NextEventSummary(it.title, describeWhen(it, locale, is24Hour))
    }
    // True when any `Access` entry is not granted; the home screen uses it to point to the access
    // screen.
    val accessMissing = granted.value.size < Access.entries.size
    // The callbacks are remembered so HomeScreen gets the same instances across recompositions.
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
    // Closes at once, without waiting for the save.
    scope.launch { applySecondClockZone(settingsRepository, zone) }
    done()
}

private fun resetTimeZone(scope: CoroutineScope, done: () -> Unit, settingsRepository: SettingsRepository) {
    scope.launch { clearSecondClockZone(settingsRepository) }
    done()
}

private fun saveTransitKey(scope: CoroutineScope, settingsRepository: SettingsRepository, key: String) {
    scope.launch { saveGolemioKey(settingsRepository, key) }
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
    // The row is matched back to a choice by `stopId`. If the results have changed and the row is
    // gone, nothing is saved, but the picker still closes.
    val stop = choices.value.firstOrNull { it.stop.stopId == row.stopId }?.stop
    if (stop != null) {
        scope.launch { saveTransitStop(settingsRepository, end, stop) }
    }
    done()
}

private fun clearStop(
    scope: CoroutineScope,
    done: () -> Unit,
    settingsRepository: SettingsRepository,
    end: TransitEnd
) {
    // Clearing closes the picker right away, while the reset runs in the background.
    scope.launch { resetTransitStop(settingsRepository, end) }
    done()
}

private fun toggleFavorite(scope: CoroutineScope, favoritesRepository: FavoritesRepository, app: SelectableApp) {
    scope.launch { toggleFavoriteApp(favoritesRepository, app) }
}

// The agenda folded into its local days, in date order, each day's events by
// start time. Today and tomorrow get their own labels.
internal fun agendaDays(
    events: List<AgendaEvent>,
    now: Long,
    locale: java.util.Locale,
    is24Hour: Boolean,
    allDayLabel: String,
    todayLabel: String,
    tomorrowLabel: String,
): List<AgendaDay> {
    // An empty event list gives an empty agenda at once, before any zone or format work.
    if (events.isEmpty()) return emptyList()
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now(zone)
    val timeFormat = DateTimeFormatter.ofPattern(if (is24Hour) "HH:mm" else "h:mm a", locale)
    // A full weekday, day and month, in the given locale.
    val dayFormat = DateTimeFormatter.ofPattern("EEEE d MMMM", locale)
    // Events are grouped by the local date of their start, so an event spanning several days
    // appears only under its first day. `toSortedMap` puts the days in ascending order.
    return events
        .groupBy { Instant.ofEpochMilli(it.start).atZone(zone).toLocalDate() }
        .toSortedMap()
        .map { (day, dayEvents) ->
            val label = when (day) {
                // Comparing against `today` computed once: with today being the 10th, the 10th
                // gets the today label, the 11th the tomorrow label, and the 12th its formatted
                // date.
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
    // Midnight at the start of tomorrow, in the local zone; `relationOf` uses it to separate
    // events later today from later days.
    val endOfToday = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
    val timeFormat = DateTimeFormatter.ofPattern(if (is24Hour) "HH:mm" else "h:mm a", locale)
    val dayFormat = DateTimeFormatter.ofPattern("EEE", locale)
    return when (val relation = relationOf(event, now, endOfToday)) {
        EventWhen.Now -> "now"
        is EventWhen.InMinutes -> "${relation.minutes}m"
        is EventWhen.AtTime -> timeFormat.format(Instant.ofEpochMilli(relation.start).atZone(zone))
        is EventWhen.OnDay -> {
            val time = Instant.ofEpochMilli(relation.start).atZone(zone)
            // An all-day event shows only its short weekday; other events add their start time,
            // for example "Tue 09:30".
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
    // With no wet hour coming, the summary is just the current condition.
    val wet = nextWetHour(reading.hours, System.currentTimeMillis()) ?: return conditionOf(reading.code)
    // In 12-hour mode only the hour shows, for example "3 PM", unlike the "h:mm a" pattern used
    // elsewhere.
    val time = DateTimeFormatter.ofPattern(if (is24Hour) "HH:mm" else "h a", locale)
        .format(Instant.ofEpochMilli(wet.at).atZone(ZoneId.systemDefault()))
    // The template receives the wet hour's condition first and its time second.
    return String.format(locale, template, conditionOf(wet.code), time)
}

internal fun hourForecasts(reading: Weather, locale: java.util.Locale, is24Hour: Boolean): List<HourForecast> {
    val zone = ZoneId.systemDefault()
    val timeFormat = DateTimeFormatter.ofPattern(if (is24Hour) "HH:mm" else "h:mm a", locale)
    // Mutated inside `map`, which runs in order, so each hour sees the day of the hour before it.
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

/**
 * A blank platform leaves just the stop name.
 */
private fun describeStop(stop: TransitStop): String =
    if (stop.platform.isBlank()) stop.name else stop.name + "  \u00b7  " + stop.platform

private fun stopRow(choice: StopChoice): StopRow = StopRow(
    choice.stop.stopId,
    describeStop(choice.stop),
    // At most three directions, none when the stop lists none.
    choice.directions.takeIf { it.isNotEmpty() }?.take(3)?.joinToString("  \u00b7  "),
)

private fun Context.openUsageAccessSettings() {
    // `FLAG_ACTIVITY_NEW_TASK` is set because this `Context` is not required to be an activity.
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
internal fun homeEntries(
    installedApps: List<AppInfo>,
    selections: Favorites?,
    usage: UsageToday,
    unnamedFolder: String,
): List<HomeEntry> {
    val entries = selections?.entries.orEmpty()
    // With no saved entries, or favourites not yet loaded, home shows nothing.
    if (entries.isEmpty()) return emptyList()
    val mindful = selections?.mindfulPackages.orEmpty().toSet()
    // Package names are the lookup key. A favourite with no installed app resolves to null and is
    // dropped.
    val byPackage = installedApps.associateBy { it.packageName }

    // Today's usage is attached only to mindful apps.
    fun favorite(packageName: String): FavoriteApp? {
        // Apps that are not installed return null, which `mapNotNull` removes from both top-level
        // entries and folders.
        val info = byPackage[packageName] ?: return null
        return FavoriteApp(info.label, packageName, if (packageName in mindful) usage.forPackage(packageName) else null)
    }

    // The saved order of entries is kept, and each folder's members keep their saved order too.
    return entries.mapNotNull { entry ->
        when (entry) {
            is FavoriteEntry.App -> favorite(entry.packageName)?.let { HomeEntry.App(it) }
            is FavoriteEntry.Folder -> {
                val apps = entry.packages.mapNotNull { favorite(it) }
                if (apps.isEmpty()) {
                    null
                } else {
                    // A blank folder name falls back to the default name passed in.
                    HomeEntry.Folder(entry.id, entry.name.ifBlank { unnamedFolder }, apps)
                }
            }
        }
    }
}
