package one.basta.launcher

import android.app.usage.UsageEvents.Event.ACTIVITY_PAUSED
import android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import one.basta.launcher.data.TransitEnd
import one.basta.launcher.data.TransitStop
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: boots the launcher under Robolectric as a device does, on a device
 * set up with a few apps, today's usage, a calendar and a location, with the stand-in servers,
 * and saves the home screen as target/home.png and, after a swipe, the stats page as target/stats.png.
 * Not a test: surefire doesn't pick up this name.
 */
fun main() {
    // This is set before JUnitCore creates the Robolectric runner, which reads its system
    // properties as it starts.
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val result = JUnitCore.runClasses(Start::class.java)
    // Each failure's stack trace is printed first. The exit code is 0 only when every test passed.
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Start {
    @Test fun home() {
        val now = System.currentTimeMillis()
        val minute = 60_000L
        // Each label becomes a lower-cased package, e.g. "Signal" → com.example.signal.
        // `installApp` returns only once the app repository lists it.
        val apps = listOf("Phone", "Messages", "Camera", "Maps", "Signal", "Instagram", "Calculator", "Clock")
        apps.forEach { Device.installApp("com.example.${it.lowercase()}", it) }
        runBlocking {
            Device.container.favoritesRepository.run {
                // Toggling adds each app as a favourite, in this order.
                listOf("phone", "messages", "camera", "maps").forEach { toggleFavorite("com.example.$it") }
                val social = createFolder("Social")
                listOf("signal", "instagram").forEach { putInFolder("com.example.$it", social) }
                toggleMindful("com.example.instagram")
            }
            // A Golemio key (the stand-in takes any) and a home stop: the stats page shows their board.
            Device.container.settingsRepository.setGolemioKey("start")
            // These coordinates equal the location set below. The HOME stop is then 0 metres away,
            // which counts as near and gives the stats page its board.
            Device.container.settingsRepository.setTransitStop(TransitEnd.HOME, TransitStop("U693Z1P", "Flora", "A", 50.0781, 14.4619))
        }
        Device.healthConnect()
        // Slot i runs from (i+1) hours ago for the given minutes. Maps runs 60 to 35 minutes ago,
        // Instagram 120 to 80, and Signal 180 to 170.
        listOf("maps" to 25, "instagram" to 40, "signal" to 10).forEachIndexed { i, (app, minutes) ->
            Device.usageEvent("com.example.$app", now - (i + 1) * 60 * minute, ACTIVITY_RESUMED)
            Device.usageEvent("com.example.$app", now - (i + 1) * 60 * minute + minutes * minute, ACTIVITY_PAUSED)
        }
        // Standup begins 40 minutes from now. Dentist begins 26 hours from now, a day later.
        Device.calendar(
            CalendarEvent(1, "Standup", now + 40 * minute, now + 55 * minute),
            CalendarEvent(2, "Dentist", now + 26 * 60 * minute, now + 27 * 60 * minute),
        )
        Device.locateAt(50.0781, 14.4619)

        // `setup()` takes the activity through create, start and resume to a visible window.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each await runs the main looper until the flow matches, or throws after five seconds.
        Device.await(Device.container.weatherRepository.state) { it.latest != null }
        Device.await(Device.container.calendarRepository.next) { it != null }
        Device.await(Device.container.usageRepository.usage) { it.granted }
        val view = activity.window.decorView
        save(view, "home")

        // A swipe to the left brings the stats page.
        val start = SystemClock.uptimeMillis()
        // All events share one down time and land 16 ms apart at half height. x moves left from
        // 0.9 of the width by 0.08 per step: step 5 is at 0.5 and step 10 at 0.1.
        fun touch(action: Int, step: Int) = view.dispatchTouchEvent(
            MotionEvent.obtain(start, start + step * 16L, action, view.width * (0.9f - 0.08f * step), view.height / 2f, 0),
        )
        touch(MotionEvent.ACTION_DOWN, 0)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, it); frames(1) }
        touch(MotionEvent.ACTION_UP, 10)
        // Waiting for departures makes the stats shot include the transit board.
        Device.await(Device.container.statsRepository.state) { it.transit != null }
        save(view, "stats")
    }

    /**
     * The real sleep gives background threads time. `idleFor` advances the looper's clock by one
     * 16 ms frame.
     */
    private fun frames(count: Int) = repeat(count) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    private fun save(view: View, name: String) {
        // Sixty frames, about 960 ms of looper time, let pending animations finish before drawing.
        frames(60)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // "target" resolves against the working directory.
        val png = File("target/$name.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The $name screen is saved to $png")
    }

    companion object {
        /**
         * Reading `Device.stubs` triggers its lazy start, which here happens before Robolectric
         * builds the application.
         */
        @JvmStatic @BeforeClass fun stubs() { println("Stand-ins at ${Device.stubs}") }
    }
}
