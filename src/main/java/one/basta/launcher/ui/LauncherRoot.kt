package one.basta.launcher.ui

import android.Manifest
import android.text.format.DateFormat
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLocale
import androidx.compose.ui.res.stringResource
import androidx.health.connect.client.PermissionController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import one.basta.launcher.R
import one.basta.launcher.data.Access
import one.basta.launcher.data.AccessRepository
import one.basta.launcher.data.AppRepository
import one.basta.launcher.data.FavoritesRepository
import one.basta.launcher.data.LaunchGate
import one.basta.launcher.data.Settings
import one.basta.launcher.data.SettingsRepository
import one.basta.launcher.data.TransitEnd
import one.basta.launcher.data.UsageRepository
import one.basta.launcher.data.allPackages
import one.basta.launcher.data.availableTimeZones
import one.basta.launcher.data.cityOf
import one.basta.launcher.data.folder as folderNamed
import one.basta.launcher.data.calendar.CalendarRepository
import one.basta.launcher.data.stats.StatsRepository
import one.basta.launcher.data.stats.StopChoice
import one.basta.launcher.data.stats.TransitStatus
import one.basta.launcher.data.weather.WeatherRepository
import one.basta.launcher.data.weather.conditionOf
import one.basta.launcher.data.weather.formatTemperature
import one.basta.launcher.ui.access.AccessScreen
import one.basta.launcher.ui.agenda.rememberAgendaPagerState
import one.basta.launcher.ui.agenda.AgendaScreen
import one.basta.launcher.ui.edit.EditFavoritesScreen
import one.basta.launcher.ui.edit.FolderScreen
import one.basta.launcher.ui.home.rememberClockText
import one.basta.launcher.ui.intention.IntentionScreen
import one.basta.launcher.ui.model.AccessItem
import one.basta.launcher.ui.model.SearchResult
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
import one.basta.launcher.ui.stats.rememberStatsWords
import one.basta.launcher.ui.weather.WeatherScreen

