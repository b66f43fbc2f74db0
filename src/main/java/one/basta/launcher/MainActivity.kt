/*
 * Hosts the Compose UI and keeps navigation as a back stack of Screen values held in Compose
 * state, so any change recomposes LauncherRoot with the top screen. Every repository comes from
 * the application's shared AppContainer. Each resume re-reads usage, access, weather and calendar
 * data, and each new intent clears the stack to HOME.
 */
package one.basta.launcher

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import one.basta.launcher.ui.LauncherRoot
import one.basta.launcher.ui.Screen
import one.basta.launcher.ui.theme.LauncherTheme

class MainActivity : ComponentActivity() {

    /**
     * Read lazily on first use, which comes after LauncherApplication.onCreate has built the
     * container.
     */
    private val container by lazy { (application as LauncherApplication).container }

    /**
     * The stack is never empty. Navigating to HOME resets it to [HOME], and back falls back to
     * [HOME] when popping would empty it. For example, back from [HOME, A, B] gives [HOME, A], and
     * two more backs give [HOME].
     */
    private var backStack by mutableStateOf(listOf(Screen.HOME))
    private val screen: Screen get() = backStack.last()
    /**
     * Passed to LauncherRoot and incremented by onNewIntent, so its value changes on every new
     * intent even when the stack was already [HOME].
     */
    private var homeResets by mutableStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            LauncherTheme {
                LauncherRoot(
                    appRepository = container.appRepository,
                    favoritesRepository = container.favoritesRepository,
                    usageRepository = container.usageRepository,
                    weatherRepository = container.weatherRepository,
                    calendarRepository = container.calendarRepository,
                    statsRepository = container.statsRepository,
                    accessRepository = container.accessRepository,
                    launchGate = container.launchGate,
                    settingsRepository = container.settingsRepository,
                    screen = screen,
                    homeResets = homeResets,
                    onNavigate = { target ->
                        backStack = if (target == Screen.HOME) listOf(Screen.HOME) else backStack + target
                    },
                    onBack = {
                        val lower = backStack.dropLast(1)
                        backStack = lower.ifEmpty { listOf(Screen.HOME) }
                    },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The order matters: usage is refreshed before access, and access builds its Usage entry
        // from usageRepository.hasUsageAccess().
        container.usageRepository.refresh()
        container.accessRepository.refresh()
        container.weatherRepository.refresh()
        container.calendarRepository.refresh()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Any pending launch in the gate is dropped before the stack is reset to home.
        container.launchGate.abandon()
        backStack = listOf(Screen.HOME)
        homeResets += 1
    }
}
