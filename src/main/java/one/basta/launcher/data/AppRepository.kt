package one.basta.launcher.data

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import java.text.Collator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Tracks installed launchable apps via [LauncherApps]: launchable activities plus
 * package-change callbacks.
 *
 * [installedApps] is a StateFlow holding the result of the latest completed query.
 * The query itself runs off the main thread.
 */
class AppRepository(
    context: Context,
    private val scope: CoroutineScope,
) {
    private val appContext = context.applicationContext
    private val launcherApps = appContext.getSystemService(LauncherApps::class.java)
        ?: throw IllegalStateException("LauncherApps service unavailable")

    private val user: UserHandle = Process.myUserHandle()
    private val ownPackageName = appContext.packageName

    /**
     * Stays empty until the first query completes.
     */
    private val _installedApps = MutableStateFlow<List<AppInfo>>(emptyList())

    /** Launchable apps, sorted by label, own package excluded. Updates on install/remove/change. */
    val installedApps: StateFlow<List<AppInfo>> = _installedApps.asStateFlow()

    /**
     * Every event triggers a full re-query rather than patching the list, so the package names and
     * replacing flags are ignored.
     */
    private val packageCallback = object : LauncherApps.Callback() {
        override fun onPackageAdded(packageName: String, user: UserHandle) = refresh()
        override fun onPackageRemoved(packageName: String, user: UserHandle) = refresh()
        override fun onPackageChanged(packageName: String, user: UserHandle) = refresh()
        override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = refresh()
        override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = refresh()
    }

    init {
        // Callbacks arrive on the main looper; refresh only launches a coroutine, so the query
        // itself never blocks that thread.
        launcherApps.registerCallback(packageCallback, Handler(Looper.getMainLooper()))
        refresh()
    }

    /** Re-queries the system; result arrives on [installedApps]. Safe to call at any time. */
    fun refresh() {
        scope.launch {
            _installedApps.value = queryInstalledApps()
        }
    }

    /**
     * Starts the app's launcher activity for this user. Does nothing if the
     * package has no launchable activity.
     */
    fun startMainActivity(packageName: String) {
        val component = mainActivityOf(packageName) ?: return
        launcherApps.startMainActivity(component, user, null, null)
    }

    /**
     * Null when the package has no launchable activity for this user.
     */
    private fun mainActivityOf(packageName: String): ComponentName? =
        launcherApps.getActivityList(packageName, user).firstOrNull()?.componentName

    private suspend fun queryInstalledApps(): List<AppInfo> = withContext(Dispatchers.Default) {
        // Obtained per query so sorting follows the default locale current at that moment.
        val collator = Collator.getInstance()
        // Apps with several launcher activities appear once per activity here; distinctBy keeps
        // the first entry per package, and labels that are blank after trimming are dropped.
        launcherApps.getActivityList(null, user)
            .asSequence()
            .filter { it.componentName.packageName != ownPackageName }
            .map { AppInfo(label = it.label.toString().trim(), packageName = it.componentName.packageName) }
            .filter { it.label.isNotEmpty() }
            .distinctBy { it.packageName }
            .sortedWith(Comparator { a, b -> collator.compare(a.label, b.label) })
            .toList()
    }
}