private const val AUTO_LAUNCH_MIN_QUERY = 2
private const val HOME_PAGE = 0
private const val METRES_PER_KM = 1000.0
private const val MILLIS_PER_MINUTE = 60_000L
private const val PAGE_COUNT = 2
private const val SEARCH_SETTLE_MILLIS = 400L
private const val STATS_PAGE = 1
private const val TOP_APPS = 3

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
  val scope = rememberCoroutineScope()
  val locale = LocalLocale.current.platformLocale
  val twentyFourHour = DateFormat.is24HourFormat(context)
  // Resource strings are read here, where a composer is at hand, and passed to the formatting helpers.
  val allDay = stringResource(R.string.agenda_all_day)
  val rainFrom = stringResource(R.string.weather_rain_from)
  val today = stringResource(R.string.agenda_today)
  val tomorrow = stringResource(R.string.agenda_tomorrow)
  val apps by appRepository.installedApps.collectAsState()
  val selections by favoritesRepository.selections.collectAsState(initial = null)
  val usage by usageRepository.usage.collectAsState()
  val weather by weatherRepository.state.collectAsState()
  val nextEvent by calendarRepository.next.collectAsState()
  val settings by settingsRepository.settings.collectAsState(initial = Settings())
  val accessGranted by accessRepository.granted.collectAsState()
  val statsState by statsRepository.state.collectAsState()
  val words = rememberStatsWords()
  val pendingLaunch by launchGate.pending.collectAsState()

  // The folder opened from the edit screen and the transit end a stop is being picked for.
  var openFolder by remember { mutableStateOf<String?>(null) }
  var askedForLocation by remember { mutableStateOf(false) }
  var transitEnd by remember { mutableStateOf<TransitEnd?>(null) }
  val defaultFolderName = stringResource(R.string.folder_default_name)

  val requestPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
    accessRepository.refresh()
    weatherRepository.refresh()
    calendarRepository.refresh()
    statsRepository.refresh()
  }
  val requestHealth = rememberLauncherForActivityResult(
    PermissionController.createRequestPermissionResultContract(),
  ) { granted -> statsRepository.onHealthPermissionsResult(granted) }
  val onAccessRequest: (Access) -> Unit = { access ->
    val permission = access.permission
    if (permission != null) requestPermission.launch(permission)
    else context.startActivity(access.settingsIntent(context))
  }

  // Drop favourites whose apps are no longer installed.
  LaunchedEffect(apps, selections) {
    val stored = selections ?: return@LaunchedEffect
    if (apps.isEmpty()) return@LaunchedEffect
    val favorites = stored.entries.allPackages() + stored.mindfulPackages
    if (favorites.isEmpty()) return@LaunchedEffect
    val present = apps.mapTo(LinkedHashSet()) { it.packageName }
    if (favorites.any { it !in present }) {
      favoritesRepository.keepOnly(present)
    }
  }

  // Until the user has ordered the favourites, seed the order from the installed apps.
  LaunchedEffect(apps, selections) {
    val stored = selections ?: return@LaunchedEffect
    if (stored.ordered || apps.isEmpty()) return@LaunchedEffect
    favoritesRepository.applyInitialOrder(apps.map { it.packageName })
  }

  BackHandler(pendingLaunch != null) { launchGate.onPendingCleared() }

  // Home is the bottom of the stack: back does nothing there.
  BackHandler(pendingLaunch == null && screen == Screen.HOME) {}
  BackHandler(pendingLaunch == null && screen != Screen.HOME) { onBack() }

  // A tapped app waits behind the intention screen before it is launched.
  pendingLaunch?.let { launch ->
    IntentionScreen(
      label = launch.label,
      usage = usage.forPackage(launch.packageName),
      onConfirm = { word ->
        launchGate.onIntentionEntered(word)
        onNavigate(Screen.HOME)
      },
      onCancel = { word ->
        launchGate.onIntentionCancelled(word)
        onNavigate(Screen.HOME)
      },
    )
    return
  }

  when (screen) {
    Screen.HOME -> {
      val entries = remember(apps, selections, usage, defaultFolderName) {
        homeEntries(apps, selections, usage, defaultFolderName)
      }
      var folderOpen by remember(homeResets) { mutableStateOf<Int?>(null) }
      BackHandler(folderOpen != null) {
        folderOpen = null
      }

      val clock = rememberClockText(settings.secondClockZone)
      val pager = rememberPagerState { PAGE_COUNT }
      LaunchedEffect(homeResets) { pager.scrollToPage(HOME_PAGE) }
      BackHandler(pager.currentPage != HOME_PAGE) { scope.launch { pager.animateScrollToPage(HOME_PAGE) } }

      // Once the stats page has settled, ask for what it needs and refresh it.
      LaunchedEffect(pager, accessGranted, settings) {
        snapshotFlow { pager.settledPage }.collect { page ->
          if (page != STATS_PAGE) return@collect
          if (settings.transitAnchors().isNotEmpty() && Access.LOCATION !in accessGranted && !askedForLocation) {
            askedForLocation = true
            requestPermission.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
          }
          statsRepository.refresh()
        }
      }

      HorizontalPager(state = pager) { page ->
        if (page == STATS_PAGE) {
          StatsPage(
            stats = statsState,
            words = words,
            locale = locale,
            topApps = usage.top(apps, selections, TOP_APPS),
            granted = accessGranted,
            onRequestHealth = { requestHealth.launch(statsRepository.healthPermissions) },
            onNavigate = onNavigate,
          )
        } else {
          HomePage(
            clock = clock,
            entries = entries,
            openFolder = folderOpen,
            onOpenFolder = { index -> folderOpen = index },
            onLaunch = { selection, source -> launchGate.onAppRequested(selection, source) },
            weather = weather.latest?.let { current ->
              WeatherSummary(formatTemperature(current.temperatureC), conditionOf(current.code))
            },
            rain = weather.latest?.let { current -> rainNote(current, locale, twentyFourHour, rainFrom) },
            nextEvent = nextEvent,
            onNavigate = onNavigate,
          )
        }
      }
    }

    Screen.AGENDA -> {
      val origin = remember { System.currentTimeMillis() }
      val agenda = rememberAgendaPagerState(origin = origin, window = calendarRepository::eventsBetween)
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
          ?.joinToString { anchor -> words.wordFor(anchor.end) }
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
      val matching = remember(zones, query) { zones.filterByLabel(query) { it.city } }
      SecondClockScreen(
        zones = matching,
        query = query,
        current = settings.secondClockZone,
        onQueryChange = { query = it },
        onPick = { tz -> scope.launch { settingsRepository.setSecondClockZone(tz.id) }; onBack() },
        onClear = {
          scope.launch { settingsRepository.setSecondClockZone(null) }
          onBack()
        },
        onClosed = { onBack() },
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
          current = summary,
          hourly = hourly,
          onClosed = { onNavigate(Screen.HOME) },
        )
      }
    }

    Screen.DEPARTURES -> {
      var status by remember { mutableStateOf<TransitStatus?>(null) }
      LaunchedEffect(settings.homeStop, settings.workStop) { status = statsRepository.transitStatus() }
      DeparturesScreen(
        savedKey = settings.golemioKey,
        hasKey = statsRepository.hasKey(settings),
        stops = TransitEnd.entries.map { end ->
          TransitEndRow(
            end = end,
            words = words.wordFor(end),
            stop = settings.stopAt(end)?.let { describeStop(it) },
            distance = status?.metresAway?.get(end)?.let { metres ->
              val gap = formatDistance(metres, locale)
              if (metres <= 3500.0) stringResource(R.string.departures_away, gap)
              else stringResource(R.string.departures_too_far, gap)
            },
          )
        },
        note = transitNote(status),
        onSaveKey = { key -> scope.launch { settingsRepository.setGolemioKey(key) } },
        onPickStop = { end -> transitEnd = end; onNavigate(Screen.STOP_PICKER) },
        onClosed = { onBack() },
      )
    }

    Screen.STOP_PICKER -> {
      val end = transitEnd
      if (end == null) {
        LaunchedEffect(Unit) { onBack() }
      } else {
        var query by remember { mutableStateOf("") }
        var results by remember { mutableStateOf<List<StopChoice>>(emptyList()) }
        var busy by remember { mutableStateOf(false) }
        // Searches once typing has paused, so every keystroke doesn't hit the network.
        LaunchedEffect(query) {
          if (query.isBlank()) {
            results = emptyList()
            busy = false; return@LaunchedEffect
          }
          busy = true
          delay(SEARCH_SETTLE_MILLIS)
          results = statsRepository.searchStops(query)
          busy = false
        }
        val rows = remember(results) { results.map { choice -> choice.stopRow() } }
        StopPickerScreen(
          words = words.wordFor(end),
          query = query,
          rows = rows,
          searching = busy,
          hasStop = settings.stopAt(end) != null,
          onQueryChange = { query = it },
          onPick = { row ->
            val picked = results.first { choice -> choice.anchor == row.anchor }
            scope.launch { settingsRepository.setStopAt(end, picked.stop) }
            onBack()
          },
          onClear = {
            scope.launch { settingsRepository.setStopAt(end, null) }
            onBack()
          },
          onClosed = { onBack() },
        )
      }
    }

    Screen.ACCESS ->
      AccessScreen(
        items = Access.entries.map { access -> AccessItem(access = access, granted = access in accessGranted) },
        onRequest = onAccessRequest,
        onClosed = { onBack() },
      )

    Screen.EDIT -> {
      var query by remember { mutableStateOf("") }
      val searching = query.isNotBlank()
      val entries = remember(apps, selections, searching, defaultFolderName) {
        if (searching) emptyList() else
          editEntries(apps, selections, defaultFolderName)
      }
      // Outside a search, only the apps not yet among the favourites are offered.
      val sortedApps = remember(apps, selections, query) {
        val appPool = if (searching) apps.filterApps(query) else {
          val placed = (selections?.entries ?: emptyList()).allPackages().toSet()
          apps.filter { app -> app.packageName !in placed }
        }
        selectableApps(appPool, selections)
      }
      EditFavoritesScreen(
        entries = entries,
        apps = sortedApps,
        query = query,
        onQueryChange = { query = it },
        onAdd = { app -> scope.launch { favoritesRepository.add(app.packageName) } },
        onToggleMindful = { app -> scope.launch { favoritesRepository.toggleMindful(app.packageName) } },
        onMove = { from, to -> scope.launch { favoritesRepository.move(from, to) } },
        onRename = { index, name ->
          entries.getOrNull(index)?.let { entry -> scope.launch { favoritesRepository.renameFolder(entry.key, name) } }
        },
        onOpenFolder = { name ->
          openFolder = name
          onNavigate(Screen.FOLDER)
        },
        onNewFolder = {
          scope.launch {
            openFolder = favoritesRepository.newFolder()
            onNavigate(Screen.FOLDER)
          }
        },
        onAccess = { onNavigate(Screen.ACCESS) },
        onClosed = { onNavigate(Screen.HOME) },
      )
    }

    Screen.FOLDER -> {
      val folderName = openFolder
      val folder = folderName?.let { name -> folderNamed(selections?.entries ?: emptyList(), name) }
      if (folder == null) {
        LaunchedEffect(Unit) { onBack() }
      } else {
        var query by remember { mutableStateOf("") }
        val searching = query.isNotBlank()
        val home = remember(apps, selections, folder, searching) {
          if (searching) emptyList() else
            folderMembers(apps, selections, folder)
        }
        val folderApps = remember(apps, selections, folder, query) {
          val appPool = if (searching) apps.filterApps(query) else
            apps.filter { app -> app.packageName !in folder.packages }
          inFolderApps(appPool, selections, folder)
        }
        FolderScreen(
          name = folder.name,
          home = home,
          apps = folderApps,
          query = query,
          onRename = { title -> scope.launch { favoritesRepository.renameFolder(folder.name, title) } },
          onQueryChange = { query = it },
          onAdd = { app -> scope.launch { favoritesRepository.addToFolder(folder.name, app.packageName) } },
          onRemove = { app -> scope.launch { favoritesRepository.removeFromFolder(app.packageName) } },
          onMove = { from, to -> scope.launch { favoritesRepository.moveInFolder(folder.name, from, to) } },
          onUnfolder = { scope.launch { favoritesRepository.unfolder(folder.name) }; onBack() },
          onClosed = { onBack() },
        )
      }
    }

    Screen.SEARCH -> {
      var query by remember { mutableStateOf("") }
      val results = remember(apps, selections, usage, query) {
        searchResults(apps.searchApps(query), selections, usage)
      }
      val launch = { result: SearchResult ->
        launchGate.onAppRequested(result.selection, result.source)
        onNavigate(Screen.HOME)
      }
      // A single match for a query of a few letters launches right away.
      LaunchedEffect(query, results) {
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
