package one.basta.launcher

import android.Manifest
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.os.UserHandle
import android.provider.CalendarContract
import com.android.internal.hidden_from_bootclasspath.android.content.pm.CustomFeatureFlags
import com.android.internal.hidden_from_bootclasspath.android.content.pm.FeatureFlagsImpl
import com.android.internal.hidden_from_bootclasspath.android.content.pm.Flags as PmFlags
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import one.basta.launcher.data.AppContainer
import one.basta.launcher.data.GOLEMIO_URL
import one.basta.launcher.data.OPEN_METEO_URL
import one.basta.stubs.startStubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The device's state as the tests and the start command set it up through Robolectric's shadows:
 * installed apps, usage events and access, location and a calendar.
 */
object Device {
    val app get() = RuntimeEnvironment.getApplication()
    val container: AppContainer get() = (app as LauncherApplication).container

    /** Installs a launchable app and tells the launcher, as the system does. */
    fun installApp(packageName: String, label: String) {
        // Without real glyph measuring, Android 15's invisible-label check would blank every label.
        ReflectionHelpers.setStaticField(PmFlags::class.java, "FEATURE_FLAGS", CustomFeatureFlags { name, read ->
            name != PmFlags.FLAG_LIGHTWEIGHT_INVISIBLE_LABEL_DETECTION && read.test(FeatureFlagsImpl())
        })
        val info = ActivityInfo().apply {
            this.packageName = packageName
            name = "$packageName.Main"
            nonLocalizedLabel = label
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
            }
        }
        val activity = ReflectionHelpers.callConstructor(
            LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, app),
            ClassParameter.from(LauncherActivityInfoInternal::class.java, LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle())),
        )
        val launcherApps = shadowOf(app.getSystemService(LauncherApps::class.java))
        launcherApps.addActivity(Process.myUserHandle(), activity)
        launcherApps.notifyPackageAdded(packageName)
        idle()
        await(container.appRepository.installedApps) { apps -> apps.any { it.packageName == packageName } }
    }

    /** Usage access as the user set it in Settings; the op's default mode means no access. */
    fun usageAccess(granted: Boolean) {
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(), app.packageName, if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_DEFAULT)
    }

    /**
     * Health Connect as Android 14+ has it, a platform service. The stand-in object answers nothing,
     * so the client finds no granted permission: the device offers steps but hasn't connected them.
     */
    fun healthConnect() = shadowOf(app).setSystemService("healthconnect", Any())

    /** The packages started through LauncherApps, oldest first. */
    val started: List<String>
        get() = Shadow.extract<RecordingLauncherApps>(app.getSystemService(LauncherApps::class.java)).started

    fun usageEvent(packageName: String, at: Long, type: Int) {
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addEvent(packageName, at, type)
    }

    /** Grants coarse location and puts the device at [latitude], [longitude] just now. */
    fun locateAt(latitude: Double, longitude: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** Grants calendar access and registers a calendar holding [events]. */
    fun calendar(vararg events: CalendarEvent) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        DeviceCalendar.events = events.toList()
        Robolectric.setupContentProvider(DeviceCalendar::class.java, CalendarContract.AUTHORITY)
    }

    /**
     * Starts the stand-in servers (once) and points the app's settings at them. Call it before the
     * app starts (a `@BeforeClass`), since AppContainer reads the settings when it builds the clients.
     */
    val stubs: String by lazy {
        val url = "http://127.0.0.1:${startStubServer().address.port}"
        System.setProperty(OPEN_METEO_URL, url)
        System.setProperty(GOLEMIO_URL, url)
        url
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the repositories' background work land and runs what it posts to the main thread. */
    fun settle() = repeat(5) {
        Thread.sleep(20)
        idle()
    }

    /** Waits (up to five seconds) for the first value of [flow] that matches [predicate], running the main looper meanwhile. */
    fun <T> await(flow: Flow<T>, predicate: (T) -> Boolean): T = runBlocking {
        var last: T? = null
        (withTimeoutOrNull(5_000) {
            var found: List<T>? = null
            while (found == null) {
                idle()
                found = withTimeoutOrNull(50) { listOf(flow.first { last = it; predicate(it) }) }
            }
            found
        } ?: throw AssertionError("Still $last after five seconds")).single()
    }
}

/** Robolectric's LauncherApps shadow, also recording the apps started through it (robolectric.properties names it). */
@Implements(LauncherApps::class)
class RecordingLauncherApps : ShadowLauncherApps() {
    val started = mutableListOf<String>()

    @Implementation
    protected fun startMainActivity(component: ComponentName, user: UserHandle, bounds: Rect?, options: Bundle?) {
        started += component.packageName
    }
}

data class CalendarEvent(val id: Long, val title: String, val begin: Long, val end: Long, val allDay: Boolean = false)

/** The device's calendar app: answers instance queries for `/instances/when/<from>/<to>`. */
class DeviceCalendar : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val (from, to) = uri.pathSegments.takeLast(2).map { it.toLong() }
        val columns = projection ?: arrayOf(CalendarContract.Instances.EVENT_ID)
        return MatrixCursor(columns).apply {
            events.filter { it.begin < to && it.end > from }.sortedBy { it.begin }.forEach { event ->
                addRow(columns.map { column ->
                    when (column) {
                        CalendarContract.Instances.EVENT_ID -> event.id
                        CalendarContract.Instances.TITLE -> event.title
                        CalendarContract.Instances.BEGIN -> event.begin
                        CalendarContract.Instances.END -> event.end
                        CalendarContract.Instances.ALL_DAY -> if (event.allDay) 1 else 0
                        else -> null
                    }
                })
            }
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        var events: List<CalendarEvent> = emptyList()
    }
}
